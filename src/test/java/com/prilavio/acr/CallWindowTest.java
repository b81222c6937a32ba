/*
 * Drives the app's call receiver and its overlay with PHONE_STATE and outgoing-call broadcasts,
 * and checks the windows the window manager holds. Every broadcast is followed by runServices, so
 * the services the receiver requests run before any assertion. tearDown hangs up and closes a
 * window left showing. The overlay is read through the static Overlay.mOverlay, and windows()
 * keeps only overlay-type views, so activity windows do not count. Tests cover outgoing and
 * incoming calls, dragging and swiping, the caller-id setting, missed calls and a failed
 * recording.
 */
package com.prilavio.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prilavio.acr.activitys.MainActivity;
import com.prilavio.acr.activitys.SettingsActivity;
import com.prilavio.acr.services.MyService;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.view.Overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The caller window over other apps, from the call broadcasts to what it shows. */
@RunWith(RobolectricTestRunner.class)
public class CallWindowTest {

    static final String STRANGER = "+13125550188";

    /** Live services by class, as Android keeps them between starts until they stop themselves. */
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    /** The guard service the main screen starts; it registers the call receiver. */
    static void startGuard() {
        // Cleared so an earlier test's services are rebuilt, not reused.
        services.clear();
        Application app = RuntimeEnvironment.getApplication();
        // Lets the app draw over other apps in every test.
        ShadowSettings.setCanDrawOverlays(true);
        app.startService(new Intent(app, MyService.class));
        runServices();
    }

    /** Runs the services the app asked for, then idles the main looper. */
    @SuppressWarnings("unchecked")
    static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type;
            try {
                type = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ServiceController<? extends Service> running = services.get(type);
            // A service that stopped itself is destroyed and replaced, so its next start runs
            // onCreate again, as on a device.
            if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
                if (running != null) {
                    running.destroy();
                }
                running = Robolectric.buildService(type, next).create();
                services.put(type, running);
            }
            // Start id is always 1 here, unlike the counter in CallSystem.
            running.withIntent(next).startCommand(0, 1);
            // Idles after each start, so work that service posted runs before the next queued
            // start is taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A PHONE_STATE broadcast from the system; null number: none given (usual on Android 9+). */
    static void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        runServices();
    }

    static void outgoing(String number) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        runServices();
        // An outgoing call is the new-outgoing-call broadcast and then an off-hook with no number.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
    }

    /** The windows shown over other apps. */
    static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // Only overlay-type windows count; Robolectric also tracks activity windows.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                windows.add(view);
            }
        }
        return windows;
    }

    static TextView text(int id) {
        // Needs a window showing; Overlay.mOverlay is null otherwise.
        return (TextView) Overlay.mOverlay.findViewById(id);
    }

    /** Ends the call and closes a window left showing (the call receiver's state is static). */
    static void hangUp() {
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Closes through the window's own close icon, the same path a tap takes.
        if (Overlay.mOverlay != null) {
            Overlay.mOverlay.findViewById(R.id.iv_close).performClick();
        }
    }

    @Before
    public void setUp() {
        startGuard();
    }

    @After
    public void tearDown() {
        hangUp();
    }

    @Test
    public void outgoingCallShowsTheWindowAndHangUpHidesIt() {
        // During an outgoing call the window shows rl_rec_success and hides ll_set. The idle state
        // then removes it and clears mOverlay.
        outgoing(STRANGER);
        assertEquals(1, windows().size());
        assertEquals(STRANGER, text(R.id.tv_number).getText().toString());
        assertEquals(View.VISIBLE, Overlay.mOverlay.findViewById(R.id.rl_rec_success).getVisibility());
        assertEquals(View.GONE, Overlay.mOverlay.findViewById(R.id.ll_set).getVisibility());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(Overlay.mOverlay);
        assertTrue(windows().isEmpty());
    }

    @Test
    public void ringingShowsTheWindowAnsweringHidesItAndTheEndedCallOffersTheRecordings() {
        // With recording off, the window after the call shows ll_set. Its fl_btn closes the window
        // and opens MainActivity with the drawer open.
        AppPreferences.setRecordingEnabled(false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, STRANGER);
        assertEquals(1, windows().size());
        assertEquals(STRANGER, text(R.id.tv_number).getText().toString());
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, STRANGER);
        assertTrue(windows().isEmpty());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, STRANGER);
        assertEquals(1, windows().size());
        View settingsRow = Overlay.mOverlay.findViewById(R.id.ll_set);
        assertEquals(View.VISIBLE, settingsRow.getVisibility());

        Overlay.mOverlay.findViewById(R.id.fl_btn).performClick();
        assertTrue(windows().isEmpty());
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Set before MainActivity is built, as in finishedGuideLeadsToTheMainScreen.
        SharedPreferencesConfig.setShowGuide(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // Runs pending main-thread work before the drawer is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void theWindowDragsVerticallyAndASwipeOrTheCloseIconRemovesIt() {
        outgoing(STRANGER);
        View window = Overlay.mOverlay;
        // A mostly vertical drag moves the window by the finger's change in y: 120 − 40 = 80. The
        // x change of 2 does not move it.
        touch(window, MotionEvent.ACTION_DOWN, 100, 40);
        touch(window, MotionEvent.ACTION_MOVE, 102, 120);
        touch(window, MotionEvent.ACTION_UP, 102, 120);
        assertEquals(80, ((WindowManager.LayoutParams) window.getLayoutParams()).y);
        // A 60 px horizontal swipe keeps the window; the 160 px swipe below removes it.
        touch(window, MotionEvent.ACTION_DOWN, 100, 40);
        touch(window, MotionEvent.ACTION_MOVE, 160, 42);
        touch(window, MotionEvent.ACTION_UP, 160, 42);
        assertEquals(1, windows().size());
        // A tap after that swipe moves and removes nothing.
        touch(window, MotionEvent.ACTION_DOWN, 300, 40);
        touch(window, MotionEvent.ACTION_UP, 300, 40);
        assertEquals(1, windows().size());
        touch(window, MotionEvent.ACTION_DOWN, 100, 40);
        touch(window, MotionEvent.ACTION_MOVE, 260, 42);
        touch(window, MotionEvent.ACTION_UP, 260, 42);
        assertTrue(windows().isEmpty());
        // Ends the call, so the next outgoing call opens a fresh window.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        outgoing(STRANGER);
        Overlay.mOverlay.findViewById(R.id.iv_close).performClick();
        assertTrue(windows().isEmpty());
    }

    private static void touch(View view, int action, float x, float y) {
        // Builds DOWN, MOVE or UP at the given point. obtain takes the event from a pool, so it is
        // recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theCallerIdSwitchInSettingsTurnsTheWindowOff() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The first tap turns caller id off, so ringing shows nothing. The second tap turns it
        // back on and leaves the setting as found.
        settings.findViewById(R.id.setting_flow).performClick();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, STRANGER);
        assertTrue(windows().isEmpty());
        // Ends the ringing, so the next ring is a new call.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, STRANGER);
        settings.findViewById(R.id.setting_flow).performClick();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, STRANGER);
        assertEquals(1, windows().size());
    }

    @Test
    public void aMissedCallShowsTheMissedCallRow() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, STRANGER);
        // Ringing that ends with no off-hook is a missed call: ll_miss_call shows and rl_rec_fail
        // stays hidden.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, STRANGER);
        assertEquals(1, windows().size());
        assertEquals(View.VISIBLE, Overlay.mOverlay.findViewById(R.id.ll_miss_call).getVisibility());
        assertEquals(View.GONE, Overlay.mOverlay.findViewById(R.id.rl_rec_fail).getVisibility());
        assertEquals(STRANGER, text(R.id.tv_number).getText().toString());
        // The next call's window replaces it.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, STRANGER);
        assertEquals(1, windows().size());
        assertEquals(View.GONE, Overlay.mOverlay.findViewById(R.id.ll_miss_call).getVisibility());
    }

    @Test
    public void aFailedRecordingShowsTheFailedRow() {
        outgoing(STRANGER);
        assertEquals(View.GONE, text(R.id.tv_rec_fail).getVisibility());
        // com.rec.fail is a plain broadcast handled on the main looper; afterwards the open window
        // shows rl_rec_fail and tv_rec_fail.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.rec.fail"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, Overlay.mOverlay.findViewById(R.id.rl_rec_fail).getVisibility());
        assertEquals(View.VISIBLE, text(R.id.tv_rec_fail).getVisibility());
    }
}
