/*
 * Login screen that signs the user in either with an account and password or with a phone number
 * and SMS code, chosen by two tabs that show one input panel at a time. Both paths end in
 * checkLogin, which posts account credentials through RequestUtils and, on a non-null result,
 * stores the user info in prefs, starts MainActivity and finishes itself. The phone path first
 * trades the code for a username and password, then calls checkLogin with them. A consent flag
 * kept in prefs gates every login attempt and the third-party SDK start, and the checkbox, the
 * agreement dialog and the flag are kept in step. On creation the screen also asks the server for
 * the latest version, and eight taps on the background open a dialog that rewrites the server
 * addresses stored in prefs.
 */
package com.mibetia.magic.puzzle.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.mibetia.magic.puzzle.R;
import com.mibetia.magic.puzzle.base.App;
import com.mibetia.magic.puzzle.base.BaseActivity;
import com.mibetia.magic.puzzle.bean.CheckLoginResp;
import com.mibetia.magic.puzzle.bean.CheckVersionResp;
import com.mibetia.magic.puzzle.bean.LoginPhoneResp;
import com.mibetia.magic.puzzle.retrofit.RequestObserver;
import com.mibetia.magic.puzzle.retrofit.api.RequestUtils;
import com.mibetia.magic.puzzle.util.AppInfoUtils;
import com.mibetia.magic.puzzle.util.DialogUtils;
import com.mibetia.magic.puzzle.util.ImageUtil;
import com.mibetia.magic.puzzle.util.PermissionCheckUtil;
import com.mibetia.magic.puzzle.util.SoftKeyboardUtil;
import com.mibetia.magic.puzzle.util.StringUtils;
import com.mibetia.magic.puzzle.util.TimeCountHelper;
import com.mibetia.magic.puzzle.util.UpdateManager;
import com.mibetia.magic.puzzle.view.AgreementDialog;
import com.mibetia.magic.puzzle.web.WebThemeActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText etUser;
    private EditText etPwd;
    private Button btnLogin;
    private TextView tvByAcc;
    private TextView tvByPhone;
    private LinearLayout llAcc;
    private LinearLayout llPhone;
    private EditText etPhone;
    private EditText etCode;
    private Button btnCode;
    private ImageView imgBg;
    /**
     * Counts taps on the background image. changeUrl opens the address dialog once this reaches 8,
     * and only that dialog's three buttons reset it to 0, so closing the dialog any other way
     * leaves it at 8 or more and the next tap reopens it at once.
     */
    private int times;
    private CheckBox cbPrivacy;

    /**
     * Starts at 0, which matches neither constant, so the login button does nothing until
     * setCheckLoginPath runs; onCreate sets the account path before any click can arrive.
     */
    private int checkedPath = 0;
    private static final int CHECKED_PATH_ACC = 1;
    private static final int CHECKED_PATH_PHONE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        imgBg = findViewById(R.id.login_bg);
        etUser = findViewById(R.id.login_username);
        etPwd = findViewById(R.id.login_nickname);
        btnLogin = findViewById(R.id.login);
        tvByAcc = findViewById(R.id.login_by_acc);
        tvByPhone = findViewById(R.id.login_by_phone);
        llAcc = findViewById(R.id.login_path_acc_ll);
        llPhone = findViewById(R.id.login_path_phone_ll);
        etPhone = findViewById(R.id.login_phone);
        etCode = findViewById(R.id.login_code);
        btnCode = findViewById(R.id.btn_code);
        cbPrivacy = findViewById(R.id.login_checkbox);
        TextView tvRegister = findViewById(R.id.login_register);
        TextView tvFindPwd = findViewById(R.id.login_find_pwd);

        Bitmap bitmap = ImageUtil.readBitMap(this, R.drawable.bg);
        imgBg.setImageBitmap(bitmap);

        btnLogin.setOnClickListener(this);
        tvByAcc.setOnClickListener(this);
        tvByPhone.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        // The background image is clickable only to feed the hidden tap counter in changeUrl.
        imgBg.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvFindPwd.setOnClickListener(this);

        // The checkbox is set from the stored flag before its listener is attached below, so this
        // first setChecked does not write the value back to prefs.
        if (prefs.isPrivacy()) {
            cbPrivacy.setChecked(true);
        } else {
            cbPrivacy.setChecked(false);
        }

        // Every toggle goes straight to prefs, so unchecking withdraws consent and the next login
        // attempt shows the privacy dialog instead of sending a request.
        cbPrivacy.setOnCheckedChangeListener((v, isChecked) -> prefs.setIsPrivacy(isChecked));

        // Only the account field is pre-filled from prefs; the password field is always left
        // empty.
        if (!StringUtils.isNullOrEmpty(prefs.getUserName())) {
            etUser.setText(prefs.getUserName());
        }
        setCheckLoginPath(CHECKED_PATH_ACC);

        // The third-party SDK is started only once consent exists: here if it was already stored,
        // otherwise from clickOk in showPrivacyDialog.
        if (!prefs.isPrivacy()) {
            showPrivacyDialog();
        }else{
            App.getCtx().initThirdSdk();
        }

        // 检查版本更新
        checkAppVersion();


    }

    /**
     * 检查版本
     */
    private void checkAppVersion() {
        // The observer is bound to this activity. A null result or a server number that is not
        // higher than the local one ends without any dialog.
        RequestUtils.getLastVersion(this, 7, new RequestObserver<CheckVersionResp.ResultBean>(this) {
            @Override
            public void onSuccess(CheckVersionResp.ResultBean o) {
                if (o == null)
                    return;
                int verCode = AppInfoUtils.getVersionCode(LoginActivity.this);
                int verResp = o.getNumber();

                // An update is offered only when the server number is strictly greater than the
                // local version code. For example, local 12 and server 13 shows the dialog, while
                // 13 and 13 does nothing. The static PermissionCheckUtil fields are filled before
                // the URL check, so they hold the server values even when the URL turns out empty.
                if (verCode < verResp) {
                    PermissionCheckUtil.downloadUrl = o.getUrl();
                    PermissionCheckUtil.isForce = o.isForce();
                    final String url = o.getUrl();
                    final boolean isForce = o.isForce();
                    // App 安装包下载地址
                    if (!StringUtils.isNullOrEmpty(url)) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle("版本更新提示");

                        builder.setMessage(o.getContent());

                        // 判断是否强制更新
                        if (o.isForce()) {
                            // A forced update cannot be dismissed by back or outside taps, and its
                            // only other button exits the app, so the user cannot reach the login
                            // form without updating.
                            builder.setCancelable(false);
                            builder.setNegativeButton("退出", (dialog, which) -> App.getCtx().exit());
                        } else {
                            builder.setCancelable(true);
                            builder.setNegativeButton(R.string.cancel, null);
                        }

                        // Storage permission is checked first, then UpdateManager receives the
                        // captured url and isForce, so its download dialog follows the same forced
                        // or optional rule.
                        builder.setPositiveButton("立刻更新", (dialog, which) -> {
                            PermissionCheckUtil.verifyStoragePermissions(LoginActivity.this);
                            UpdateManager manager = new UpdateManager(LoginActivity.this, url);
                            // 显示下载对话框
                            manager.showDownloadDialog(isForce);
                        });
                        builder.show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                // A failure without response text is silent; the login form stays usable either
                // way.
                if (response != null)
                    LoginActivity.this.toast(response);
            }
        });
    }

    /**
     * 账号登录
     */
    public void loginByAcc() {
        // The account and password are not trimmed, unlike the phone path. Checks run in order:
        // empty account, empty password, password length, then consent. The first failing check
        // shows its dialog and stops.
        String account = etUser.getText().toString();
        String pwd = etPwd.getText().toString();

        if (StringUtils.isNullOrEmpty(account)) {
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "请输入手机号或账号!", 0);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), (dialog1, which) -> dialog1.dismiss());
            dialog.show();
            return;
        }
        if (StringUtils.isNullOrEmpty(pwd)) {
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "请输入密码!", 0);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), (dialog1, which) -> dialog1.dismiss());
            dialog.show();
            return;
        }
        // Length is inclusive on both ends. A 5-character password is rejected, 6 and 20 pass, and
        // 21 is rejected.
        if (pwd.length() < 6 || pwd.length() > 20) {
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "密码长度6~20位!", 0);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), (dialog1, which) -> dialog1.dismiss());
            dialog.show();
            return;
        }
        if (!prefs.isPrivacy()) {
            showPrivacyDialog();
            return;
        }

        // Disabled to block a second submit while the request is in flight; both checkLogin
        // callbacks re-enable it.
        btnLogin.setEnabled(false);
        checkLogin(account, pwd);

    }

    /**
     * 开始登录
     *
     * @param username 用户名
     * @param pwd      密码
     */
    private void checkLogin(String username, String pwd) {
        // The server expects the keys "account" and "password". loginByPhone also calls this with
        // the pair the phone endpoint returns.
        Map<String, Object> params = new HashMap<>();
        params.put("account", username);
        params.put("password", pwd);

        RequestUtils.checkLogin(this, params, new RequestObserver<CheckLoginResp.ResultBean>(LoginActivity.this) {
            @Override
            public void onSuccess(CheckLoginResp.ResultBean resultBean) {
                // A null result leaves the user on this screen with the button re-enabled and no
                // message. A non-null one is saved before MainActivity starts, so the next screen
                // can read it from prefs.
                if (resultBean != null) {
                    prefs.saveUserInfo(resultBean);
                    LoginActivity.this.startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    LoginActivity.this.finish();
                }
                btnLogin.setEnabled(true);
            }

            @Override
            public void onFailure(Throwable e, String response) {
                // The server's own message is shown when there is one; otherwise a fixed generic
                // failure text is used.
                if (!StringUtils.isNullOrEmpty(response)) {
                    AlertDialog dialog = DialogUtils.createAlertDialog(LoginActivity.this, "提示", response, 0);
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, LoginActivity.this.getString(R.string.ok), (dialog1, which) -> dialog1.dismiss());
                    dialog.show();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("提示");
                    builder.setMessage("抱歉，登录失败，请稍后重试！");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.create();
                    builder.show();
                }
                btnLogin.setEnabled(true);
            }
        });
    }

    /**
     * 短信验证码登录
     */
    private void loginByPhone() {
        // Both values are trimmed. The phone is checked with StringUtils.isMobile here, while
        // getVerCode applies its own length-and-prefix rule.
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if (!StringUtils.isMobile(phone)) {
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "请检查手机号填写是否正确!", 0);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), (dialog1, which) -> dialog1.dismiss());
            dialog.show();
            return;
        }
        if (StringUtils.isNullOrEmpty(code)) {
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "请填写验证码！", 0);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), (dialog1, which) -> dialog1.dismiss());
            dialog.show();
            return;
        }

        if (!prefs.isPrivacy()) {
            showPrivacyDialog();
            return;
        }

        btnLogin.setEnabled(false);

        // A successful code check returns a username and password that go through checkLogin, so
        // an SMS login is saved and navigates exactly like an account login. The button is
        // re-enabled first and checkLogin does not disable it again.
        RequestUtils.loginByPhoneCode(LoginActivity.this, phone, code, new RequestObserver<LoginPhoneResp.ResultBean>(LoginActivity.this) {
            @Override
            public void onSuccess(LoginPhoneResp.ResultBean o) {
                btnLogin.setEnabled(true);
                if (o != null) {
                    String username = o.getUsername();
                    String password = o.getPassword();
                    checkLogin(username, password);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                btnLogin.setEnabled(true);
                if (!StringUtils.isNullOrEmpty(response)) {
                    AlertDialog dialog = DialogUtils.createAlertDialog(LoginActivity.this, "提示", response, 0);
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, LoginActivity.this.getString(R.string.ok), (dialog1, which) -> dialog1.dismiss());
                    dialog.show();
                }
            }
        });
    }

    /**
     * 设置登录路径
     *
     * @param checkedPath 登录方式
     */
    private void setCheckLoginPath(int checkedPath) {
        // Both tabs are reset to the normal colour and both panels hidden before one is
        // highlighted, so exactly one panel shows for either constant. Any other value leaves both
        // hidden and makes the login button do nothing.
        setAllLoginPathNormal();
        this.checkedPath = checkedPath;
        switch (checkedPath) {
            case CHECKED_PATH_ACC:
                tvByAcc.setTextColor(ContextCompat.getColor(this, R.color.c_4077d4));
                llAcc.setVisibility(View.VISIBLE);
                break;
            case CHECKED_PATH_PHONE:
                tvByPhone.setTextColor(ContextCompat.getColor(this, R.color.c_4077d4));
                llPhone.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setAllLoginPathNormal() {
        tvByAcc.setTextColor(ContextCompat.getColor(this, R.color.tv_3e));
        tvByPhone.setTextColor(ContextCompat.getColor(this, R.color.tv_3e));
        llAcc.setVisibility(View.GONE);
        llPhone.setVisibility(View.GONE);
    }

    /**
     * 获取验证码
     */
    private void getVerCode() {
        String phone = etPhone.getText().toString().trim();
        // The local rule is exactly 11 characters starting with "1": an 11-digit string beginning
        // with 1 sends a request, and a 10-digit one shows the error dialog.
        if (phone.length() == 11 && phone.startsWith("1")) {
            RequestUtils.sendPhoneVerCode(this, phone, 1, 3, new RequestObserver<Boolean>(LoginActivity.this) {
                @Override
                public void onSuccess(Boolean isSuc) {
                    if (isSuc) {
                        AlertDialog dialog = DialogUtils.createAlertDialog(LoginActivity.this, "提示", "验证码将发送至您的手机，稍后请注意查看", 0);
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, LoginActivity.this.getString(R.string.ok), (dialog1, which) -> dialog1.dismiss());
                        dialog.show();
                    }

                    // The countdown starts whenever onSuccess runs, even when isSuc is false, so
                    // the button locks for 60 seconds after any successful response. It ticks
                    // every second and shows whole remaining seconds: 59500 ms left displays "59
                    // 秒".
                    TimeCountHelper timeCountHelper = new TimeCountHelper(60 * 1000L, 1000L, new TimeCountHelper.OnTimeCountHelperListener() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            //防止计时过程中重复点击
                            btnCode.setClickable(false);
                            btnCode.setText(String.format("%s 秒", millisUntilFinished / 1000L));
                            btnCode.setBackgroundResource(R.drawable.uenable_gray);
                        }

                        @Override
                        public void onFinish() {
                            // Restores the label, clickability, text colour and blue background
                            // that the ticks replaced, so the user can request a new code.
                            btnCode.setText("获取验证码");
                            btnCode.setClickable(true);
                            btnCode.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.c_fff));
                            btnCode.setBackgroundResource(R.drawable.bg_blue_oval_6);
                        }
                    });
                    timeCountHelper.start();
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    // The server response is shown as the dialog message without a null or empty
                    // check, unlike the login failures.
                    AlertDialog dialog = DialogUtils.createAlertDialog(LoginActivity.this, "提示", response, 0);
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, LoginActivity.this.getString(R.string.ok), (dialog1, which) -> dialog1.dismiss());
                    dialog.show();
                }
            });
        } else {
            AlertDialog dialog = DialogUtils.createAlertDialog(this, "提示", "请检查手机号填写是否正确!", 0);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }


    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the screen closes so it does not stay over the next
        // screen.
        SoftKeyboardUtil.hideSoftKeyboard(this);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id. The login button dispatches again on checkedPath, so
        // the same button submits whichever panel is visible.
        switch (v.getId()) {
            case R.id.login_bg:
                changeUrl();
                break;
            case R.id.login:
                switch (checkedPath) {
                    case CHECKED_PATH_ACC:
                        loginByAcc();
                        break;
                    case CHECKED_PATH_PHONE:
                        loginByPhone();
                        break;
                }
                break;
            case R.id.login_by_acc:
                setCheckLoginPath(CHECKED_PATH_ACC);
                break;
            case R.id.login_by_phone:
                setCheckLoginPath(CHECKED_PATH_PHONE);
                break;
            case R.id.btn_code:
                getVerCode();

                break;
            case R.id.login_find_pwd:
                startActivity(new Intent(this, FindPwdActivity.class));
                break;

        }
    }

    /**
     * 连续点击背景8次后弹出服务地址修改框
     */
    private void changeUrl() {

        // Each background tap adds one. The dialog appears from the eighth tap on, pre-filled with
        // the three addresses currently stored in prefs.
        times++;
        if (times >= 8) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle("默认地址修改");
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);

            TextView tvHost = new TextView(this);
            tvHost.setText("研究性api地址");
            final EditText edtHost = new EditText(this);
            edtHost.setText(prefs.getServerUrl());
            edtHost.setSingleLine();
            ll.addView(tvHost);
            ll.addView(edtHost);

            TextView tvWebHost = new TextView(this);
            tvWebHost.setText("web地址");
            final EditText edtWebHost = new EditText(this);
            edtWebHost.setText(prefs.getWebServerUrl());
            edtWebHost.setSingleLine();
            ll.addView(tvWebHost);
            ll.addView(edtWebHost);

            TextView tvMooc = new TextView(this);
            tvMooc.setText("mooc地址");
            final EditText edtMooc = new EditText(this);
            edtMooc.setText(prefs.getMoocUrl());
            edtMooc.setSingleLine();
            ll.addView(tvMooc);
            ll.addView(edtMooc);


            dialog.setView(ll);
            // Writes a fixed set of three addresses and ignores anything typed in the fields.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "生产", (dialog1, which) -> {
                prefs.setServerUrl("http://www.puzzle-api.example:8085");
                prefs.setWebServerUrl("http://www.puzzle-api.example");
                prefs.setMoocUrl("http://www.mooc-site.example");

                times = 0;
            });
            // Writes a second fixed set of three local-network addresses and also ignores the
            // fields.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "测试", (dialog1, which) -> {
                prefs.setServerUrl("http://192.168.11.10:8085");
                prefs.setWebServerUrl("http://192.168.11.10:8080");
                prefs.setMoocUrl("http://192.168.11.11");
                times = 0;
            });
            // Saves what was typed, field by field; an emptied field keeps its stored value
            // instead of clearing it.
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ok), (dialog1, which) -> {
                times = 0;
                String moocUrl = edtMooc.getText().toString();
                if (!StringUtils.isNullOrEmpty(moocUrl)){
                    prefs.setMoocUrl(moocUrl);
                }

                String webServerUrl = edtWebHost.getText().toString();
                if (!StringUtils.isNullOrEmpty(webServerUrl)){
                    prefs.setWebServerUrl(webServerUrl);
                }

                String serverUrl = edtHost.getText().toString();
                if (!StringUtils.isNullOrEmpty(serverUrl)) {
                    prefs.setServerUrl(serverUrl);
                }

            });
            // Closing the dialog by any path hides the keyboard that the edit fields may have
            // opened.
            dialog.setOnDismissListener(dialog1 -> SoftKeyboardUtil.hideSoftKeyboard(this));
            dialog.show();
        }
    }


    /**
     * Takes a View so it can serve as a click handler. It opens WebThemeActivity on a bundled
     * asset page with the toolbar shown and a fixed title; privacyStatement works the same way for
     * the privacy page.
     */
    public void userProtocol(View view) {
        Intent intent = new Intent(this, WebThemeActivity.class);
        intent.putExtra("KEY_URL", "file:///android_asset/user_protocol.html");
        intent.putExtra("KEY_TOOLBAR", true);
        intent.putExtra("KEY_TITLE", "用户协议");
        startActivity(intent);
    }

    public void privacyStatement(View view) {
        Intent intent = new Intent(this, WebThemeActivity.class);
        intent.putExtra("KEY_URL", "file:///android_asset/privacy_statement.html");
        intent.putExtra("KEY_TOOLBAR", true);
        intent.putExtra("KEY_TITLE", "隐私政策");
        startActivity(intent);
    }

    /**
     * 用户隐私协议弹窗
     */
    private void showPrivacyDialog() {
        // Shown from onCreate and from both login methods whenever consent is missing. Declining
        // closes the dialog and finishes this activity, so no login is possible without accepting.
        AgreementDialog dialog = new AgreementDialog(this);
        dialog.setAgreementContent("file:///android_asset/privacy_user_protocol.html");
        dialog.setOnDialogClickListener(new AgreementDialog.OnDialogClickListener() {
            @Override
            public void clickCancel(View view) {
                dialog.dismiss();
                finish();
            }

            @Override
            public void clickOk(View view) {
                dialog.dismiss();
                prefs.setIsPrivacy(true);
                cbPrivacy.setChecked(true);
                App.getCtx().initThirdSdk();
            }
        });
        dialog.show();

    }


}
