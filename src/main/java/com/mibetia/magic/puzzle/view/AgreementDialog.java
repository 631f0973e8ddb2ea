/*
 * Dialog without a title that shows an agreement page in a WebView and passes taps on its cancel
 * and OK buttons to a single listener. Back presses and outside taps cannot dismiss it, so
 * whatever happens next is up to the listener.
 */
package com.mibetia.magic.puzzle.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.mibetia.magic.puzzle.R;

/**
 * 用户协议和隐私政策弹窗, 用户必须选择同意或不同意
 */
public class AgreementDialog extends Dialog {
    private WebView webView;
    private OnDialogClickListener listener;

    public AgreementDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_agreement);
        // 返回键和点击外部都不能关闭
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        webView = findViewById(R.id.agreement_web);
        // Both buttons do nothing until a listener is set, and neither one dismisses the dialog
        // itself.
        findViewById(R.id.agreement_cancel).setOnClickListener(v -> {
            if (listener != null) {
                listener.clickCancel(v);
            }
        });
        findViewById(R.id.agreement_ok).setOnClickListener(v -> {
            if (listener != null) {
                listener.clickOk(v);
            }
        });
    }

    /**
     * 协议页面地址, 如 file:///android_asset/xxx.html
     */
    public void setAgreementContent(String url) {
        // The WebView is looked up in the constructor, so this can be called at any time after
        // construction.
        webView.loadUrl(url);
    }

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    public interface OnDialogClickListener {
        void clickCancel(View view);

        void clickOk(View view);
    }
}
