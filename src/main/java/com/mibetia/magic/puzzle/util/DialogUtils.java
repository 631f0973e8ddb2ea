/*
 * Keeps two dialogs in static fields, one for custom message alerts and one for a loading
 * indicator, so at most one of each exists at a time. The message dialog is reused across calls
 * until it is dismissed, when its listener clears the field. The progress dialog is reused until
 * dismissProgressDialog clears it, so each show must be paired with that call before a new
 * context's dialog can be built.
 */
package com.mibetia.magic.puzzle.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mibetia.magic.puzzle.R;

public class DialogUtils {
    private static AlertDialog mAlertDialog;
    private static AlertDialog alertDialog;

    /**
     * 需要自定义样式的AlertDialog
     */
    public static AlertDialog createAlertDialog(Context context, String title, CharSequence message,
                                                int resId) {
        // With no context, the currently held dialog is returned as is, which may be null.
        if (context == null) {
            return alertDialog;
        }

        // A dialog still held from an earlier call is reused, keeping the context it was first
        // built with.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(context).create();
        }
        // An empty title leaves any title from an earlier reuse in place.
        if (!StringUtils.isNullOrEmpty(title)) {
            alertDialog.setTitle(title);
        }

        TextView view = new TextView(context);
        // Padding is 20dp on the left, top and right and 10dp at the bottom, converted through
        // DensityUtil.
        view.setPadding(DensityUtil.dip2px(20), DensityUtil.dip2px(20), DensityUtil.dip2px(20), DensityUtil.dip2px(10));
        view.setTextSize(16);
        view.setTextColor(ContextCompat.getColor(context, R.color.tv_3e));
        if (resId != 0) {
            Drawable drawable = context.getResources().getDrawable(resId);
            drawable.setBounds(0, 0, DensityUtil.dip2px(20), DensityUtil.dip2px(20));
            //左、上偏移为0，宽高均为20dp
            view.setCompoundDrawables(drawable, null, null, null);//只放左边
        }
        view.setText(message);
        alertDialog.setView(view);

        // Clearing the field on dismiss makes the next call build a fresh dialog with the caller's
        // context.
        alertDialog.setOnDismissListener(dialog -> alertDialog = null);
        return alertDialog;
    }

    public static void showProgressDialog(Context context) {
        // If a progress dialog is already held, its content view is replaced with a newly inflated
        // layout instead of creating a second dialog.
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(context, R.style.CustomProgressDialog).create();
        }
        //加载自定义布局文件
        View progressView = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog_view, null);
        mAlertDialog.setView(progressView, 0, 0, 0, 0);
        //触摸外部不能取消
        mAlertDialog.setCanceledOnTouchOutside(false);

        //按返回键返回-------------------不能被取消--------------------
        mAlertDialog.setCancelable(false);

        //找到加载项
        TextView tvTip = progressView.findViewById(R.id.tvTip);
        tvTip.setText("加载中...");
        mAlertDialog.show();
    }

    /**
     * Unlike the one-argument version, this overload does not call setCancelable(false), so a
     * newly created dialog can be closed with the back key; an empty or null tip falls back to the
     * default loading text.
     */
    public static void showProgressDialog(Context context, String tip) {
        if (TextUtils.isEmpty(tip)) {
            tip = "加载中...";
        }
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(context, R.style.CustomProgressDialog).create();
        }
        View progressView = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog_view, null);
        mAlertDialog.setView(progressView, 0, 0, 0, 0);
        //触摸外部不能取消
        mAlertDialog.setCanceledOnTouchOutside(false);
        TextView tvTip = progressView.findViewById(R.id.tvTip);
        tvTip.setText(tip);
        mAlertDialog.show();
    }

    public static void dismissProgressDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so the next show builds a new
        // dialog.
        mAlertDialog = null;
    }
}
