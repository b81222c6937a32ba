/*
 * Tests the record ball in the caller window, which starts and stops a recording by hand during a
 * call. setUp installs an AMR encoder and a fixed media duration so that recordings can be encoded
 * and stored. It also sets record mode 1, so nothing is recorded except through the ball. Helpers
 * wait for the ball, read the start/stop icon's resource, advance the main looper to a given
 * uptime and count stored recordings for a number. Services are run with
 * CallWindowTest.runServices after each tap, so that the start and stop intents take effect.
 */
package com.prilavio.acr;

import static com.prilavio.acr.CallWindowTest.outgoing;
import static com.prilavio.acr.CallWindowTest.phoneState;
import static com.prilavio.acr.CallWindowTest.runServices;
import static com.prilavio.acr.CallWindowTest.text;
import static com.prilavio.acr.NumberLookupTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.javabean.RecordCall;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.view.Overlay;
import com.prilavio.acr.view.RecordBallView;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

/** The record ball inside the caller window: manual recording during a call. */
@RunWith(RobolectricTestRunner.class)
public class RecordBallTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Without the microphone permission the recording service could not record at all.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The phone's AMR encoder: about a tenth of the PCM it is fed.
        ShadowMediaCodec.addEncoder("audio/3gpp", new ShadowMediaCodec.CodecConfig(4096, 4096,
                (in, out) -> {
                    // Writes one output byte for every ten input bytes and marks all input as
                    // consumed; a full 4096-byte buffer yields 409 bytes.
                    out.put(new byte[in.remaining() / 10]);
                    in.position(in.limit());
                }));
        // What the phone's player reports for a recording: 1.5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // Record selected calls only, and not unknown numbers: calls are not recorded by themselves.
        AppPreferences.setRecordMode(1);
        CallWindowTest.startGuard();
    }

    @After
    public void tearDown() {
        CallWindowTest.hangUp();
        // Null restores the default zone, since one test changes it for the whole JVM.
        TimeZone.setDefault(null);
    }

    static RecordBallView ball() throws Exception {
        // The ball fades in after the call starts, so its visibility is awaited before any tap.
        waitFor(() -> Overlay.mOverlay.findViewById(R.id.iv_rec_fail).getVisibility() == View.VISIBLE);
        return (RecordBallView) Overlay.mOverlay.findViewById(R.id.iv_rec_fail);
    }

    static int icon() {
        ImageView icon = (ImageView) Overlay.mOverlay.findViewById(R.id.record_ball_start_stop);
        // The drawable's source resource id, compared against R.drawable.pause_white and
        // play_white.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /** Lets the main looper run until that uptime (the ball's fade-in alone takes 1.6 s). */
    static void idleUntil(long uptime) {
        // A target uptime that has already passed gives a duration of 0, not a negative one. For
        // example, a target of tapped + 1900 with uptime at tapped + 100 idles 1800 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, uptime - SystemClock.uptimeMillis())));
    }

    static int recordings(String number) {
        int count = 0;
        List<RecordCall> all = RecordCallDb.get().getRecordAll();
        // A null list from the database counts as zero recordings.
        for (int i = 0; all != null && i < all.size(); i++) {
            count += number.equals(all.get(i).getNumber()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void tapsStartStopAndRestartTheRecording() throws Exception {
        // A zone half an hour off the hour: the timer shows a length, not a clock time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        String number = "+13125550111";
        // A start delay for outgoing calls; the timer starts only after it has run out.
        AppPreferences.setOutDelayEnabled(2);
        outgoing(number);
        RecordBallView ball = ball();

        long tapped = SystemClock.uptimeMillis();
        ball.performClick();
        // The icon turns to pause at once on the tap, before the service has started.
        assertEquals(R.drawable.pause_white, icon());
        runServices();
        idleUntil(tapped + 1900);
        // At 1.9 s after the tap the timer still reads zero, because the delay has not run out
        // yet; by 4.1 s it reads 00:03.
        assertEquals("00:00", text(R.id.record_ball_start_time).getText().toString());
        idleUntil(tapped + 4100);
        assertEquals("00:03", text(R.id.record_ball_start_time).getText().toString());
        // Real time lets the recording threads write audio before the stop arrives.
        Thread.sleep(500);

        ball.performClick();
        assertEquals(R.drawable.play_white, icon());
        // Stopping resets both the icon and the timer straight away.
        assertEquals("00:00", text(R.id.record_ball_start_time).getText().toString());
        runServices();
        // The stopped recording is stored as the first for this number.
        waitFor(() -> recordings(number) == 1);

        ball.performClick();
        assertEquals(R.drawable.pause_white, icon());
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        // Hanging up ends the second manual recording, which is stored as the second one.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        waitFor(() -> recordings(number) == 2);

        // The pause was this call's: a later missed call gets its window.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, number);
        assertEquals(View.VISIBLE, Overlay.mOverlay.findViewById(R.id.ll_miss_call).getVisibility());
    }

    /** A stop tapped while the start delay runs also stops the timer that was to start after it. */
    @Test
    public void aStopWithinTheStartDelayKeepsTheTimeAtZero() throws Exception {
        // The same 2-unit start delay as above; the stop below lands inside it.
        AppPreferences.setOutDelayEnabled(2);
        outgoing("+13125550155");
        RecordBallView ball = ball();
        ball.performClick();
        // One second into the delay, the recording is stopped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ball.performClick();
        // Three more seconds pass the point where the timer would have started, yet it must still
        // read zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:00", text(R.id.record_ball_start_time).getText().toString());
    }

    @Test
    public void onAndroid9TheBallRecordsTheNumberTheNotificationListenerStored() throws Exception {
        // A ringing call with no number shows the placeholder text until a number arrives.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
        assertEquals("Unknow", text(R.id.tv_number).getText().toString());
        // The number is stored the way the notification listener stores it; within a second the
        // window shows it as the name.
        SharedPreferencesConfig.setCallerNumber(RuntimeEnvironment.getApplication(), "+1 312-555-0122");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("+1 312-555-0122", text(R.id.tv_name).getText().toString());

        ball().performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The start intent carries the stored number in its "telphone" extra and phonestatus 1.
        assertEquals("+1 312-555-0122", start.getStringExtra("telphone"));
        assertEquals(1, start.getIntExtra("phonestatus", -1));
    }

    @Test
    public void theBallShowsOnlyWhenRecordingIsOnAndTheWindowMayDrawIt() throws Exception {
        // Android 9+: shown even for a call that is recorded by itself.
        AppPreferences.setRecordMode(0);
        outgoing("+13125550144");
        ball();
        Thread.sleep(500);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // The automatic recording is stored when the call ends.
        waitFor(() -> recordings("+13125550144") == 1);

        AppPreferences.setRecordMode(1);
        // Back in mode 1, but the window may not draw over other apps, so the ball is hidden.
        ShadowSettings.setCanDrawOverlays(false);
        outgoing("+13125550133");
        waitFor(() -> Overlay.mOverlay.findViewById(R.id.iv_rec_fail).getVisibility() == View.GONE);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        ShadowSettings.setCanDrawOverlays(true);
        // With recording switched off, both the ball and its container are gone as soon as the
        // call starts, with no wait.
        AppPreferences.setRecordingEnabled(false);
        outgoing("+13125550133");
        assertEquals(View.GONE, Overlay.mOverlay.findViewById(R.id.rl_rec_fail).getVisibility());
        assertEquals(View.GONE, Overlay.mOverlay.findViewById(R.id.iv_rec_fail).getVisibility());
    }
}
