/*
 * Base activity that gives subclasses the shared Prefs instance and a short toast helper.
 */
package com.mibetia.magic.puzzle.base;

import android.widget.Toast;

import com.mibetia.magic.puzzle.util.Prefs;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

public class BaseActivity extends RxAppCompatActivity {
    public Prefs prefs = Prefs.getPrefs();

    public void toast(String msg) {
        // Uses the application context, so the toast is not tied to this activity.
        Toast.makeText(App.getCtx(), msg, Toast.LENGTH_SHORT).show();
    }
}
