package com.mibetia.magic.puzzle;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.hwangjr.rxbus.RxBus;
import com.mibetia.magic.puzzle.activity.LoginActivity;
import com.mibetia.magic.puzzle.activity.MainActivity;
import com.mibetia.magic.puzzle.base.App;
import com.mibetia.magic.puzzle.retrofit.RetrofitUtils;
import com.mibetia.magic.puzzle.stub.StubServer;
import com.mibetia.magic.puzzle.util.DialogUtils;
import com.mibetia.magic.puzzle.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Each test gets a fresh server stand-in, and the app's singletons (Prefs, the cached Retrofit
 * services, RxBus, DialogUtils' dialogs, FileProvider's folders) are dropped so that they bind to this test's Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected Prefs prefs;

    @Before
    public void pointAppAtServer() throws Exception {
        for (String[] field : new String[][]{{"com.mibetia.magic.puzzle.util.Prefs", "prefs"},
                {"com.mibetia.magic.puzzle.retrofit.RetrofitUtils", "mRequestUrl"},
                {"com.mibetia.magic.puzzle.retrofit.RetrofitUtils", "mMoocRequestUrl"},
                {"com.hwangjr.rxbus.RxBus", "sBus"},
                {"com.mibetia.magic.puzzle.util.DialogUtils", "alertDialog"},
                {"com.mibetia.magic.puzzle.util.DialogUtils", "mAlertDialog"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // FileProvider caches the folders of the first Application it saw
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        App.checkedPosition = 0;
        server = StubServer.start(0);
        prefs = Prefs.getPrefs();
        prefs.setServerUrl(server.url());
        prefs.setWebServerUrl(server.url());
        prefs.setMoocUrl(server.url());
    }

    @After
    public void stopServer() {
        Glide.tearDown();
        server.stop();
    }

    /** Runs the main looper until the condition holds (network replies arrive from other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity that the app starts, from any context. */
    public static Intent nextStartedActivity() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a dialog that is showing and whose texts contain the given text. */
    public static Dialog waitForDialog(String text) {
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The texts (or [hints]) of every shown TextView under the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() > 0 || tv.getHint() == null ? tv.getText() : "[" + tv.getHint() + "]";
            out.append(text.length() > 0 ? text + "\n" : "");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through the login screen (privacy already agreed) and starts the main screen it opens. */
    protected MainActivity login(String account, String password) {
        prefs.setIsPrivacy(true);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.login_username, account);
        type(login, R.id.login_nickname, password);
        login.findViewById(R.id.login).performClick();
        Intent main = nextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }
}
