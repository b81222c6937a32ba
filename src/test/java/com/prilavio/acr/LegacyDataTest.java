/*
 * Fills the older Database's call table and sets the old clear setting to 30. It then reruns
 * MyApplication.onCreate and waits for the start to move both. The call must appear in
 * RecordCallDb with the same path and times and status 111 for outgoing 1. The legacy database
 * file must be deleted, and the clear setting must appear in its string form while the int reads
 * 0. A second start must leave exactly one copy of the call.
 */
package com.prilavio.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.database.Database;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.javabean.RecordCall;
import com.prilavio.acr.utis.AppPreferences;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: MyApplication's start moves the calls of the older versions' database and their clear setting. */
@RunWith(RobolectricTestRunner.class)
public class LegacyDataTest {

    @Test
    public void startMovesLegacyCallsAndTheOldClearSetting() {
        CallSystem sys = new CallSystem();
        // Opening the writable database creates the legacy file; its path is kept so the deletion
        // can be checked.
        SQLiteDatabase legacy = Database.getInstance(sys.app).getWritableDatabase();
        ContentValues call = new ContentValues();
        call.put("phone_number", "5550171");
        call.put("recording_path", "/sdcard/CallRecorder/5550171.amr");
        call.put("start_date", 1500000000000L);
        // A call 65000 ms long, in epoch milliseconds.
        call.put("end_date", 1500000065000L);
        call.put("outgoing", 1);
        legacy.insert(Database.CALL_RECORDS_TABLE, null, call);
        File file = new File(legacy.getPath());
        AppPreferences.setClearRecordData(30);

        ((MyApplication) sys.app).onCreate();
        // The move is awaited rather than read at once; both the new row and the deleted file must
        // be seen.
        sys.await(() -> RecordCallDb.get().getRecordByNum("5550171") != null && !file.exists());
        RecordCall moved = RecordCallDb.get().getRecordByNum("5550171");
        assertEquals("/sdcard/CallRecorder/5550171.amr", moved.getFilepath());
        assertEquals(1500000000000L, moved.getStarttime());
        assertEquals(1500000065000L, moved.getEndtime());
        // The legacy outgoing flag 1 is stored as status 111.
        assertEquals(111, moved.getPhonestatus());
        sys.await(() -> "30".equals(AppPreferences.getClearRecordDataString()));
        assertEquals(0, AppPreferences.getClearRecordData());
        // A second start finds no legacy database and moves nothing again.
        ((MyApplication) sys.app).onCreate();
        sys.await(() -> RecordCallDb.get().getRecordAll().stream().filter(r -> "5550171".equals(r.getNumber())).count() == 1);
        assertFalse(file.exists());
    }
}
