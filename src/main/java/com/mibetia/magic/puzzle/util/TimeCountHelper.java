/*
 * Wraps Android's CountDownTimer so a listener receives each tick and the final callback; with no
 * listener, the timer still runs but its callbacks do nothing. Callers start it with start() and
 * can stop it with cancel() from CountDownTimer.
 */
package com.mibetia.magic.puzzle.util;

import android.os.CountDownTimer;

public class TimeCountHelper extends CountDownTimer {
    private OnTimeCountHelperListener listener;

    /**
     * Chains to the two-argument constructor first, then stores the listener.
     */
    public TimeCountHelper(long millisInFuture, long countDownInterval, OnTimeCountHelperListener listener) {
        this(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    /**
     * @param millisInFuture    表示以毫秒为单位 倒计时的总数
     *                          <p>
     *                          例如 millisInFuture=1000 表示1秒
     * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick
     *                          <p>
     *                          例如: countDownInterval =1000 ; 表示每 1000 毫秒调用一次 onTick()
     */
    public TimeCountHelper(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * Ticks and finish are forwarded only when a listener was passed in; the two-argument
     * constructor leaves it null.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        if (null != listener) {
            listener.onTick(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (null != listener) {
            listener.onFinish();
        }
    }

    public interface OnTimeCountHelperListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
