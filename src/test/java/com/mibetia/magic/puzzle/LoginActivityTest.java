/*
 * Exercises the login screen against the stub server. It covers the privacy agreement dialog on
 * first start and its links, account and SMS login with their input checks and server refusals, a
 * hidden dialog after eight taps that rewrites the three server addresses in Prefs, and the update
 * offer when the server reports a newer version. Tests that are not about the agreement call
 * prefs.setIsPrivacy(true) before building the activity. Dialogs are found by their text through
 * waitForDialog and answered with answer(), which accepts framework and AppCompat AlertDialogs.
 * tap, find and collect walk the view tree depth first.
 */
package com.mibetia.magic.puzzle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetia.magic.puzzle.activity.LoginActivity;
import com.mibetia.magic.puzzle.activity.MainActivity;
import com.mibetia.magic.puzzle.view.AgreementDialog;
import com.mibetia.magic.puzzle.web.WebThemeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void firstStartShowsThePrivacyAgreementAndAgreeingLeavesTheLoginForm() {
        // The privacy flag is not set here, so the agreement dialog opens on start with its local
        // asset page.
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(R.id.agreement_web);
        // The shadow records the last URL the WebView was asked to load; no page is rendered.
        assertEquals("file:///android_asset/privacy_user_protocol.html", shadowOf(page).getLastLoadedUrl());

        // Agreeing stores the flag, ticks the checkbox and leaves the account form visible with
        // the phone form hidden.
        dialog.findViewById(R.id.agreement_ok).performClick();
        waitUntil(() -> !dialog.isShowing());
        assertTrue(prefs.isPrivacy());
        assertTrue(((CheckBox) activity.findViewById(R.id.login_checkbox)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_path_acc_ll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_path_phone_ll).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusingThePrivacyAgreementClosesTheApp() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // Cancelling closes the dialog and finishes the activity without storing the flag.
        ShadowDialog.getLatestDialog().findViewById(R.id.agreement_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(prefs.isPrivacy());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAgreementLinksOpenTheirPages() {
        prefs.setIsPrivacy(true);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // Each entry holds the link text as shown in the form, the expected page title and the
        // expected asset URL.
        String[][] links = {{"《用户协议》", "用户协议", "file:///android_asset/user_protocol.html"},
                {"《隐私政策》", "隐私政策", "file:///android_asset/privacy_statement.html"}};
        for (String[] link : links) {
            // tap clicks the first shown TextView whose whole text equals the link text, so the
            // link needs a view of its own.
            tap(activity, link[0]);
            Intent intent = nextStartedActivity();
            assertEquals(WebThemeActivity.class.getName(), intent.getComponent().getClassName());
            WebThemeActivity page = Robolectric.buildActivity(WebThemeActivity.class, intent).setup().get();
            assertEquals(link[1], page.getTitle().toString());
            // The first WebView found under the page's window, searching depth first.
            WebView web = find(page.getWindow().getDecorView(), WebView.class);
            assertEquals(link[2], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void accountLoginSavesTheUserAndOpensTheMainScreen() {
        prefs.setIsPrivacy(true);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.login_username, "xiaoming");
        type(activity, R.id.login_nickname, "123456");
        activity.findViewById(R.id.login).performClick();

        // Taking the intent here also consumes it; the login screen finishes once the main screen
        // is started.
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The stub server's user data for this account is saved to prefs. Only the token's
        // presence is checked, not its value.
        assertEquals("1001", prefs.getUserId());
        assertEquals("xiaoming", prefs.getUserName());
        assertEquals("小明", prefs.getNickName());
        assertNotNull(prefs.getAccessToken());
    }

    @Test
    public void accountLoginStopsOnBadInputAndShowsTheServersRefusal() {
        prefs.setIsPrivacy(true);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // Each case gives account, password and the expected message: empty account, empty
        // password, a five-character password below the 6-to-20 rule, and a wrong password that
        // the server refuses.
        String[][] cases = {{"", "123456", "请输入手机号或账号!"}, {"xiaoming", "", "请输入密码!"},
                {"xiaoming", "12345", "密码长度6~20位!"},
                {"xiaoming", "654321", "用户名或密码错误"}};
        for (String[] c : cases) {
            type(activity, R.id.login_username, c[0]);
            type(activity, R.id.login_nickname, c[1]);
            activity.findViewById(R.id.login).performClick();
            // Each message is dismissed before the next case, so every waitForDialog matches the
            // dialog of its own case.
            answer(c[2], DialogInterface.BUTTON_POSITIVE);
        }
        // After the refusal the login button is enabled again, so a failed request does not leave
        // it locked.
        assertTrue(activity.findViewById(R.id.login).isEnabled());

        // 取消勾选隐私协议后登录：再次弹出协议，不发请求
        ((CheckBox) activity.findViewById(R.id.login_checkbox)).setChecked(false);
        // The account field still holds the last case's account, so only the unticked box can
        // block this login.
        type(activity, R.id.login_nickname, "123456");
        activity.findViewById(R.id.login).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AgreementDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Running a second of looper time gives any request a chance to start the main screen.
        // None started and no user id was saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", prefs.getUserId());
    }

    @Test
    public void smsLoginSendsACodeCountsDownAndLogsInWithIt() {
        prefs.setIsPrivacy(true);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // Switches the form to phone login, which shows the phone and code fields.
        activity.findViewById(R.id.login_by_phone).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_path_phone_ll).getVisibility());
        type(activity, R.id.login_phone, "13800000002");
        Button code = activity.findViewById(R.id.btn_code);
        code.performClick();
        answer("验证码将发送至您的手机，稍后请注意查看", DialogInterface.BUTTON_POSITIVE);
        // The label reads 60 or 59 seconds, depending on whether a tick has already run. The
        // button stays unclickable while the countdown runs.
        assertTrue(code.getText().toString().matches("(59|60) 秒"));
        assertFalse(code.isClickable());

        // The stub server remembers the last code it issued for each phone, so the test can type
        // the right one.
        type(activity, R.id.login_code, server.lastCode("13800000002"));
        activity.findViewById(R.id.login).performClick();
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals("1002", prefs.getUserId());

        // Advancing 61 seconds of looper time ends the 60-second countdown, which restores the
        // label and clickability.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", code.getText().toString());
        assertTrue(code.isClickable());
    }

    @Test
    public void smsLoginRefusesABadPhoneAndAWrongCode() {
        prefs.setIsPrivacy(true);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.login_by_phone).performClick();
        // Ten digits fail the phone check, both when asking for a code and when logging in.
        type(activity, R.id.login_phone, "1380000000");
        activity.findViewById(R.id.btn_code).performClick();
        answer("请检查手机号填写是否正确!", DialogInterface.BUTTON_POSITIVE);
        activity.findViewById(R.id.login).performClick();
        answer("请检查手机号填写是否正确!", DialogInterface.BUTTON_POSITIVE);

        // A well-formed number that the server does not know is refused by the server.
        type(activity, R.id.login_phone, "13900000009");
        activity.findViewById(R.id.btn_code).performClick();
        answer("该手机号未注册", DialogInterface.BUTTON_POSITIVE);

        type(activity, R.id.login_phone, "13800000001");
        activity.findViewById(R.id.login).performClick();
        // Login with a valid phone but no code is stopped before any request is sent.
        answer("请填写验证码！", DialogInterface.BUTTON_POSITIVE);
        activity.findViewById(R.id.btn_code).performClick();
        answer("验证码将发送至您的手机", DialogInterface.BUTTON_POSITIVE);
        String right = server.lastCode("13800000001");
        // Picks a code that is sure to differ from the one sent: 000001 if the real code is
        // 000000, otherwise 000000.
        type(activity, R.id.login_code, right.equals("000000") ? "000001" : "000000");
        activity.findViewById(R.id.login).performClick();
        answer("验证码错误或已失效", DialogInterface.BUTTON_POSITIVE);
        assertEquals("", prefs.getUserId());
    }

    @Test
    public void eightTapsOnTheBackgroundChangeTheServerAddresses() {
        prefs.setIsPrivacy(true);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // Seven taps show nothing; only the eighth opens the address dialog.
        for (int i = 0; i < 7; i++) {
            activity.findViewById(R.id.login_bg).performClick();
        }
        assertNull(ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.login_bg).performClick();
        Dialog dialog = waitForDialog("研究性api地址");
        List<EditText> fields = new ArrayList<>();
        // EditTexts in tree order: API, web and mooc address. The first holds the server URL that
        // setup stored.
        collect(dialog.getWindow().getDecorView(), EditText.class, fields);
        assertEquals(server.url(), fields.get(0).getText().toString());
        fields.get(0).setText("http://127.0.0.1:1/api");
        fields.get(1).setText("http://127.0.0.1:2/web");
        fields.get(2).setText("http://127.0.0.1:3/mooc");
        // The neutral button saves the three fields into prefs; answer finds the dialog by its
        // mooc label.
        answer("mooc地址", DialogInterface.BUTTON_NEUTRAL);
        assertEquals("http://127.0.0.1:1/api", prefs.getServerUrl());
        assertEquals("http://127.0.0.1:2/web", prefs.getWebServerUrl());
        assertEquals("http://127.0.0.1:3/mooc", prefs.getMoocUrl());
    }

    @Test
    public void aNewerVersionOnStartOffersAForcedUpdateThatDownloadsThePackage() throws Exception {
        // Storage permissions are granted so the download can be written. The server is set to
        // report version 2 as a forced update.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs.setIsPrivacy(true);
        server.setLatestVersion(2, true);
        Robolectric.setupActivity(LoginActivity.class);

        // The forced offer cannot be cancelled, and its negative button is labelled exit.
        android.app.AlertDialog offer = (android.app.AlertDialog) waitForDialog("新增幻方拼图课程");
        assertFalse(shadowOf(offer).isCancelable());
        assertEquals("退出", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Accepting opens a progress dialog whose negative button is hidden, so the download
        // cannot be cancelled from it.
        answer("版本更新提示", DialogInterface.BUTTON_POSITIVE);
        android.app.AlertDialog progress = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(progress.getWindow().getDecorView()).startsWith("正在更新"));
        assertEquals(View.GONE, progress.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // When the download completes, an ACTION_VIEW intent with the APK MIME type is started.
        // The file saved under the external Download folder must equal the stub's package byte for
        // byte.
        Intent install = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Download"), "magic_puzzle.apk");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/stubserver/magic-puzzle.apk")),
                Files.readAllBytes(apk.toPath()));
        assertFalse(progress.isShowing());
    }

    @Test
    public void aForcedUpdateExitClosesTheAppAndTheSameVersionOffersNothing() {
        prefs.setIsPrivacy(true);
        // With the default version nothing is offered: after a second of looper time there is
        // neither a dialog nor a toast.
        LoginActivity same = Robolectric.setupActivity(LoginActivity.class);
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        server.setLatestVersion(2, true);
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // Exiting the forced update finishes this login screen and also the earlier one, same.
        waitForDialog("版本更新提示");
        answer("版本更新提示", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertTrue(same.isFinishing());
    }

    /** Finds the shown view with the text and clicks it, as the user taps it. */
    static void tap(Activity activity, String text) {
        // Collects every TextView in depth-first order and clicks the first shown one whose full
        // text equals the given text. It throws AssertionError if there is none.
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), TextView.class, views);
        for (TextView view : views) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /** Waits for the dialog that shows the text and presses one of its buttons. */
    static void answer(String text, int which) {
        Dialog dialog = waitForDialog(text);
        // which is a DialogInterface.BUTTON_* constant. A dialog of any other class throws
        // ClassCastException, and the final idle runs the work the click posted.
        Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first match in depth-first order, root included. If nothing matches, get(0)
     * throws IndexOutOfBoundsException.
     */
    static <T extends View> T find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found.get(0);
    }

    /**
     * Adds the view before its children, descending into every child whether or not it is shown,
     * unlike texts().
     */
    static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
