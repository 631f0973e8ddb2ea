/*
 * Binds a phone number to the logged-in account in two steps. getVerCode checks the number and
 * asks the server to send an SMS code. Once the server accepts, a 60-second TimeCountHelper
 * countdown blocks and relabels the code button until it finishes. bindPhone checks the number and
 * the code and disables the bind button while its request runs. On success the screen closes; on
 * failure the button is re-enabled. Every message appears in a modal dialog built by showTip.
 */
package com.mibetia.magic.puzzle.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.base.BaseActivity;
import com.mibetia.magic.puzzle.retrofit.RequestObserver;
import com.mibetia.magic.puzzle.retrofit.api.RequestUtils;
import com.mibetia.magic.puzzle.util.DialogUtils;
import com.mibetia.magic.puzzle.util.SoftKeyboardUtil;
import com.mibetia.magic.puzzle.util.StringUtils;
import com.mibetia.magic.puzzle.util.TimeCountHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 已登录：通过短信验证码绑定手机
 */
public class BindPhoneActivity extends BaseActivity {
    private EditText etPhone;
    private EditText etCode;
    private Button btnCode;
    private Button btnBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("绑定手机");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        etPhone = findViewById(R.id.bind_phone_phone);
        etCode = findViewById(R.id.bind_phone_code);
        btnCode = findViewById(R.id.bind_phone_get_code);
        btnBind = findViewById(R.id.bind_phone_bind);
        btnCode.setOnClickListener(v -> getVerCode());
        btnBind.setOnClickListener(v -> bindPhone());
    }

    /**
     * 获取验证码（type 4：绑定手机）
     */
    private void getVerCode() {
        String phone = etPhone.getText().toString().trim();
        if (!StringUtils.isMobile(phone)) {
            showTip("请检查手机号填写是否正确!");
            return;
        }
        // As the method comment says, 4 selects the bind-phone code type. The 3 after it is passed
        // through unchanged.
        RequestUtils.sendPhoneVerCode(this, phone, 4, 3, new RequestObserver<Boolean>(this) {
            @Override
            public void onSuccess(Boolean isSuc) {
                showTip("验证码将发送至您的手机，稍后请注意查看");
                // A 60 000 ms countdown that ticks every 1000 ms. It is created only inside
                // onSuccess, so a failed send leaves the button usable at once.
                new TimeCountHelper(60 * 1000L, 1000L, new TimeCountHelper.OnTimeCountHelperListener() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        //防止计时过程中重复点击
                        btnCode.setClickable(false);
                        // Integer division truncates. For example, millisUntilFinished of 42 700
                        // shows "42 秒".
                        btnCode.setText(String.format("%s 秒", millisUntilFinished / 1000L));
                        btnCode.setBackgroundResource(R.drawable.uenable_gray);
                    }

                    @Override
                    public void onFinish() {
                        // Undoes each change made in onTick: label, clickability and the blue
                        // background.
                        btnCode.setText("获取验证码");
                        btnCode.setClickable(true);
                        btnCode.setBackgroundResource(R.drawable.bg_blue_oval_6);
                    }
                }).start();
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                showTip(errorMsg);
            }
        });
    }

    /**
     * 绑定手机
     */
    private void bindPhone() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if (!StringUtils.isMobile(phone)) {
            showTip("请检查手机号填写是否正确!");
            return;
        }
        if (StringUtils.isNullOrEmpty(code)) {
            showTip("请填写验证码！");
            return;
        }
        SoftKeyboardUtil.hideSoftKeyboard(this);
        // Stays disabled while the request runs, so repeated taps cannot send a second bind. Only
        // the failure path re-enables it, because success finishes the activity.
        btnBind.setEnabled(false);

        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        RequestUtils.bindPhoneByCode(this, params, new RequestObserver<String>(this) {
            @Override
            public void onSuccess(String result) {
                toast("手机绑定成功");
                finish();
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                btnBind.setEnabled(true);
                showTip(errorMsg);
            }
        });
    }

    /**
     * Creates an alert through DialogUtils with the title "提示" and the given message; its positive
     * button only dismisses the dialog.
     */
    private void showTip(String message) {
        AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", message, 0);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog1, which) -> dialog1.dismiss());
        dialog.show();
    }
}
