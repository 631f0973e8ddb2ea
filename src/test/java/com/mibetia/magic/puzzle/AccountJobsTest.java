/*
 * Robolectric tests that drive the account screens against the test server object `server`. They
 * cover finding a password by user name, refusing bad input on the find and reset screens,
 * checking for updates from the me tab, changing the password and logging out. Each test types
 * into real views, taps buttons by their labels and answers dialogs through helpers shared with
 * LoginActivityTest. It then checks the started intents, toasts, dialogs and stored preferences.
 */
package com.mibetia.magic.puzzle;

import static com.mibetia.magic.puzzle.LoginActivityTest.answer;
import static com.mibetia.magic.puzzle.LoginActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetia.magic.puzzle.activity.ChangePwdActivity;
import com.mibetia.magic.puzzle.activity.FindPwdActivity;
import com.mibetia.magic.puzzle.activity.LoginActivity;
import com.mibetia.magic.puzzle.activity.MainActivity;
import com.mibetia.magic.puzzle.activity.ResetPwdActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** 找回密码、重置密码，以及“我的”页里的检查更新、修改密码和退出登录 */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void findPasswordForAUserNameSendsTheCodeToItsEmailAndTheResetGoesBackToLoginWithTheEmail() {
        // Marks the privacy agreement as accepted before the login screen opens.
        prefs.setIsPrivacy(true);
        Robolectric.setupActivity(LoginActivity.class).findViewById(R.id.login_find_pwd).performClick();
        // The intent the login screen started is replayed to build the find screen, so any extras
        // it carries reach that screen.
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class, nextStartedActivity()).setup().get();
        type(find, R.id.find_account_et, "xiaogang");
        tap(find, "下一步");
        waitUntil(() -> find.findViewById(R.id.find_vercode_ll).isShown());
        // Looking up a plain user name shows the code step, with the account's email in quotes in
        // the tips.
        assertTrue(((TextView) find.findViewById(R.id.find_vercode_tips)).getText().toString().contains("\"xiaogang@example.com\""));

        Button send = find.findViewById(R.id.find_refresh_btn);
        assertEquals("发送邮箱验证码", send.getText().toString());
        send.performClick();
        answer("验证码将发送至您的邮箱，稍后请注意查看", DialogInterface.BUTTON_POSITIVE);
        // The countdown may already have ticked once, so either 120 or 119 seconds is accepted.
        assertTrue(send.getText().toString().matches("(119|120) 秒"));
        // The code is read back from whatever the server last sent to that address.
        type(find, R.id.find_vercode_et, server.lastCode("xiaogang@example.com"));
        tap(find, "下一步");

        Intent intent = nextStartedActivity();
        assertEquals(ResetPwdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("xiaogang@example.com", intent.getStringExtra(ResetPwdActivity.KEY_ACCOUNT));
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, intent).setup().get();
        type(reset, R.id.reset_pwd_one, "newpass1");
        type(reset, R.id.reset_pwd_two, "newpass1");
        tap(reset, "确定");
        answer("恭喜你密码修改成功，点击确定去登录", DialogInterface.BUTTON_POSITIVE);
        // Confirming the success dialog closes both the reset screen and the find screen.
        assertTrue(reset.isFinishing() && find.isFinishing());

        // the next login screen is filled with the e-mail, which logs in
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("xiaogang@example.com", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
        type(login, R.id.login_nickname, "newpass1");
        login.findViewById(R.id.login).performClick();
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // The stored user id shows that the login with the new password was for this account.
        assertEquals("1003", prefs.getUserId());
    }

    @Test
    public void findPasswordRefusesUnknownAccountsAndWrongCodes() {
        FindPwdActivity find = Robolectric.setupActivity(FindPwdActivity.class);
        // Each case types an account, taps next and dismisses the alert it expects: one for empty
        // input and one for an unknown name.
        String[][] cases = {{"", "请输入手机号、邮箱"}, {"nobody", "该账号不存在"}};
        for (String[] c : cases) {
            type(find, R.id.find_account_et, c[0]);
            tap(find, "下一步");
            answer(c[1], DialogInterface.BUTTON_POSITIVE);
        }

        type(find, R.id.find_account_et, "xiaoming");
        tap(find, "下一步");
        waitUntil(() -> find.findViewById(R.id.find_vercode_ll).isShown());
        // Tapping next with no code entered is refused with an alert.
        tap(find, "下一步");
        answer("请填写收到的验证码!", DialogInterface.BUTTON_POSITIVE);
        tap(find, "发送短信验证码");
        answer("验证码将发送至您的手机，稍后请注意查看", DialogInterface.BUTTON_POSITIVE);
        // Picks a code that is sure to differ from the one sent, so the wrong-code path is always
        // reached.
        type(find, R.id.find_vercode_et, server.lastCode("13800000001").equals("000000") ? "000001" : "000000");
        tap(find, "下一步");
        answer("验证码错误或已失效", DialogInterface.BUTTON_POSITIVE);
        // None of the refused steps started an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // 改了账号就要重新校验
        type(find, R.id.find_account_et, "xiaogang");
        // Editing the account hides the code section again.
        assertEquals(View.GONE, find.findViewById(R.id.find_vercode_ll).getVisibility());
    }

    @Test
    public void resetPasswordRefusesEmptyShortAndUnequalPasswordsAndAStaleKeyAndSaysWhenTheServerIsDown() {
        // Opens the reset screen directly with a key the server rejects, so the stale-key path is
        // reached once the local checks pass.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPwdActivity.class)
                .putExtra(ResetPwdActivity.KEY_DATA, "stale").putExtra(ResetPwdActivity.KEY_ACCOUNT, "13800000001");
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, intent).setup().get();
        // Local checks run in this order: empty, shorter than 6, then a mismatch; each one is
        // expected to show its own toast.
        String[][] cases = {{"", "abcdef", "请填写您要设置的密码！"}, {"abcde", "abcde", "密码长度不能少于6位！"},
                {"abcdef", "abcdeg", "两次输入的密码不一致！"}};
        for (String[] c : cases) {
            type(reset, R.id.reset_pwd_one, c[0]);
            type(reset, R.id.reset_pwd_two, c[1]);
            tap(reset, "确定");
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Only the second field changes; the first still holds abcdef from the last case.
        type(reset, R.id.reset_pwd_two, "abcdef");
        tap(reset, "确定");
        answer("验证已失效，请重新获取验证码", DialogInterface.BUTTON_POSITIVE);
        // After the server stops, the next submit fails and the toast matches the connection-error
        // text from RxExceptionUtil.
        server.stop();
        tap(reset, "确定");
        waitUntil(() -> "网络连接异常，请检查您的网络状态，稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void checkUpdateFromMeSaysLatestThenOffersTheNewerVersionAndDownloadsIt() throws Exception {
        // Both storage permissions are granted first so that no permission request gets in the way
        // of the update flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = meTab("xiaoming", "123456");
        main.findViewById(R.id.me_update).performClick();
        waitUntil(() -> "当前已是最新版!".equals(ShadowToast.getTextOfLatestToast()));

        // A newer version 2 that is not forced makes the offer dialog cancelable and gives it a
        // cancel button.
        server.setLatestVersion(2, false);
        main.findViewById(R.id.me_update).performClick();
        android.app.AlertDialog offer = (android.app.AlertDialog) waitForDialog("版本更新提示");
        assertTrue(shadowOf(offer).isCancelable());
        assertEquals("取消", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        answer("版本更新提示", DialogInterface.BUTTON_POSITIVE);
        android.app.AlertDialog progress = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Because the update is not forced, the progress dialog also has a cancel button, and the
        // flow ends by starting an activity with the APK MIME type.
        assertEquals("取消", progress.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("application/vnd.android.package-archive", nextStartedActivity().getType());
    }

    @Test
    public void changePasswordFromMeLogsOutAndOnlyTheNewPasswordLogsIn() {
        MainActivity main = meTab("xiaohong", "234567");
        main.findViewById(R.id.me_password).performClick();
        ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, nextStartedActivity()).setup().get();
        type(change, R.id.change_pwd_old, "234567");
        type(change, R.id.change_pwd_new, "765432");
        type(change, R.id.change_pwd_again, "765432");
        tap(change, "保存");
        answer("密码修改成功，你需要使用新密码重新登录!", DialogInterface.BUTTON_POSITIVE);
        // Saving closes both the change screen and the main screen and clears the stored user id.
        assertTrue(change.isFinishing() && main.isFinishing());
        assertEquals("", prefs.getUserId());
        // No log message may contain the new password.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("765432")));

        Intent intent = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // The login screen that follows is prefilled with the account name.
        assertEquals("xiaohong", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
        type(login, R.id.login_nickname, "234567");
        login.findViewById(R.id.login).performClick();
        // The old password is now rejected, and only the new one logs in as user 1002.
        answer("用户名或密码错误", DialogInterface.BUTTON_POSITIVE);
        type(login, R.id.login_nickname, "765432");
        login.findViewById(R.id.login).performClick();
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals("1002", prefs.getUserId());
    }

    @Test
    public void changePasswordRefusesBadInputAndAWrongOldPassword() {
        login("xiaohong", "234567");
        ChangePwdActivity change = Robolectric.setupActivity(ChangePwdActivity.class);
        // Cases: an empty confirmation, a mismatch, then a 5-character password; each expects its
        // own toast.
        String[][] cases = {{"234567", "765432", "", "请检查信息是否填写完整"},
                {"234567", "765432", "765431", "请确认两次输入密码相同！"}, {"234567", "76543", "76543", "密码长度为6-16位！"}};
        for (String[] c : cases) {
            type(change, R.id.change_pwd_old, c[0]);
            type(change, R.id.change_pwd_new, c[1]);
            type(change, R.id.change_pwd_again, c[2]);
            tap(change, "保存");
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        type(change, R.id.change_pwd_old, "123456");
        type(change, R.id.change_pwd_new, "765432");
        type(change, R.id.change_pwd_again, "765432");
        tap(change, "保存");
        // The server reports the wrong old password, and the screen stays open.
        waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
    }

    @Test
    public void logoutFromMeClearsTheUserAndClosesTheMainScreen() {
        MainActivity main = meTab("xiaoming", "123456");
        main.findViewById(R.id.me_login_out).performClick();
        assertEquals("", prefs.getUserId());
        // After logout the access token is either null or empty; both are accepted.
        assertTrue(prefs.getAccessToken() == null || prefs.getAccessToken().isEmpty());
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * Logs in, opens the me tab and waits for its logout entry to show, then checks that an access
     * token was stored.
     */
    private MainActivity meTab(String account, String password) {
        MainActivity main = login(account, password);
        main.findViewById(R.id.main_me_ll).performClick();
        waitUntil(() -> main.findViewById(R.id.me_login_out) != null && main.findViewById(R.id.me_login_out).isShown());
        assertNotNull(prefs.getAccessToken());
        return main;
    }
}
