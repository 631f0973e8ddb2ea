/*
 * Lets a logged-in user change their password. save checks the three inputs on the screen and,
 * only when all checks pass, hands the old and new password to updatePwd, which sends them through
 * RequestUtils.updatePwd. A successful response shows a dialog whose confirm button ends the
 * session and returns to login. A failed one shows the server's message as a toast when there is
 * one.
 */
package com.mibetia.magic.puzzle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.base.App;
import com.mibetia.magic.puzzle.base.BaseActivity;
import com.mibetia.magic.puzzle.retrofit.RequestObserver;
import com.mibetia.magic.puzzle.retrofit.api.RequestUtils;
import com.mibetia.magic.puzzle.util.SoftKeyboardUtil;
import com.mibetia.magic.puzzle.util.StringUtils;

/**
 * 已登录：修改密码
 */
public class ChangePwdActivity extends BaseActivity {
    /**
     * Bound once in initView, which onCreate calls; save reads them, so it depends on initView
     * having run first.
     */
    private EditText etPwdOld, etPwdNew, etPwdAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd_phone);
        initView();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("修改密码");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        etPwdOld = findViewById(R.id.change_pwd_old);
        etPwdNew = findViewById(R.id.change_pwd_new);
        etPwdAgain = findViewById(R.id.change_pwd_again);
    }

    /**
     * The View argument is unused, and the signature fits a click handler. Inputs are trimmed, so
     * leading or trailing spaces never count toward the length rule.
     */
    public void save(View view) {
        String old = etPwdOld.getText().toString().trim();
        String pwd = etPwdNew.getText().toString().trim();
        String again = etPwdAgain.getText().toString().trim();
        if (!StringUtils.isNullOrEmpty(old) && !StringUtils.isNullOrEmpty(pwd)
                && !StringUtils.isNullOrEmpty(again)) {
            // Checks run in a fixed order and only the first failing one is reported: empty field,
            // then mismatch, then length. Example: if the new and repeated passwords are both
            // "abc12", they pass the match check but fail on length, because 5 is below 6.
            if (!pwd.equals(again)) {
                toast("请确认两次输入密码相同！");
            } else if (pwd.length() < 6 || pwd.length() > 16) {
                toast("密码长度为6-16位！");
            } else {
                updatePwd(old, pwd);
                // The keyboard is hidden right after the request is issued, without waiting for
                // its result.
                SoftKeyboardUtil.hideSoftKeyboard(this);
            }
        } else {
            toast("请检查信息是否填写完整");
        }
    }

    private void updatePwd(String old, String newPwd) {
        RequestUtils.updatePwd(this, old, newPwd, new RequestObserver<String>(this) {
            @Override
            public void onSuccess(String response) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChangePwdActivity.this);
                builder.setTitle("提示");
                builder.setMessage("密码修改成功，你需要使用新密码重新登录!");
                // The new password is only enforced on confirm: open login, mark the user logged
                // out, reset App.checkedPosition to 0, and close this screen and the main screen.
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    startActivity(new Intent(ChangePwdActivity.this, LoginActivity.class));
                    prefs.setUserStateLogout();
                    App.checkedPosition = 0;
                    App.getCtx().closeMainActivity();
                    finish();
                }).show();


            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                // A failure with a null or empty message leaves the screen silent.
                if (!StringUtils.isNullOrEmpty(errorMsg))
                    toast(errorMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
