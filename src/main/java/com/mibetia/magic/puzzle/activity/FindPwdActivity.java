/*
 * Runs a two-step password recovery. In the first step, find sends the typed phone number, email
 * or username to RequestUtils.validAccount. The response sets findType and bindAccount, the
 * address the code goes to, and reveals the code panel. sendVerCode then requests an email or SMS
 * code for bindAccount and locks its button during a 120-second countdown. A second call to find,
 * with findType now nonzero, submits the entered code and opens ResetPwdActivity with the returned
 * key, while any edit to the account field clears findType and bindAccount so the flow starts
 * over.
 */
package com.mibetia.magic.puzzle.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.base.BaseActivity;
import com.mibetia.magic.puzzle.bean.ValidAccountAndCodeResp;
import com.mibetia.magic.puzzle.bean.ValidAccountResp;
import com.mibetia.magic.puzzle.retrofit.RequestObserver;
import com.mibetia.magic.puzzle.retrofit.api.RequestUtils;
import com.mibetia.magic.puzzle.util.DialogUtils;
import com.mibetia.magic.puzzle.util.StringUtils;
import com.mibetia.magic.puzzle.util.TimeCountHelper;

/**
 * 忘记密码
 */
public class FindPwdActivity extends BaseActivity {
    private EditText etAccount, etVerCode;
    private LinearLayout llVerCode;
    private Button btnCode;
    private TextView tvTips;
    /**
     * Countdown length in milliseconds: 120 * 1000 = 120000, which is 120 seconds, ticked every
     * 1000 ms by the callers.
     */
    private static final int REGISTER_TIME = 120 * 1000;
    /**
     * These values are compared directly against the type in the server's validation result and
     * against the local classification from checkIsEmailOrPhoneOrAccount.
     */
    private static final int FIND_TYPE_PHONE = 1;
    private static final int FIND_TYPE_EMAIL = 2;
    private static final int FIND_TYPE_ACC = 3;
    /**
     * A value of 0 means the account has not been validated yet, so find runs the validation step.
     * Any other value is the server's bound type: find then submits the code, and sendVerCode uses
     * it to pick the channel.
     */
    private int findType = 0;
    /**
     * Phone number or email returned by the server for the account. Codes are sent to it and it is
     * forwarded to the reset screen. While it is empty, sendVerCode does nothing.
     */
    private String bindAccount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd_phone);
        initView();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("密码找回");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        etAccount = findViewById(R.id.find_account_et);
        etVerCode = findViewById(R.id.find_vercode_et);
        llVerCode = findViewById(R.id.find_vercode_ll);
        btnCode = findViewById(R.id.find_refresh_btn);
        tvTips = findViewById(R.id.find_vercode_tips);

        //账号输入监听
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any edit, even one character, drops the earlier validation, hides the code panel
                // and clears the target address, so the next find call validates the new text
                // again.
                llVerCode.setVisibility(View.GONE);
                findType = 0;
                bindAccount = "";
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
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
     * 下一步
     */
    public void find(View view) {
        // The code field is read on every call but only used once findType is nonzero.
        String account = etAccount.getText().toString().trim();
        String token = etVerCode.getText().toString().trim();
        //校验提交账号
        if (findType == 0) {
            if (StringUtils.isNullOrEmpty(account)) {
                AlertDialog alertDialog = DialogUtils.createAlertDialog(FindPwdActivity.this, "提示",
                        "请输入手机号、邮箱", 0);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                        (dialog, which) -> {
                            dialog.dismiss();
                        });
                alertDialog.show();
                return;
            }
            RequestUtils.validAccount(this, account, new RequestObserver<ValidAccountResp.ResultBean>(this) {
                @Override
                public void onSuccess(ValidAccountResp.ResultBean result) {
                    if (result != null) {
                        // findType is taken from the server before the switch. Any non-null result
                        // with a nonzero type therefore moves the next find call to the
                        // code-submission step, whichever branch below runs.
                        findType = result.getType();//检测后判断是绑定的邮箱还是手机号还是账号类型
                        // What the user typed picks the branch; the server type decides whether
                        // the panel is shown and which address is kept. Example: a username whose
                        // bound type is FIND_TYPE_EMAIL (2) takes the FIND_TYPE_ACC case, stores
                        // the email in bindAccount and shows it in the tip.
                        int sendType = checkIsEmailOrPhoneOrAccount(account);
                        switch (sendType) {
                            // For a typed phone number or email, the panel appears only when the
                            // server type matches the typed kind, but bindAccount is assigned in
                            // either case.
                            case FIND_TYPE_PHONE:
                                if (result.getType() == FIND_TYPE_PHONE) {
                                    //绑定的是手机
                                    setVerCodeViewBySendType(FIND_TYPE_PHONE, 0, null);
                                }
                                bindAccount = result.getPhone();
                                break;
                            case FIND_TYPE_EMAIL:
                                if (result.getType() == FIND_TYPE_EMAIL) {
                                    //绑定的是邮箱
                                    setVerCodeViewBySendType(FIND_TYPE_EMAIL, 0, null);
                                }
                                bindAccount = result.getEmail();
                                break;
                            case FIND_TYPE_ACC:
                                if (result.getType() == FIND_TYPE_PHONE) {
                                    //绑定的是手机
                                    bindAccount = result.getPhone();
                                } else if (result.getType() == FIND_TYPE_EMAIL) {
                                    //绑定的是邮箱
                                    bindAccount = result.getEmail();
                                }
                                // For a username the panel is always shown. If the server type is
                                // neither phone nor email, bindAccount keeps its previous value
                                // and the panel texts stay as they were.
                                setVerCodeViewBySendType(FIND_TYPE_ACC, result.getType(), bindAccount);
                                break;
                        }

                    }
                }

                @Override
                public void onFailure(Throwable e, String errorMsg) {
                    AlertDialog alertDialog = DialogUtils.createAlertDialog(FindPwdActivity.this, "提示",
                            errorMsg, 0);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                            (dialog, which) -> {
                                dialog.dismiss();
                            });
                    alertDialog.show();
                }
            });
        } else {
            // Second step, reached only after validation has set findType.
            if (StringUtils.isNullOrEmpty(token)) {
                AlertDialog alertDialog = DialogUtils.createAlertDialog(FindPwdActivity.this, "提示",
                        "请填写收到的验证码!", 0);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
                alertDialog.show();
                return;
            }
            // Sends the entered code together with findType and bindAccount, so the code is
            // submitted with the same type and address that were used to send it.
            RequestUtils.validAccountAndCode(this, token, 3, findType, bindAccount, new RequestObserver<ValidAccountAndCodeResp.ResultBean>(this) {
                @Override
                public void onSuccess(ValidAccountAndCodeResp.ResultBean result) {
                    // A null result leaves the user on this screen with no message.
                    if(result!=null){
                        String key = result.getKey();
                        //重置密码
                        Intent intent = new Intent(FindPwdActivity.this, ResetPwdActivity.class);
                        // The server key and the bound address are passed as extras under these
                        // two names. finish is not called, so this screen stays underneath.
                        intent.putExtra("KEY_DATA", key);
                        intent.putExtra("KEY_ACCOUNT", bindAccount);
                        startActivity(intent);
                    }
                }
                @Override
                public void onFailure(Throwable e, String errorMsg) {
                    AlertDialog alertDialog = DialogUtils.createAlertDialog(FindPwdActivity.this, "提示",
                            errorMsg, 0);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                            (dialog, which) -> {
                                dialog.dismiss();
                            });
                    alertDialog.show();
                }
            });
        }

    }

    /**
     * sendType is the local classification of the typed text. curSelectType and account matter
     * only for FIND_TYPE_ACC, where the tip names the bound address. The panel is made visible
     * before the switch, so it shows even when no case changes its texts.
     */
    private void setVerCodeViewBySendType(int sendType, int curSelectType, String account) {
        llVerCode.setVisibility(View.VISIBLE);
        switch (sendType) {
            case FIND_TYPE_PHONE:
                btnCode.setText("发送短信验证码");
                tvTips.setText("短信可能稍有延误，请耐心等待");
                break;
            case FIND_TYPE_EMAIL:
                btnCode.setText("发送邮箱验证码");
                tvTips.setText("邮箱可能稍有延误，请耐心等待");
                break;
            case FIND_TYPE_ACC:
                if (curSelectType == FIND_TYPE_EMAIL) {
                    btnCode.setText("发送邮箱验证码");
                    tvTips.setText(String.format("您好，已成功检测到当前用户名绑定的邮箱为\"%s\"点击发送邮箱验证码获取验证码", account));
                } else if (curSelectType == FIND_TYPE_PHONE) {
                    btnCode.setText("发送短信验证码");
                    tvTips.setText("短信可能稍有延误，请耐心等待");
                    // Overwrites the tip set on the line above, so only the message naming the
                    // bound phone number is shown, in blue.
                    tvTips.setText(String.format("您好，已成功检测到当前用户名绑定的手机号为\"%s\"点击发送短信验证码获取验证码", account));
                    tvTips.setTextColor(ContextCompat.getColor(this, R.color.tv_blue));
                }
                break;
        }
    }

    /**
     * 发送验证码
     */
    public void sendVerCode(View view) {
        // Only the typed text is checked for emptiness here. The send target is bindAccount from
        // the validation step, and if that step has not filled it, the method returns without any
        // message.
        String account = etAccount.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(account)) {
            AlertDialog alertDialog = DialogUtils.createAlertDialog(FindPwdActivity.this, "提示",
                    "请检查是否填写手机号或邮箱或用户名！", 0);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            alertDialog.show();
            return;
        }
        if (StringUtils.isNullOrEmpty(bindAccount)) {
            return;
        }
        //账号验证码
        if (findType == FIND_TYPE_EMAIL) {
            //校验通过，去请求验证码
            RequestUtils.sendEmailVerCode(FindPwdActivity.this, bindAccount, 3, 3, new RequestObserver<Boolean>(FindPwdActivity.this) {
                @Override
                public void onSuccess(Boolean result) {
                    AlertDialog alertDialog = DialogUtils.createAlertDialog(FindPwdActivity.this, "提示",
                            "验证码将发送至您的邮箱，稍后请注意查看", 0);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                            (dialog, which) -> {
                                dialog.dismiss();
                            });
                    alertDialog.show();
                    //请求验证码成功
                    new TimeCountHelper(REGISTER_TIME, 1000, new TimeCountHelper.OnTimeCountHelperListener() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            btnCode.setClickable(false);
                            btnCode.setText(String.format("%s 秒", millisUntilFinished / 1000));
                            btnCode.setBackgroundResource(R.drawable.uenable_gray);
                        }

                        @Override
                        public void onFinish() {
                            btnCode.setText("获取验证码");
                            btnCode.setClickable(true);
                            btnCode.setBackgroundResource(R.drawable.bg_blue_oval_6);
                        }
                    }).start();
                }

                @Override
                public void onFailure(Throwable e, String errorMsg) {
                    AlertDialog alertDialog = DialogUtils.createAlertDialog(FindPwdActivity.this, "提示",
                            errorMsg, 0);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                            (dialog, which) -> {
                                dialog.dismiss();
                            });
                    alertDialog.show();
                }
            });
        } else if (findType == FIND_TYPE_PHONE) {//发送验证码手机
            // Same flow as the email branch, but the code goes by SMS to the bound phone number.
            RequestUtils.sendPhoneVerCode(FindPwdActivity.this, bindAccount, 3, 3, new RequestObserver<Boolean>(FindPwdActivity.this) {
                @Override
                public void onSuccess(Boolean result) {
                    //请求验证码成功
                    AlertDialog alertDialog = DialogUtils.createAlertDialog(FindPwdActivity.this, "提示",
                            "验证码将发送至您的手机，稍后请注意查看", 0);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                            (dialog, which) -> {
                                dialog.dismiss();
                            });
                    alertDialog.show();
                    //改变按钮样式
                    new TimeCountHelper(REGISTER_TIME, 1000, new TimeCountHelper.OnTimeCountHelperListener() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            btnCode.setClickable(false);
                            btnCode.setText(String.format("%s 秒", millisUntilFinished / 1000));
                            btnCode.setBackgroundResource(R.drawable.uenable_gray);
                        }

                        @Override
                        public void onFinish() {
                            btnCode.setText("获取验证码");
                            btnCode.setClickable(true);
                            btnCode.setBackgroundResource(R.drawable.bg_blue_oval_6);
                        }
                    }).start();
                }

                @Override
                public void onFailure(Throwable e, String errorMsg) {
                    AlertDialog alertDialog = DialogUtils.createAlertDialog(FindPwdActivity.this, "提示",
                            errorMsg, 0);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                            (dialog, which) -> {
                                dialog.dismiss();
                            });
                    alertDialog.show();
                }
            });
        }
    }

    /**
     * 验证用户名绑定类型
     *
     * @return int
     */
    public int checkIsEmailOrPhoneOrAccount(String userName) {
        // Mobile is tested before email. Anything matching neither counts as a username.
        if (StringUtils.isMobile(userName)) {
            return FIND_TYPE_PHONE;
        } else if (StringUtils.isEmail(userName)) {
            return FIND_TYPE_EMAIL;
        } else {
            return FIND_TYPE_ACC;
        }
    }

}
