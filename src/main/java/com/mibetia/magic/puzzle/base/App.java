/*
 * Application singleton that keeps a list of live activities through lifecycle callbacks, so any
 * caller can close screens in bulk. getCtx returns the instance set in onCreate. finishAll walks a
 * snapshot of the tracked activities and finishes those of a given type, optionally sparing a
 * second type; exit, gotoLoginActivity and closeMainActivity are built on it. The class also
 * checks tablet screen size and network connectivity, and starts the X5 web core through QbSdk
 * when initThirdSdk is called.
 */
package com.mibetia.magic.puzzle.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.mibetia.magic.puzzle.activity.LoginActivity;
import com.mibetia.magic.puzzle.activity.MainActivity;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {
    /**
     * Assigned in onCreate and null before then, so getCtx and isTabletDevice depend on onCreate
     * having run.
     */
    private static App instance;
    /**
     * MainActivity 每次 onResume 选中的底部 tab
     */
    public static int checkedPosition = 0;
    /**
     * 清单中 FileProvider 的 authority
     */
    public static final String FILE_PROVIDER = "com.mibetia.magic.puzzle.fileprovider";
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Only the created and destroyed events are used. An activity stays in the list from
        // onActivityCreated until onActivityDestroyed, even while it is finishing.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static App getCtx() {
        return instance;
    }

    public static boolean isTabletDevice() {
        // Masks the size bits of screenLayout and compares them with LARGE. LARGE and XLARGE count
        // as tablets; SMALL and NORMAL do not.
        return (instance.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 用户同意隐私协议后初始化 X5 内核
     */
    public void initThirdSdk() {
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.d("App", "x5 core: " + isX5);
            }
        });
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both yield false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 关闭所有页面
     */
    public void exit() {
        finishAll(Activity.class, null);
    }

    /**
     * 回到登录页：关闭登录页以外的所有页面
     */
    public void gotoLoginActivity() {
        finishAll(Activity.class, LoginActivity.class);
    }

    public void closeMainActivity() {
        finishAll(MainActivity.class, null);
    }

    private void finishAll(Class<? extends Activity> type, Class<? extends Activity> keep) {
        // Loops over a copy, so removals made by onActivityDestroyed cannot disturb the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            // For example, gotoLoginActivity passes Activity and LoginActivity, so every activity
            // except LoginActivity instances is finished. exit passes a null keep and finishes
            // them all.
            if (type.isInstance(activity) && (keep == null || !keep.isInstance(activity))) {
                activity.finish();
            }
        }
    }
}
