package com.mibetia.magic.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.mibetia.magic.puzzle.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void firstStartShowsThePrivacyAgreementAndAgreeingLeavesTheLoginForm() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(R.id.agreement_web);
        assertEquals("file:///android_asset/privacy_user_protocol.html", shadowOf(page).getLastLoadedUrl());

        dialog.findViewById(R.id.agreement_ok).performClick();
        waitUntil(() -> !dialog.isShowing());
        assertTrue(prefs.isPrivacy());
        assertTrue(((CheckBox) activity.findViewById(R.id.login_checkbox)).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_path_acc_ll).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.login_path_phone_ll).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
