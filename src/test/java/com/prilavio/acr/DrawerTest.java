/*
 * Drives the main screen's navigation drawer under Robolectric and checks what each action leaves
 * behind. It covers the recording preference, the header switch and its label, the persistent
 * notification under id 970, the intents started by menu items, and the update dialogs and toast.
 * Menu items are fired through the NavigationView menu, and results are read from shadows rather
 * than from the screen. The update test points the static MainActivity.UPDATE_URL at an
 * UpdateServer and resets it in finally.
 */
package com.prilavio.acr;

import static com.prilavio.acr.MainListsTest.openMain;
import static com.prilavio.acr.MainListsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.prilavio.acr.activitys.AboutActivity;
import com.prilavio.acr.activitys.CloudSettingActivity;
import com.prilavio.acr.activitys.FAQActivity;
import com.prilavio.acr.activitys.MainActivity;
import com.prilavio.acr.activitys.RecordPenActivity;
import com.prilavio.acr.activitys.SettingsActivity;
import com.prilavio.acr.servers.UpdateServer;
import com.prilavio.acr.utis.AppPreferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer of the main screen: the recording switch, its items and the update check. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the body text of the notification under id 970, which the tests expect to match the
     * switch label; if none is posted the lookup is null and the call throws, failing the test.
     */
    private String persistentText() {
        Notification shown = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class))
                .getNotification(970);
        return shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Fires a drawer item, asserting the menu handled it, then advances the main looper 600 ms so
     * delayed work from the handler runs. The returned intent is removed from the started queue,
     * so each call sees only its own item's intent, or null if it started none.
     */
    private Intent select(MainActivity main, int item) {
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        assertTrue(menu.performIdentifierAction(item, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Turning recording off asks first: the preference stays on while the dialog is open and after
     * the negative button, and only the positive button clears it. Turning it on takes effect on
     * the click itself, with no dialog.
     */
    @Test
    public void recordingSwitchAsksBeforeOffAndThePersistentNotificationFollows() {
        MainActivity main = openMain();
        View header = ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0);
        SwitchCompat enable = header.findViewById(R.id.switch_enable);
        TextView state = header.findViewById(R.id.tv_switch);
        assertTrue(enable.isChecked());
        assertEquals("Enabled", state.getText().toString());

        enable.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppPreferences.isRecordingEnabled(app));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> enable.isChecked());
        assertTrue(AppPreferences.isRecordingEnabled(app));

        enable.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !AppPreferences.isRecordingEnabled(app));
        assertFalse(enable.isChecked());
        assertEquals("Disabled", state.getText().toString());
        assertEquals("Disabled", persistentText());

        enable.performClick();
        assertTrue(AppPreferences.isRecordingEnabled(app));
        assertEquals("Enabled", state.getText().toString());
        assertEquals("Enabled", persistentText());
    }

    /**
     * With the preference off before launch, an offer dialog appears at start; its action enables
     * recording, closes the dialog and updates the switch and the notification.
     */
    @Test
    public void recordingOffAtStartOffersToTurnItOn() {
        AppPreferences.setRecordingEnabled(false);
        MainActivity main = openMain();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Enable recording", ((TextView) offer.findViewById(R.id.dialog_tip_title)).getText().toString());
        offer.findViewById(R.id.dialog_tip_click).performClick();
        assertTrue(AppPreferences.isRecordingEnabled(app));
        assertFalse(offer.isShowing());
        View header = ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertTrue(((SwitchCompat) header.findViewById(R.id.switch_enable)).isChecked());
        assertEquals("Enabled", persistentText());
    }

    @Test
    public void itemsOpenTheirScreensAndSendRateShareAndFeedback() {
        MainActivity main = openMain();
        // Items are checked in sequence, each select consuming one intent; nav_localrec comes last
        // because it also finishes the main screen.
        assertEquals(AboutActivity.class.getName(), select(main, R.id.nav_about).getComponent().getClassName());
        assertEquals(FAQActivity.class.getName(), select(main, R.id.nav_faq).getComponent().getClassName());
        Intent settings = select(main, R.id.nav_setting);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.hasExtra("write_external"));
        assertEquals(CloudSettingActivity.class.getName(),
                select(main, R.id.nav_cloud_backup).getComponent().getClassName());
        Intent rate = select(main, R.id.nav_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.prilavio.acr", rate.getDataString());
        Intent share = select(main, R.id.nav_share);
        // The started intent wraps the ACTION_SEND in EXTRA_INTENT, as a chooser does, so the
        // action and subject are read from the inner intent.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Get Call Recorder", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent feedback = select(main, R.id.nav_feedback);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:feedback@mail.example", feedback.getDataString());
        assertEquals(RecordPenActivity.class.getName(), select(main, R.id.nav_localrec).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * 1.2 is published so the start-up check offers an update, then 1.0 so the manual check finds
     * none; which of them counts as newer is decided by the code under test.
     */
    @Test
    public void startAndCheckForUpdateAskTheUpdateServerBothWays() throws Exception {
        UpdateServer server = new UpdateServer();
        try {
            server.publish("com.prilavio.acr", "1.2", "https://example.org/acr-1.2.apk");
            MainActivity.UPDATE_URL = server.url();
            MainActivity main = openMain();
            // the automatic check at start: the dialog 10 s after the answer
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog auto = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("New version available", ((TextView) auto.findViewById(R.id.alertTitle)).getText().toString());
            // A positive update_time in the sharekey preferences shows the automatic check was
            // recorded.
            assertTrue(app.getSharedPreferences("sharekey", 0).getLong("update_time", 0) > 0);
            auto.dismiss();

            View spinner = main.findViewById(R.id.progress_search);
            Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
            menu.performIdentifierAction(R.id.nav_update, 0);
            // The spinner is already visible right after the tap and turns GONE once the answer is
            // handled, so the dialog is read only after that.
            assertEquals(View.VISIBLE, spinner.getVisibility());
            waitFor(() -> spinner.getVisibility() == View.GONE);
            Dialog manual = ShadowDialog.getLatestDialog();
            // A different dialog object shows the manual check built its own dialog instead of
            // reshowing the dismissed one.
            assertNotSame(auto, manual);
            assertTrue(manual.isShowing());
            manual.dismiss();

            server.publish("com.prilavio.acr", "1.0", "https://example.org/acr-1.0.apk");
            menu.performIdentifierAction(R.id.nav_update, 0);
            waitFor(() -> spinner.getVisibility() == View.GONE);
            assertEquals("You already have the latest version", ShadowToast.getTextOfLatestToast());
            // The latest dialog is still the dismissed manual one, so its not showing means no new
            // dialog opened.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.stop();
            // The field is static and would keep the stopped server's address for later tests, so
            // it is reset even when an assertion failed.
            MainActivity.UPDATE_URL = "http://update.example/gonglue_xilie/ping.php";
        }
    }
}
