/*
 * Drives a new install through the app as a user would, all under Robolectric. The splash screen
 * stores a country found from the SIM or else the locale, and the permission screen ticks three
 * steps as each grant arrives. The guide pager then gives way to the main screen, which opens its
 * tips dialog on the first start only. Every screen is reached through follow, which takes the
 * next intent the shadow application recorded and builds that activity. Each started intent must
 * therefore be taken in order, or a later follow checks the wrong one. The country test changes
 * the JVM-wide default locale and restores it in a finally block.
 */
package com.prilavio.acr;

import static com.prilavio.acr.MainListsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.prilavio.acr.activitys.GuideTipsActivity;
import com.prilavio.acr.activitys.MainActivity;
import com.prilavio.acr.activitys.PermissionActivity;
import com.prilavio.acr.activitys.StartActivityTest;
import com.prilavio.acr.activitys.TipsDialogActivity;
import com.prilavio.acr.activitys.XiaoMiTipsActivity;
import com.prilavio.acr.utis.EZSingletonHelper;
import com.prilavio.acr.utis.SharedPreferencesConfig;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** A new user's first run: splash, permissions, guide, then the main screen and its tips. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * The runtime permissions behind the first button; granting them all before the tap makes the
     * request come back granted, so the first tick shows.
     */
    private static final String[] STEP_ONE = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE};
    /**
     * A flattened component name of the package and the NLService class. Once it is written into
     * the secure listener setting and the permission screen resumes, the third tick shows.
     */
    private static final String LISTENER = "com.prilavio.acr/com.prilavio.acr.services.NLService";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's address book, empty. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Echoes the projection the caller asked for, or a lone _id column when it passes
            // null, so every contacts query gets zero rows with the expected columns.
            return new MatrixCursor(p != null ? p : new String[]{"_id"});
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Starts the activity the app just asked for, checking which it is. */
    private <T extends Activity> ActivityController<T> follow(Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call takes
        // one start; if nothing was started it returns null and the next line throws.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup runs the activity through create, start and resume so its views exist before the
        // caller clicks; passing the recorded intent keeps its extras.
        return Robolectric.buildActivity(type, next).setup();
    }

    private String storedCountry() {
        // The splash screen fills this in after it starts, so tests poll it through waitFor rather
        // than reading it once.
        return EZSingletonHelper.getCurrentCode(app).getCountry_name();
    }

    private void setSimCountry(String iso) {
        // Has to run before the splash screen starts, or the screen reads no SIM country and falls
        // back to the locale.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso(iso);
    }

    @Test
    public void splashPermissionsAndGuideLeadToTheMainScreenAndItsTipsOnce() {
        // With SIM code "gb" the stored entry must be United Kingdom with code 44 and ISO GB/GBR,
        // checked below.
        setSimCountry("gb");
        Activity start = AppStartTest.launch();
        assertEquals(StartActivityTest.class, start.getClass());
        waitFor(() -> "United Kingdom".equals(storedCountry()));
        assertEquals("44", EZSingletonHelper.getCurrentCode(app).getCountry_code());
        assertEquals("GB/GBR", EZSingletonHelper.getCurrentCode(app).getIso_code());

        start.findViewById(R.id.start_start).performClick();
        ActivityController<PermissionActivity> controller = follow(PermissionActivity.class);
        PermissionActivity permission = controller.get();
        View next = permission.findViewById(R.id.bt_nextbule);
        // Before any grant, none of the three ticks is shown.
        for (int tick : new int[]{R.id.iv_gou1, R.id.iv_gou2, R.id.iv_gou3}) {
            assertEquals(View.GONE, permission.findViewById(tick).getVisibility());
        }
        // the user allows each step in the system's dialog
        shadowOf(app).grantPermissions(STEP_ONE);
        permission.findViewById(R.id.bt1).performClick();
        waitFor(() -> permission.findViewById(R.id.iv_gou1).getVisibility() == View.VISIBLE);
        // The empty Contacts provider is registered before the second grant, so contact queries
        // made after it get an empty cursor from a known authority.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        permission.findViewById(R.id.bt2).performClick();
        waitFor(() -> permission.findViewById(R.id.iv_gou2).getVisibility() == View.VISIBLE);
        // With two of the three ticks shown, the next button stays hidden.
        assertEquals(View.GONE, next.getVisibility());

        permission.findViewById(R.id.bt3).performClick();
        // The third button first opens the notification-listener settings; taking that intent here
        // leaves the delayed XiaoMiTipsActivity start for follow.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Moves the main looper's clock on 600 ms so the delayed tips start is posted before
        // follow looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        follow(XiaoMiTipsActivity.class);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", LISTENER);
        // Pause and resume make the permission screen read the listener setting again, which now
        // names the app's service.
        controller.pause().resume();
        assertEquals(View.VISIBLE, permission.findViewById(R.id.iv_gou3).getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();

        GuideTipsActivity guide = follow(GuideTipsActivity.class).get();
        ViewPager pages = guide.findViewById(R.id.landingMallViewpager);
        assertEquals(2, pages.getAdapter().getCount());
        // A close-system-dialogs broadcast with reason "homekey"; once the looper idles, the
        // guide's isGuide field has been set to false.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse((Boolean) ReflectionHelpers.getField(guide, "isGuide"));
        // On page 0 the button moves to page 1; on the last page the same button finishes the
        // guide.
        guide.findViewById(R.id.guide_tips_button).performClick();
        assertEquals(1, pages.getCurrentItem());
        guide.findViewById(R.id.guide_tips_button).performClick();
        assertTrue(guide.isFinishing());

        MainActivity main = follow(MainActivity.class).get();
        assertFalse(main.isFinishing());
        // Passing the guide has cleared the show-guide flag, and this first main start opens
        // TipsDialogActivity.
        assertFalse(SharedPreferencesConfig.isShowGuide(app));
        follow(TipsDialogActivity.class);
        // the next start of the main screen opens no tips
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void countryComesFromTheSimElseTheLocaleAndIsNeverOverwritten() {
        // Locale.setDefault is JVM-wide, so the old default is kept and restored in finally, or
        // later tests would run in French.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            // No SIM country is set, so the country comes from the FRANCE locale: France, 33.
            Robolectric.buildActivity(StartActivityTest.class).setup();
            waitFor(() -> "France".equals(storedCountry()));
            assertEquals("33", EZSingletonHelper.getCurrentCode(app).getCountry_code());

            setSimCountry("gb");
            StartActivityTest again = Robolectric.buildActivity(StartActivityTest.class).setup().get();
            // The stored name stays France and gives nothing to wait on, so a non-null
            // allCountryCode field marks the end of the screen's lookup.
            waitFor(() -> ReflectionHelpers.getField(again, "allCountryCode") != null);
            assertEquals("France", storedCountry());

            // Clearing the "sharekey" preferences drops the stored country; an unknown SIM code
            // "zz" then stores an empty name instead of France from the locale.
            app.getSharedPreferences("sharekey", 0).edit().clear().commit();
            setSimCountry("zz");
            StartActivityTest unknown = Robolectric.buildActivity(StartActivityTest.class).setup().get();
            waitFor(() -> ReflectionHelpers.getField(unknown, "allCountryCode") != null);
            assertEquals("", storedCountry());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void grantedPermissionsAndTheGuidesBackAndSkipAllLeadToTheMainScreen() {
        // Every step is granted before the permission screen exists.
        shadowOf(app).grantPermissions(STEP_ONE);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", LISTENER);
        Intent fromSplash = new Intent(app, PermissionActivity.class).putExtra("isfirst", true);
        // Opened as from the splash screen (isfirst) with all steps already granted, create alone
        // finishes the screen and starts MainActivity.
        assertTrue(Robolectric.buildActivity(PermissionActivity.class, fromSplash).create().get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        GuideTipsActivity guide = Robolectric.buildActivity(GuideTipsActivity.class).setup().get();
        // Back on the guide is consumed (true), finishes it, starts the next screen with is_first
        // set and clears the show-guide flag.
        assertTrue(guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(guide.isFinishing());
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("is_first", false));
        assertFalse(SharedPreferencesConfig.isShowGuide(app));

        guide = Robolectric.buildActivity(GuideTipsActivity.class).setup().get();
        // Skip also finishes the guide and starts MainActivity, this time with extra "C" true, and
        // stores "1.0" as the old current version.
        guide.findViewById(R.id.guide_tips_skip).performClick();
        assertTrue(guide.isFinishing());
        Intent skipped = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), skipped.getComponent().getClassName());
        assertTrue(skipped.getBooleanExtra("C", false));
        assertEquals("1.0", SharedPreferencesConfig.GetOldCurrentVersion(app));
    }
}
