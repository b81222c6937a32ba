/*
 * Checks MyService, the guard the main screen starts. Started, it runs in the foreground with
 * notification 970 reading "Enabled". Its receivers turn a ring followed by idle into a
 * PhoneSceneService start and a screen-off into a one-pixel LiveActivity. The CallSystem fixture
 * starts services, settles the looper and sends the call broadcasts the tests rely on.
 */
package com.prilavio.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import com.prilavio.acr.activitys.LiveActivity;
import com.prilavio.acr.services.DaemonService;
import com.prilavio.acr.services.MyService;
import com.prilavio.acr.services.PhoneSceneService;
import com.prilavio.acr.utis.SharedPreferencesConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the guard service MyService, its notification and the receivers it registers. */
@RunWith(RobolectricTestRunner.class)
public class GuardServiceTest {

    @Test
    public void mainScreenStartsTheGuardWhoseReceiverTurnsACallIntoAScene() {
        CallSystem sys = new CallSystem();
        // Marks the guide as seen so the launch reaches the main screen, which starts the guard.
        SharedPreferencesConfig.setShowGuide(sys.app);
        AppStartTest.launch();
        sys.settle();
        // The first recorded MyService start is fed back into sys.start so the service is created
        // and started for real.
        Intent guard = sys.starts(MyService.class).get(0);
        MyService service = sys.start(guard);
        assertEquals(970, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Enabled", CallSystem.text(sys.notification(970)));

        // The call broadcasts now reach the app.
        sys.ring("5550100");
        sys.idle("5550100");
        // A ring and then idle for the same number give a PhoneSceneService start whose scene
        // extra is 1.
        assertEquals(1, sys.starts(PhoneSceneService.class).get(0).getIntExtra("telephonering_sence", 0));
    }

    @Test
    public void screenOffShowsTheOnePixelScreenUntilScreenOnOrATouch() {
        CallSystem sys = new CallSystem();
        sys.start(new Intent(sys.app, MyService.class));
        // Two rounds: the first is ended by a screen-on broadcast, the second by a touch; each
        // screen-off opens a new LiveActivity.
        for (boolean touch : new boolean[]{false, true}) {
            sys.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            sys.settle();
            Intent live = shadowOf(sys.app).getNextStartedActivity();
            assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
            LiveActivity activity = Robolectric.buildActivity(LiveActivity.class, live).setup().get();
            // The window is one pixel wide.
            assertEquals(1, activity.getWindow().getAttributes().width);
            if (touch) {
                // A single down event at the origin is enough to finish the screen.
                activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            } else {
                sys.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
                sys.settle();
            }
            assertTrue(activity.isFinishing());
        }
    }

    /** DaemonService stands in for MyService's start on API 20 and below. */
    @Test
    public void daemonServiceBringsUpTheGuard() {
        CallSystem sys = new CallSystem();
        sys.start(new Intent(sys.app, DaemonService.class));
        sys.settle();
        // Starting DaemonService leads to exactly one MyService start.
        assertEquals(1, sys.starts(MyService.class).size());
    }
}
