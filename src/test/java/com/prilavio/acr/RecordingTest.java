/*
 * Follows a call from the phone-state events into RecordCallService: the delay before recording,
 * the speaker, the saved file and row, and what is shown after the call. CallSystem plays ring,
 * off-hook and idle events and answered calls; AppPreferences set up each scenario beforehand.
 * Outcomes are read from the files directory, RecordCallDb, the posted notifications and the
 * broadcasts collected in heard. The receiver is registered in guard before any call, so no
 * broadcast from a test's call is missed.
 */
package com.prilavio.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.prilavio.acr.activitys.RecordSuccessActivity;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.javabean.RecordCall;
import com.prilavio.acr.receivers.LocalBroadcastActions;
import com.prilavio.acr.services.MyService;
import com.prilavio.acr.services.RecordCallService;
import com.prilavio.acr.utis.AppPreferences;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4 and 5: RecordCallService records the call, saves it and does what the settings ask after it. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * The simulated telephony, contacts and app context that all tests here run against.
     */
    private CallSystem sys;
    /** Broadcasts received: local ones and "com.rec.fail". */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void guard() {
        sys = new CallSystem();
        sys.start(new Intent(sys.app, MyService.class));
        // One receiver collects both the local recording broadcasts and the app-wide failure
        // broadcast into heard.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter(LocalBroadcastActions.NEW_RECORDING_BROADCAST);
        filter.addAction(LocalBroadcastActions.RECORDING_UPDATE_BROADCAST);
        LocalBroadcastManager.getInstance(sys.app).registerReceiver(receiver, filter);
        sys.app.registerReceiver(receiver, new IntentFilter("com.rec.fail"));
    }

    private static boolean recorded(String number) {
        // Matches files named with the number and an underscore, the prefix the recorder gives its
        // files.
        return AppPreferences.getFilesDirectory().list((dir, name) -> name.startsWith(number + "_")).length > 0;
    }

    @Test
    public void answeredCallIsRecordedAndSaved() throws Exception {
        CallSystem.contacts.put("5550141", "Alice");
        File file = sys.answeredCall("5550141", 32000);
        assertEquals("CallRecording", file.getParentFile().getName());
        // Eight digits, an underscore and six digits follow the number, then the .3gp extension.
        assertTrue(file.getName().matches("5550141_\\d{8}_\\d{6}.*\\.3gp"));

        Intent card = sys.awaitActivity(RecordSuccessActivity.class);
        RecordCall row = RecordCallDb.get().getRecordByNum("5550141");
        assertEquals(file.getAbsolutePath(), row.getFilepath());
        // The card is started with the same row it was built from, passed as a serializable extra.
        assertEquals(((RecordCall) card.getSerializableExtra("record_call")).getFilepath(), row.getFilepath());
        assertEquals("Alice", row.getName());
        assertEquals(110, row.getPhonestatus());
        assertEquals(2000, row.getTimespan());
        assertEquals(file.length(), row.getFilesize());
        // Above 1024 bytes, so this recording is kept rather than removed as too short.
        assertTrue(row.getFilesize() > 1024);
        assertEquals("#!AMR\n", new String(Arrays.copyOf(Files.readAllBytes(file.toPath()), 6), "US-ASCII"));
        sys.await(() -> heard.contains(LocalBroadcastActions.NEW_RECORDING_BROADCAST));
        // The service's own notification, looked up by its id, reads "Enabled" once recording has
        // ended.
        assertEquals("Enabled", CallSystem.text(sys.notification(970)));
    }

    @Test
    public void delaySpeakerAndRecordingNotification() {
        AppPreferences.setInDelayEnabled(2);
        AppPreferences.setLoudEnabled(true);
        AudioManager audio = (AudioManager) sys.app.getSystemService(Context.AUDIO_SERVICE);
        sys.ring("5550142");
        sys.offHook("5550142");
        // The wait ensures the service has been started once before the delay is timed.
        sys.await(() -> sys.starts(RecordCallService.class).size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(recorded("5550142"));
        assertFalse(audio.isSpeakerphoneOn());
        // The 100 ms step crosses the 2000 ms mark: a delay setting of 2 starts recording and
        // turns the speaker on together.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(recorded("5550142"));
        assertTrue(audio.isSpeakerphoneOn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(CallSystem.text(sys.notification(970)).startsWith("Recording."));
        sys.awaitMicrophone();
        sys.idle("5550142");
        // Ending the call also turns the speaker back off.
        assertFalse(audio.isSpeakerphoneOn());

        // An outgoing call takes the outgoing delay, 0 here.
        sys.dial("5550143");
        sys.offHook(null);
        sys.awaitRecording("5550143");
        sys.awaitMicrophone();
        sys.idle(null);
    }

    @Test
    public void afterCallNotificationOrNothing() {
        // A tip setting of 1 posts a notification after the call.
        AppPreferences.setRecordedTip(1);
        sys.answeredCall("5550144", 32000);
        sys.await(() -> heard.contains(LocalBroadcastActions.NEW_RECORDING_BROADCAST));
        Notification notice = sys.notification(65261);
        assertEquals("New call recording", notice.extras.getString(Notification.EXTRA_TITLE));

        AppPreferences.setRecordedTip(-1);
        heard.clear();
        ((NotificationManager) sys.app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(65261);
        sys.answeredCall("5550145", 32000);
        sys.await(() -> heard.contains(LocalBroadcastActions.NEW_RECORDING_BROADCAST));
        assertNotNull(RecordCallDb.get().getRecordByNum("5550145"));
        assertNull(sys.notification(65261));
        Intent started;
        // Drains every activity started so far; with either setting the card must never open.
        while ((started = shadowOf(sys.app).getNextStartedActivity()) != null) {
            assertFalse(started.getComponent().getClassName().equals(RecordSuccessActivity.class.getName()));
        }
    }

    @Test
    public void recordingOf1024BytesOrLessIsDeleted() {
        File file = sys.answeredCall("5550146", 1600);
        // The file is created, then removed once the too-short recording is saved, together with
        // its row.
        sys.await(() -> !file.exists());
        assertNull(RecordCallDb.get().getRecordByNum("5550146"));
    }

    /** Robolectric's microphone cannot be busy; a source it refuses fails the start the same way. */
    @Test
    public void recordingThatCannotStartIsReported() {
        // A source the recorder refuses makes the start fail as a busy microphone would.
        AppPreferences.setAudioSource(-1);
        sys.ring("5550147");
        sys.offHook("5550147");
        sys.await(() -> heard.contains("com.rec.fail"));
        assertEquals("Recording failed", sys.notification(65261).extras.getString(Notification.EXTRA_TITLE));
        assertFalse(recorded("5550147"));
        // The call is ended so the service is left idle.
        sys.idle("5550147");
    }

    @Test
    public void savingCleansUpRecordingsOlderThanTheSetDays() throws Exception {
        AppPreferences.setClearRecordDataString("7");
        long day = 24 * 3600 * 1000L;
        // With 7 days set, the 8-day-old recording must go and the 6-day-old one stay.
        File old = stored("5550148", System.currentTimeMillis() - 8 * day);
        File kept = stored("5550149", System.currentTimeMillis() - 6 * day);
        sys.answeredCall("5550150", 32000);
        // The cleanup's update broadcast marks the moment the sweep has run.
        sys.await(() -> heard.contains(LocalBroadcastActions.RECORDING_UPDATE_BROADCAST));
        assertFalse(old.exists());
        assertNull(RecordCallDb.get().getRecordByNum("5550148"));
        assertTrue(kept.exists());
        assertNotNull(RecordCallDb.get().getRecordByNum("5550149"));
        assertNotNull(RecordCallDb.get().getRecordByNum("5550150"));
    }

    /** A recording of an earlier call that ended at the given time. */
    private static File stored(String number, long end) throws Exception {
        File file = new File(AppPreferences.getFilesDirectory(), number + "_20200101_000000.3gp");
        // 2048 bytes, above the 1024-byte limit, so size alone never removes this file.
        Files.write(file.toPath(), new byte[2048]);
        // File time and row end time are set to the same instant so both give the same age.
        file.setLastModified(end);
        RecordCall row = new RecordCall();
        row.setNumber(number);
        row.setFilepath(file.getAbsolutePath());
        row.setEndtime(end);
        RecordCallDb.get().saveRecordData(row);
        return file;
    }
}
