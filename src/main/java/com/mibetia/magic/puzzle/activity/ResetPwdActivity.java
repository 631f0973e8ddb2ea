/*
 * Sets a new password for an account, using a key and the account passed in the starting intent.
 * resetCommit checks the two entries locally, then sends key, account and password through
 * RequestUtils.resetPassword. It reacts to the response code with a dialog, or toasts the request
 * error.
 */
package com.mibetia.magic.puzzle.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.base.App;
import com.mibetia.magic.puzzle.base.BaseActivity;
import com.mibetia.magic.puzzle.bean.BaseResp;
import com.mibetia.magic.puzzle.retrofit.RxExceptionUtil;
import com.mibetia.magic.puzzle.retrofit.api.RequestUtils;
import com.mibetia.magic.puzzle.util.DialogUtils;
import com.mibetia.magic.puzzle.util.StringUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

public class ResetPwdActivity extends BaseActivity {

    /**
     * Intent extra names a caller must fill; if either is missing, onCreate stores null and that
     * null is sent as a request parameter.
     */
    public static final String KEY_DATA = "KEY_DATA";
    public static final String KEY_ACCOUNT = "KEY_ACCOUNT";

    private EditText etOne, etTwo;
    private String key;
    private String account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        key = getIntent().getStringExtra(KEY_DATA);
        account = getIntent().getStringExtra(KEY_ACCOUNT);
        setContentView(R.layout.activity_reset_pwd_phone);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("重置密码");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        etOne = findViewById(R.id.reset_pwd_one);
        etTwo = findViewById(R.id.reset_pwd_two);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Checks run in order: both fields non-empty, then each at least 6 characters, then equal;
     * each failure toasts and returns. Values are trimmed first, so " abc123 " counts as 6
     * characters and matches "abc123".
     */
    public void resetCommit(View view) {
        String pwd = etOne.getText().toString().trim();
        String pwdTwo = etTwo.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(pwd) || StringUtils.isNullOrEmpty(pwdTwo)) {
            toast("请填写您要设置的密码！");
            return;
        }
        if (pwd.length() < 6 || pwdTwo.length() < 6) {
            toast("密码长度不能少于6位！");
            return;
        }
        if (!pwd.equals(pwdTwo)) {
            toast("两次输入的密码不一致！");
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("key", key);
        paramsMap.put("phoneEmail", account);
        paramsMap.put("password", pwd);
        RequestUtils.resetPassword(this, paramsMap, new Observer<BaseResp>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(BaseResp baseResp) {
                // The account is saved as the user name on every response, before the code is
                // checked, so a failed reset still updates it.
                prefs.setUserName(account);
                // Code 0 means success. OK goes back to the login screen. A failure with an empty
                // message shows nothing.
                if (baseResp.getCode() == 0) {
                    AlertDialog dialog = DialogUtils.createAlertDialog(ResetPwdActivity.this, "提示", "恭喜你密码修改成功，点击确定去登录", 0);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialog1, which) -> {
                        dialog1.dismiss();
                        // OK on the success dialog moves to the login screen through the
                        // application object rather than finishing this activity directly.
                        App.getCtx().gotoLoginActivity();
                    });
                    dialog.show();
                } else {
                    if (!StringUtils.isNullOrEmpty(baseResp.getMessage())) {
                        AlertDialog dialog = DialogUtils.createAlertDialog(ResetPwdActivity.this, "提示", baseResp.getMessage(), 0);
                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialog1, which) -> {
                            dialog1.dismiss();
                        });
                        dialog.show();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Request errors arrive here rather than in onNext, and RxExceptionUtil turns them
                // into the message that is toasted.
                toast(RxExceptionUtil.exceptionHandler(e));
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
