/*
 * Takes the Cloud backup screen through Google Drive sign-in, refused consent, sign-out and its
 * two switches, with the DriveStatic hosts pointed at servers started for each test. logIn plays
 * the browser's part: it fetches the consent URL the dialog's WebView loaded, reads the redirect
 * target and hands it to the WebView client's onPageFinished, after which the app stores the
 * tokens and the account. await then polls for the outcome while idling the main looper.
 * DriveUploadTest reuses the static helpers in the same order: mainScreen, openCloudBackup, logIn,
 * await.
 */
package com.prilavio.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;
import android.widget.TextView;

import com.prilavio.acr.activitys.CloudSettingActivity;
import com.prilavio.acr.cloudstorage.googledrive.DriveStatic;
import com.prilavio.acr.cloudstorage.googledrive.driveutil.DrivePreferences;
import com.prilavio.acr.servers.DriveServer;
import com.prilavio.acr.servers.GoogleSignInServer;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.SharedPreferencesConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Cloud backup: sign in through the consent stand-in, sign out, the auto-upload and Wi-Fi-only rows. */
@RunWith(RobolectricTestRunner.class)
public class DriveSignInTest {
    /**
     * Fresh for each test; the tests steer signIn directly through its consent field and query it
     * with isLive.
     */
    GoogleSignInServer signIn;
    DriveServer drive;

    @Before
    public void servers() throws Exception {
        signIn = new GoogleSignInServer();
        drive = new DriveServer(signIn);
        // These hosts are static, so each test overwrites them with its own servers' urls before
        // any screen connects.
        DriveStatic.ACCOUNTS_HOST = signIn.url();
        DriveStatic.OAUTH2_HOST = signIn.url();
        DriveStatic.GOOGLEAPIS_HOST = drive.url();
    }

    @After
    public void stop() {
        signIn.stop();
        drive.stop();
    }

    /**
     * The guide preference is set before launch; callers expect the returned activity to hold the
     * navigation_view drawer.
     */
    static Activity mainScreen() {
        SharedPreferencesConfig.setShowGuide(RuntimeEnvironment.getApplication());
        return AppStartTest.launch();
    }

    /** The main screen's drawer item "Cloud backup". */
    static ActivityController<CloudSettingActivity> openCloudBackup(Activity main) {
        Application app = RuntimeEnvironment.getApplication();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_cloud_backup, 0);
        // Robolectric records startActivity without launching anything. The recorded intent is
        // therefore taken after 300 ms of looper time, and the activity is built from it and set
        // up, meaning created, started and resumed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return Robolectric.buildActivity(CloudSettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
    }

    /**
     * Checks up to 500 times with 20 ms sleeps, about 10 s, idling the main looper each round so
     * results posted from background threads are applied; fails with "timed out" if the condition
     * never holds.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Taps "Log in" and plays the browser: the consent page, its redirect, onPageFinished. */
    static void logIn(Activity screen) throws Exception {
        screen.findViewById(R.id.upload_login_click).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = (WebView) dialog.findViewById(R.id.dialog_drive_webview);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects are not followed because the 302's Location is the address a browser would
        // land on next, and that address is what the client must receive.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        shadowOf(web).getWebViewClient().onPageFinished(web, page.getHeaderField("Location"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * After sign-in the tokens, a 3600 expiry and the account email are stored, the email replaces
     * the hint text, and both switch rows become active.
     */
    @Test
    public void signInStoresTheTokensAndShowsTheAccount() throws Exception {
        CloudSettingActivity screen = openCloudBackup(mainScreen()).get();
        assertEquals("Log in", text(screen, R.id.upload_login_title));
        assertFalse(screen.findViewById(R.id.upload_auto_click).isClickable());

        logIn(screen);
        await(() -> "Log out".equals(text(screen, R.id.upload_login_title)));

        assertTrue(signIn.isLive(DrivePreferences.getAccessToken()));
        assertNotNull(DrivePreferences.getRefreshToken());
        assertEquals("3600", DrivePreferences.getExpiresIn());
        assertEquals("user@example.com", DrivePreferences.getGooleEmail());
        assertEquals("user@example.com", text(screen, R.id.upload_login_massage));
        assertTrue(screen.findViewById(R.id.upload_auto_click).isClickable());
        assertEquals(1.0f, screen.findViewById(R.id.upload_wifi_click).getAlpha(), 0);
    }

    @Test
    public void refusedConsentLeavesTheScreenLoggedOut() throws Exception {
        // With consent refused the dialog still closes, but nothing is stored and the rows stay
        // inactive at 0.4 opacity. There is no change to poll for, so a fixed 200 ms sleep and an
        // idle let the response arrive.
        signIn.consent = false;
        CloudSettingActivity screen = openCloudBackup(mainScreen()).get();
        logIn(screen);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(DrivePreferences.getAccessToken());
        assertEquals("Log in", text(screen, R.id.upload_login_title));
        assertFalse(screen.findViewById(R.id.upload_wifi_click).isClickable());
        assertEquals(0.4f, screen.findViewById(R.id.upload_auto_click).getAlpha(), 0.001);
    }

    /**
     * While logged in, the login row asks for confirmation; after the positive button the old
     * token is no longer live and all stored credentials are null.
     */
    @Test
    public void signOutRevokesAndClearsTheAccount() throws Exception {
        CloudSettingActivity screen = openCloudBackup(mainScreen()).get();
        logIn(screen);
        await(() -> DrivePreferences.getAccessToken() != null);
        String token = DrivePreferences.getAccessToken();

        screen.findViewById(R.id.upload_login_click).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "Log in".equals(text(screen, R.id.upload_login_title)));

        assertFalse(signIn.isLive(token));
        assertNull(DrivePreferences.getAccessToken());
        assertNull(DrivePreferences.getRefreshToken());
        assertNull(DrivePreferences.getGooleEmail());
        assertFalse(screen.findViewById(R.id.upload_auto_click).isClickable());
        // A new activity built without an intent also shows the logged-out texts, so the screen
        // takes its state from the stored preferences.
        CloudSettingActivity reopened = Robolectric.buildActivity(CloudSettingActivity.class).setup().get();
        assertEquals("Log in", text(reopened, R.id.upload_login_title));
        assertEquals("Log in to Google Drive to back up your recordings", text(reopened, R.id.upload_login_massage));
    }

    /**
     * The defaults are auto-upload off and Wi-Fi-only on; one click per row flips both, and a
     * newly built screen shows the flipped switches, so each click is written to AppPreferences.
     */
    @Test
    public void theSwitchesStoreTheirSettings() throws Exception {
        CloudSettingActivity screen = openCloudBackup(mainScreen()).get();
        logIn(screen);
        await(() -> screen.findViewById(R.id.upload_auto_click).isClickable());
        assertFalse(AppPreferences.isAutoSaveCloud());
        assertTrue(AppPreferences.isWifiAutoSaveCloud());

        screen.findViewById(R.id.upload_auto_click).performClick();
        screen.findViewById(R.id.upload_wifi_click).performClick();

        assertTrue(AppPreferences.isAutoSaveCloud());
        assertFalse(AppPreferences.isWifiAutoSaveCloud());
        assertTrue(((SwitchCompat) screen.findViewById(R.id.upload_auto_switch)).isChecked());
        CloudSettingActivity reopened = Robolectric.buildActivity(CloudSettingActivity.class).setup().get();
        assertTrue(((SwitchCompat) reopened.findViewById(R.id.upload_auto_switch)).isChecked());
        assertFalse(((SwitchCompat) reopened.findViewById(R.id.upload_wifi_switch)).isChecked());
    }
}
