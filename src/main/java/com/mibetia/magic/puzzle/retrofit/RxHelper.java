/*
 * Builds Rx transformers that subscribe the upstream on the io scheduler, deliver results on the
 * Android main thread and end the subscription according to the owning activity's or fragment's
 * lifecycle.
 */
package com.mibetia.magic.puzzle.retrofit;

import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle3.components.support.RxFragment;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 请求在 io 线程执行，结果回到主线程，并随页面生命周期解除订阅
 */
public class RxHelper {

    public static <T> ObservableTransformer<T, T> observableIO2Main(RxAppCompatActivity activity) {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.<T>bindToLifecycle());
    }

    /**
     * Overload for fragments with the same chain, bound to the fragment's lifecycle instead of an
     * activity's.
     */
    public static <T> ObservableTransformer<T, T> observableIO2Main(RxFragment fragment) {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(fragment.<T>bindToLifecycle());
    }
}
