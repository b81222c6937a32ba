/*
 * Tests when calls get recorded. A CallSystem per test starts the guard service MyService,
 * simulates ringing, dialling, off-hook and idle states, and records every intent sent to
 * RecordCallService in order. The tests check the actions and extras of those intents, the effect
 * of the recording switch and of a denied microphone permission, and that a blacklisted number is
 * skipped. They also cover RecordUtil.isCanRecording in each record mode and for each list type.
 */
package com.prilavio.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.prilavio.acr.dbutil.CustomRecordDb;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.model.CustomRecord;
import com.prilavio.acr.services.MyService;
import com.prilavio.acr.services.RecordCallService;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.RecordUtil;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Job 3: PhoneSceneService asks RecordUtil.isCanRecording and starts or stops RecordCallService. */
@RunWith(RobolectricTestRunner.class)
public class RecordDecisionTest {
    private CallSystem sys;

    @Before
    public void guard() {
        // A fresh system per test, with the guard running before any call.
        sys = new CallSystem();
        sys.start(new Intent(sys.app, MyService.class));
    }

    private List<Intent> recorder() {
        // Every intent sent to RecordCallService so far, in order; the list grows across calls
        // within a test.
        return sys.starts(RecordCallService.class);
    }

    @Test
    public void answeredCallRecordsWith110AndDialledCallWith111() {
        // Ring then off-hook is an answered call, sent with phonestatus 110; a dial then off-hook
        // is a dialled call, sent with 111.
        sys.ring("5550121");
        sys.offHook("5550121");
        sys.await(() -> recorder().size() == 1);
        assertEquals(RecordCallService.ACTION_START_RECORDING, recorder().get(0).getAction());
        assertEquals(110, recorder().get(0).getIntExtra("phonestatus", 0));
        assertEquals("5550121", recorder().get(0).getStringExtra("telphone"));
        // Waiting for the microphone means the recorder is running before the stop arrives.
        sys.awaitMicrophone();
        sys.idle("5550121");
        assertEquals(RecordCallService.ACTION_STOP_RECORDING, recorder().get(1).getAction());
        // The stop intent carries the number under "number", not under "telphone" as the start
        // does.
        assertEquals("5550121", recorder().get(1).getStringExtra("number"));

        sys.dial("5550122");
        sys.offHook(null);
        // Indexes 2 and 3 follow the first call's start and stop.
        sys.await(() -> recorder().size() == 3);
        assertEquals(111, recorder().get(2).getIntExtra("phonestatus", 0));
        sys.awaitMicrophone();
        sys.idle(null);
        assertEquals(RecordCallService.ACTION_STOP_RECORDING, recorder().get(3).getAction());
    }

    @Test
    public void switchOffOrNoMicrophonePermissionStartsNoRecording() {
        AppPreferences.setRecordingEnabled(false);
        sys.ring("5550123");
        sys.offHook("5550123");
        // With the switch off this call sends no start, so index 0 below is this call's stop.
        sys.idle("5550123");

        AppPreferences.setRecordingEnabled(true);
        // Denied microphone: off-hook turns the recording switch off and the notification text
        // reads "Disabled"; this call too sends only a stop.
        shadowOf(sys.app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        sys.ring("5550124");
        assertNotNull(sys.notification(0xFEED));
        sys.offHook("5550124");
        assertFalse(AppPreferences.isRecordingEnabled(sys.app));
        assertEquals("Disabled", CallSystem.text(sys.notification(970)));
        sys.idle("5550124");
        assertEquals(RecordCallService.ACTION_STOP_RECORDING, recorder().get(0).getAction());
        assertEquals(RecordCallService.ACTION_STOP_RECORDING, recorder().get(1).getAction());
    }

    @Test
    public void aBlacklistedNumberIsNotRecordedWhenAllCallsAre() {
        CustomRecord black = new CustomRecord();
        black.setPhone("5550127");
        // Type 1 is the blacklist, as the last test shows.
        black.setType(1);
        CustomRecordDb.get().addPhoneNumber(black);
        // The decision is taken while the call is still up.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        sys.ring("5550127");
        sys.offHook("5550127");
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertTrue(recorder().isEmpty());
        sys.idle("5550127");

        // Another answered call is recorded, which shows that recording works; its file's folder
        // is then searched for a file of the blacklisted number.
        File other = sys.answeredCall("5550128", 16000);
        sys.await(() -> RecordCallDb.get().isRecordingExist(other.getAbsolutePath()));
        for (File file : other.getParentFile().listFiles()) {
            assertFalse(file.getName().startsWith("5550127_"));
        }
        // No database row exists for the blacklisted number either.
        assertNull(RecordCallDb.get().getRecordByNum("5550127"));
    }

    @Test
    public void isCanRecordingInEachMode() {
        CallSystem.contacts.put("5550125", "Carol");
        // In the default mode every number is recorded, contact or not.
        assertTrue(RecordUtil.isCanRecording("5550126"));
        AppPreferences.setRecordMode(1);
        // Mode 1 with neither option set records no number; each option then lets exactly its own
        // kind through.
        assertFalse(RecordUtil.isCanRecording("5550126"));
        assertFalse(RecordUtil.isCanRecording("5550125"));
        AppPreferences.setRecordUnknownCall(true);
        assertTrue(RecordUtil.isCanRecording("5550126"));
        assertFalse(RecordUtil.isCanRecording("5550125"));
        AppPreferences.setRecordUnknownCall(false);
        AppPreferences.setRecordContactCall(true);
        assertFalse(RecordUtil.isCanRecording("5550126"));
        assertTrue(RecordUtil.isCanRecording("5550125"));
        AppPreferences.setRecordContactCall(false);
        // The auto-record list (type 0) records a number whatever the mode says; the blacklist does not.
        for (int type = 0; type < 2; type++) {
            CustomRecord listed = new CustomRecord();
            listed.setPhone("555013" + type);
            listed.setType(type);
            CustomRecordDb.get().addPhoneNumber(listed);
        }
        assertTrue(RecordUtil.isCanRecording("5550130"));
        assertFalse(RecordUtil.isCanRecording("5550131"));
    }
}
