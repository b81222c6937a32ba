/*
 * Tests the dialog that asks for the "draw over other apps" permission.
 * ShadowSettings.setCanDrawOverlays decides what the app sees, and AppStartTest.launch opens the
 * main screen. tip() finds the dialog by its title text among all dialogs shown so far. The tests
 * check the intent and request code that the dialog's button sends, and whether the tip appears at
 * start and from the settings screen.
 */
package com.prilavio.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.prilavio.acr.activitys.SettingsActivity;
import com.prilavio.acr.utis.SharedPreferencesConfig;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** The tip that asks for "draw over other apps" and sends the user to that system screen. */
@RunWith(RobolectricTestRunner.class)
public class OverlayPermissionTipTest {

    @Before
    public void toTheMainScreen() {
        // Marks the guide as seen before each test, so that launch lands on the main screen.
        SharedPreferencesConfig.setShowGuide(RuntimeEnvironment.getApplication());
    }

    /** The tip's dialog, if one with the tip's title shows. */
    private static Dialog tip() {
        // getShownDialogs also keeps dialogs that have been dismissed, so isShowing filters them
        // out, and a dialog without the title view is skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = (TextView) dialog.findViewById(R.id.dialog_tip_title);
            if (dialog.isShowing() && title != null && "Draw over other apps".equals(title.getText().toString())) {
                return dialog;
            }
        }
        // Null means no tip is showing; tests that expect none assert on this.
        return null;
    }

    @Test
    public void mainScreenStartAsksAndOpensTheSystemScreen() {
        ShadowSettings.setCanDrawOverlays(false);
        Activity main = AppStartTest.launch();
        Dialog tip = tip();
        // The message must be the app's permission tip string, not some other dialog's text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_permission_tip_massage),
                ((TextView) tip.findViewById(R.id.dialog_tip_masage)).getText().toString());

        tip.findViewById(R.id.dialog_tip_click).performClick();
        // Runs the work the click posted, so that the activity start and the dismissal have
        // happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, sent.intent.getAction());
        // The data URI names this app's own package, so the system screen opens on this app's
        // entry.
        assertEquals("package:com.prilavio.acr", sent.intent.getDataString());
        // The request code the main screen uses for this request, as the test expects it.
        assertEquals(10021, sent.requestCode);
        assertFalse(tip.isShowing());
        // the floating hint over the system screen
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_perimison_tip).isShown());
    }

    @Test
    public void grantedAsksNothingAndSettingsAsksWhenNot() {
        ShadowSettings.setCanDrawOverlays(true);
        AppStartTest.launch();
        // With the permission granted, the start shows no tip at all.
        assertNull(tip());

        ShadowSettings.setCanDrawOverlays(false);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings row opens a popup window; the option inside it is what leads to the tip.
        settings.findViewById(R.id.setting_record_tip_ll).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popuwindow_layout_nd).performClick();
        // 300 ms of main-looper time lets the delayed display of the tip run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(tip() != null);
    }
}
