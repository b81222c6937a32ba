/*
 * Drives the memo list tab of the recorder screen through Robolectric, using the screen,
 * microphone and waiting helpers that RecordPenTest shares statically. Each test first writes
 * memos straight into RecordCallDb and the memo folder with memo(), then opens the screen and the
 * list tab, and reads or taps rows and dialogs. Database writes and list reloads land later on the
 * main looper, so results are polled with waitFor instead of read once. RecordPenTest.screen holds
 * the one open activity controller; setUp clears it and tearDown destroys whatever is left in it.
 */
package com.prilavio.acr;

import static com.prilavio.acr.RecordPenTest.files;
import static com.prilavio.acr.RecordPenTest.folder;
import static com.prilavio.acr.RecordPenTest.idle;
import static com.prilavio.acr.RecordPenTest.openRecorder;
import static com.prilavio.acr.RecordPenTest.rows;
import static com.prilavio.acr.RecordPenTest.start;
import static com.prilavio.acr.RecordPenTest.tap;
import static com.prilavio.acr.RecordPenTest.tapTab;
import static com.prilavio.acr.RecordPenTest.text;
import static com.prilavio.acr.RecordPenTest.waitFor;
import static com.prilavio.acr.RecordPenTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilavio.acr.activitys.RecordPenActivity;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.fragment.RecordPenListragment;
import com.prilavio.acr.javabean.RecordPenCall;
import com.prilavio.acr.utis.SharedPreferencesConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The memo list tab of RecordPenActivity (RecordPenListragment, RecordPenAdapter, the detail sheet, the badge). */
@RunWith(RobolectricTestRunner.class)
public class RecordPenListTest {
    /**
     * Simulated microphone from RecordPenTest.device(); the badge test feeds it audio to produce
     * real recordings.
     */
    RecordPenTest.Mic mic;

    @Before
    public void setUp() {
        // Cleared first so tearDown only destroys a screen this test opened, never one left over
        // from an earlier test.
        RecordPenTest.screen = null;
        mic = RecordPenTest.device();
    }

    @After
    public void tearDown() {
        // Runs the screen through pause, stop and destroy so its receivers and players are
        // released before the next test shares the same process-wide singletons.
        if (RecordPenTest.screen != null) RecordPenTest.screen.pause().stop().destroy();
        // Passing null restores the JVM's own default zone after a test set Asia/Kolkata.
        TimeZone.setDefault(null);
    }

    /** A saved memo of `frames` AMR frames (20 ms each), started at `start` ("yyyyMMddHHmm"). */
    static RecordPenCall memo(String start, String showname, String remark, int uploaded, int frames) throws Exception {
        // The start string is read in the default zone, so the stored start time is the local wall
        // time the list later shows as the date.
        long time = new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH).parse(start).getTime();
        // The file name is the 14-digit file name with a fixed suffix, so each start minute gives
        // a distinct file in the memo folder.
        File file = new File(folder, start + "00" + "4711.3gp");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The six-byte AMR header followed by zero bytes makes the size predictable: 50 frames
            // give 6 + 1600 = 1606 bytes.
            out.write("#!AMR\n".getBytes("US-ASCII"));
            out.write(new byte[frames * 32]);
        }
        RecordPenCall memo = new RecordPenCall();
        memo.setFilename(start + "00");
        memo.setFilepath(file.getPath());
        memo.setFilesize(file.length());
        memo.setShowname(showname);
        memo.setRemark(remark);
        memo.setIsupload(uploaded);
        memo.setStarttime(time);
        // End and length both follow frames × 20 ms, e.g. 50 frames give a 1000 ms memo shown as
        // "00:01".
        memo.setEndtime(time + frames * 20);
        memo.setTimespan(frames * 20);
        // Writes the row directly, bypassing the recorder, so the list sees it when the tab loads.
        RecordCallDb.get().saveRecordData(memo);
        return memo;
    }

    static RecyclerView openList(RecordPenActivity activity, int rows) {
        // Tab index 1 is the memo list; the wait needs the exact row count, so it also fails if
        // stale rows from another test remain.
        tapTab(activity, 1);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    static Dialog shownDialog() {
        // Pending main-looper work must run first, or the dialog a click asked for may not yet be
        // the latest or showing.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Rows come newest first with name (or file name), date, size, length, uploaded icon and notes. */
    @Test
    public void listShowsTheSavedMemos() throws Exception {
        // A zone half an hour off the hour: lengths are not clock times. The lecture lasts 62 min.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Trace: 186250 frames × 20 ms = 3725 s = 1:02:05, and 186250 × 32 + 6 = 5,960,006 bytes =
        // 5.96 MB; in a +5:30 zone a length formatted as a clock time would read hours off.
        memo("202401050930", "Lecture", "Room 4", 1, 186250);
        memo("202401061015", null, null, 0, 50);
        RecordPenActivity activity = openRecorder();
        RecyclerView list = openList(activity, 2);

        View newest = list.getChildAt(0);
        // With no show name the row falls back to the file name saved by memo().
        assertEquals("20240106101500", text(newest, R.id.record_item_name));
        // Started 2024-01-06, so it sorts above the 2024-01-05 lecture; the date uses the short
        // English format.
        assertEquals("1/6/24", text(newest, R.id.record_item_date));
        assertEquals("00:01", text(newest, R.id.record_item_time_text));
        // 1606 bytes divided by 1000 rounds to 1.61, so sizes are shown in decimal units.
        assertEquals("1.61 kB", text(newest, R.id.record_item_file_size));
        // Index 2 of the compound drawables is the right-hand one, the uploaded icon; isupload 0
        // leaves it empty.
        assertNull(((TextView) newest.findViewById(R.id.record_item_time_text)).getCompoundDrawables()[2]);
        assertEquals(View.GONE, newest.findViewById(R.id.record_item_notes).getVisibility());

        View older = list.getChildAt(1);
        assertEquals("Lecture", text(older, R.id.record_item_name));
        assertEquals("1/5/24", text(older, R.id.record_item_date));
        assertEquals("1:02:05", text(older, R.id.record_item_time_text));
        // The uploaded memo (isupload 1) carries the icon, and its remark fills and shows the
        // notes line.
        assertEquals("5.96 MB", text(older, R.id.record_item_file_size));
        assertNotNull(((TextView) older.findViewById(R.id.record_item_time_text)).getCompoundDrawables()[2]);
        assertEquals("Room 4", text(older, R.id.record_item_notes));
        assertEquals(View.VISIBLE, older.findViewById(R.id.record_item_notes).getVisibility());
    }

    /** A tap opens the detail sheet: it plays the memo, saves notes and deletes memo and file. */
    @Test
    public void tapOpensTheDetailSheet() throws Exception {
        RecordPenCall saved = memo("202401061015", null, null, 0, 50);
        RecordPenActivity activity = openRecorder();
        RecyclerView list = openList(activity, 1);
        list.getChildAt(0).findViewById(R.id.record_item_fl).performClick();
        // Clicking the row's frame, not the row itself, is what opens the sheet.
        Dialog sheet = shownDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        assertEquals("20240106101500", text(sheet.getWindow().getDecorView(), R.id.detail_info_name));
        assertEquals("00:01", text(sheet.getWindow().getDecorView(), R.id.detail_info_time));
        assertEquals("Upload", text(sheet.getWindow().getDecorView(), R.id.detail_upload));

        View view = sheet.getWindow().getDecorView();
        tap(view, R.id.detail_paly_fb);
        // Advances the looper clock a full second so the player starts and shows its controls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, view.findViewById(R.id.detail_paly_ll).getVisibility());
        // The seek bar's maximum equals the memo length in milliseconds, 50 × 20 = 1000.
        assertEquals(1000, ((SeekBar) view.findViewById(R.id.detail_paly_sb)).getMax());

        tap(view, R.id.detail_notes);
        ((EditText) view.findViewById(R.id.dialog_remark_et)).setText("Call back");
        // The sheet's notes line updates at once, but the database row is written later, hence the
        // poll below.
        tap(view, R.id.dialog_remark_submit);
        assertEquals("Call back", text(view, R.id.detail_info_notes));
        waitFor(() -> "Call back".equals(rows().get(0).getRemark()));

        tap(view, R.id.detail_delete);
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows().isEmpty() && !new File(saved.getFilepath()).exists());
        // Once the last memo is gone the list swaps to its empty-state view.
        waitFor(() -> activity.findViewById(R.id.recording_null).getVisibility() == View.VISIBLE);
        assertEquals("No recordings yet", text(activity.getWindow().getDecorView(), R.id.recording_null));
    }

    /** A long press starts select mode; a tap toggles a row, select all toggles all, delete removes rows and files. */
    @Test
    public void longPressSelectsAndDeletes() throws Exception {
        memo("202401050930", null, null, 0, 50);
        memo("202401061015", null, null, 0, 50);
        memo("202401071100", null, null, 0, 50);
        RecordPenActivity activity = openRecorder();
        View root = activity.getWindow().getDecorView();
        RecyclerView list = openList(activity, 3);
        // The long press selects the pressed row and enters select mode, so the count starts at 1
        // of 3.
        list.getChildAt(0).findViewById(R.id.record_item_fl).performLongClick();
        // Moves the looper clock 400 ms so delayed work from entering select mode has run before
        // the bars are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_select).getVisibility());
        assertEquals("1/3", text(root, R.id.select_count));
        // In select mode a plain tap toggles the row instead of opening the sheet.
        list.getChildAt(1).findViewById(R.id.record_item_fl).performClick();
        assertEquals("2/3", text(root, R.id.select_count));
        // Select all flips between all and none: from 2/3 it selects all, then clears all, then
        // selects all again.
        tap(root, R.id.iv_select_all);
        waitFor(() -> "3/3".equals(text(root, R.id.select_count)));
        tap(root, R.id.iv_select_all);
        waitFor(() -> "0/3".equals(text(root, R.id.select_count)));
        tap(root, R.id.iv_select_all);
        waitFor(() -> "3/3".equals(text(root, R.id.select_count)));

        tap(root, R.id.iv_select_delete);
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows().isEmpty() && files().isEmpty());
        waitFor(() -> root.findViewById(R.id.recording_null).getVisibility() == View.VISIBLE);
        // After the list empties, select mode ends; 400 ms lets its delayed work finish before the
        // bars are compared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_bar).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_select).getVisibility());
    }

    /** Closing the screen takes the list's receiver out of the process-wide LocalBroadcastManager. */
    @Test
    public void closingTheScreenUnregistersTheList() {
        RecordPenActivity activity = openRecorder();
        BroadcastReceiver receiver = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The receiver is a private field of the list fragment, read by reflection so the
            // exact object can be looked up afterwards.
            if (fragment instanceof RecordPenListragment) receiver = ReflectionHelpers.getField(fragment, "newRecordingReceiver");
        }
        assertNotNull(receiver);
        // Closed here rather than in tearDown, with screen nulled so tearDown does not destroy it
        // twice.
        RecordPenTest.screen.pause().stop().destroy();
        RecordPenTest.screen = null;
        // mReceivers is the private map LocalBroadcastManager keys by receiver; the singleton
        // outlives the activity, so a leftover entry would keep the fragment alive and still
        // receiving broadcasts.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(activity), "mReceivers");
        assertFalse(receivers.containsKey(receiver));
    }

    /** The badge counts memos saved while the list is not shown; opening the list clears it. */
    @Test
    public void badgeCountsNewMemosUntilTheListOpens() {
        RecordPenActivity activity = openRecorder();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> root.findViewById(R.id.recording_null).getVisibility() == View.VISIBLE);
        for (int i = 1; i <= 2; i++) {
            // Each pass records through the real recorder while the record tab is shown, so the
            // list tab is not open when the memo is saved.
            start(root);
            mic.say(32 * 320);
            tap(root, R.id.iv_stop);
            mic.take = 0;
            waitForRows(i);
            String count = String.valueOf(i);
            waitFor(() -> count.equals(text(root, R.id.tv_count)));
        }
        // The badge view appears once the count is non-zero.
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_red).getVisibility());
        assertEquals("2", text(root, R.id.tv_count));
        // The count is also persisted, so it survives the screen being recreated.
        assertEquals(2, SharedPreferencesConfig.getCount(RuntimeEnvironment.getApplication()));

        // Opening the list tab both hides the badge and resets the stored count to 0.
        openList(activity, 2);
        assertEquals(View.GONE, root.findViewById(R.id.rl_red).getVisibility());
        assertEquals(0, SharedPreferencesConfig.getCount(RuntimeEnvironment.getApplication()));
    }
}
