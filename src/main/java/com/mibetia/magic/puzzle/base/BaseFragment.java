/*
 * Base fragment built on RxFragment that gives subclasses a shared Prefs instance and a short
 * toast helper. It also has a static helper that focuses a text field and asks for the keyboard.
 */
package com.mibetia.magic.puzzle.base;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.mibetia.magic.puzzle.util.Prefs;
import com.trello.rxlifecycle3.components.support.RxFragment;

public class BaseFragment extends RxFragment {
    public Prefs prefs = Prefs.getPrefs();

    public void toast(String msg) {
        Toast.makeText(App.getCtx(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The mode applies to the whole activity window, not just this field.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
