/*
 * Fills RecordCallDb and the recordings folder, opens the main screen as a returning user and
 * reads its four tabs, All, Incoming, Outgoing and Favorites. Each tab is read through the
 * RecyclerView of the fragment the ViewPager created for it. The static helpers (clear, call,
 * save, openMain, waitFor, tabPage, list, row, names, text) are used by other test classes too, so
 * changing them changes those tests. clear runs both before and after each test because the
 * database singleton and the files outlive a test.
 */
package com.prilavio.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavio.acr.activitys.MainActivity;
import com.prilavio.acr.database.LocationBean;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.javabean.RecordCall;
import com.prilavio.acr.receivers.LocalBroadcastActions;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.SharedPreferencesConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.DbManager;

/** The main screen's four recording lists. Its static helpers serve the other main-screen tests. */
@RunWith(RobolectricTestRunner.class)
public class MainListsTest {
    /**
     * One day in milliseconds, 86,400,000.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    @After
    public void emptyTheRecordings() throws Exception {
        clear();
        // Resets the default zone after the test that switches to Asia/Kolkata.
        TimeZone.setDefault(null);
    }

    /** RecordCallDb, xUtils and the recordings folder outlive a test in statics: empty them. */
    static void clear() throws Exception {
        // dropDb removes the tables; nulling the recordCallDb singleton afterwards makes the next
        // get() build a new instance on a new connection.
        DbManager db = ReflectionHelpers.getField(RecordCallDb.get(), "db");
        db.dropDb();
        db.close();
        ReflectionHelpers.setStaticField(RecordCallDb.class, "recordCallDb", null);
        // Deletes only the files directly in the recordings folder.
        for (File file : AppPreferences.getFilesDirectory().listFiles()) {
            file.delete();
        }
    }

    /** A finished call as RecordCallService leaves it: a file in the recordings folder; saved by save(). */
    static RecordCall call(String number, int phonestatus, long starttime) throws Exception {
        // Named number_starttime.3gp and filled with 2048 zero bytes, so each file is unique per
        // start time and not empty.
        File file = new File(AppPreferences.getFilesDirectory(), number + "_" + starttime + ".3gp");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        RecordCall call = new RecordCall();
        call.setNumber(number);
        call.setPhonestatus(phonestatus);
        call.setStarttime(starttime);
        // A length of 75000 ms, which the row shows as 01:15.
        call.setEndtime(starttime + 75000);
        call.setTimespan(75000);
        call.setFilepath(file.getAbsolutePath());
        return call;
    }

    static RecordCall save(RecordCall call) {
        RecordCallDb.get().saveRecordData(call);
        return call;
    }

    /** The launcher as a returning user (guide and first tips done, overlay allowed). */
    static MainActivity openMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Guide seen, first entry done and overlays allowed, so the launch lands on MainActivity
        // with no guide or tips screen in between.
        SharedPreferencesConfig.setShowGuide(app);
        SharedPreferencesConfig.setFirstEnter(app, false);
        ShadowSettings.setCanDrawOverlays(true);
        return (MainActivity) AppStartTest.launch();
    }

    /** Runs the main looper (its clock 100 ms a step) until done, at most 300 steps. */
    static void waitFor(BooleanSupplier done) {
        // At most 300 steps of 100 ms, that is 30 s of looper time; the 20 ms real sleep per step
        // gives other threads up to about 6 s to finish. The final assertion fails if the
        // condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    static View tabPage(MainActivity main, int tab) {
        // The tag FragmentPagerAdapter gives each page, "android:switcher:<pager id>:<position>";
        // the fragment must already have been created by the pager.
        return main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + tab).getView();
    }

    static RecyclerView list(MainActivity main, int tab) {
        return tabPage(main, tab).findViewById(R.id.list);
    }

    /** The shown row at a position: its record_item_fl, the view the adapter listens on. */
    static View row(MainActivity main, int tab, int position) {
        // Works only for rows that are laid out; for any other position the view holder is null.
        return list(main, tab).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.record_item_fl);
    }

    /** The names the list shows, top down. */
    static List<String> names(MainActivity main, int tab) {
        RecyclerView list = list(main, tab);
        List<String> names = new ArrayList<>();
        // A hidden list (the empty state) gives an empty list, and only laid-out children are
        // read, so callers wait on its size.
        if (list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getChildCount(); i++) {
                names.add(((TextView) list.getChildAt(i).findViewById(R.id.record_item_name)).getText().toString());
            }
        }
        return names;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Object icon(View row, int id, int side) {
        // getCompoundDrawables returns left, top, right, bottom: side 0 is left, 2 is right, and 1
        // is used for the empty-state picture.
        return ((TextView) row.findViewById(id)).getCompoundDrawables()[side];
    }

    @Test
    public void tabsListTheirRowsWithNamesDatesIconsAndNotes() throws Exception {
        // A zone half an hour off the hour: lengths are not clock times.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        long now = System.currentTimeMillis();
        save(call("5550100", 110, now));
        // One day back, so its date shows as Yesterday; upload, favourite and remark give it the
        // upload icon, a Favorites entry and a note.
        RecordCall out = call("5550101", 111, now - DAY);
        out.setIsupload(1);
        out.setIsfavor(true);
        out.setRemark("call back");
        save(out);
        // The number 5550100 gets the name Alice Lookup, which its rows show instead of the
        // number.
        LocationBean bean = new LocationBean();
        bean.setNumber("5550100");
        bean.setName("Alice Lookup");
        RecordCallDb.get().saveLocationBean(bean);
        // a recording on disk with no row yet: getShowAllRecordFiles adds it before All loads
        File found = new File(AppPreferences.getFilesDirectory(), "5550199_20240102_103000123.3gp");
        try (FileOutputStream o = new FileOutputStream(found)) {
            o.write(new byte[4096]);
        }
        // The date shown, 1/2/24, comes from the file name's 20240102, not from this modified time
        // two minutes ago.
        found.setLastModified(now - 120000);
        // A media length of 3661000 ms, 1 h 1 min 1 s, shown as 1:01:01.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(found.getAbsolutePath()), new MediaInfo(3661000, 0));

        MainActivity main = openMain();
        // Waits for the three rows in All and the one favourite.
        waitFor(() -> names(main, 0).size() == 3 && names(main, 3).size() == 1);
        // The first child of the tabs view holds one TextView per tab title.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.append(((TextView) tabs.getChildAt(i)).getText()).append(' ');
        }
        assertEquals("All Incoming Outgoing Favorites ", titles.toString());
        assertEquals(Arrays.asList("Alice Lookup", "5550101", "5550199"), names(main, 0));
        assertEquals(Arrays.asList("Alice Lookup"), names(main, 1));
        assertEquals(Arrays.asList("5550101"), names(main, 2));
        assertEquals(Arrays.asList("5550101"), names(main, 3));

        View today = row(main, 0, 0);
        View yesterday = row(main, 0, 1);
        View older = row(main, 0, 2);
        // Today's row shows a clock time; the pattern lets a suffix such as AM or PM follow.
        assertTrue(text(today, R.id.record_item_date).matches("\\d{1,2}:\\d{2}.*"));
        assertEquals("Yesterday", text(yesterday, R.id.record_item_date));
        assertEquals("1/2/24", text(older, R.id.record_item_date));
        assertEquals("01:15", text(yesterday, R.id.record_item_time_text));
        assertEquals("1:01:01", text(older, R.id.record_item_time_text));
        assertEquals("call back", text(yesterday, R.id.record_item_notes));
        assertEquals(View.GONE, today.findViewById(R.id.record_item_notes).getVisibility());
        // direction icon left of the date (none for a call of unknown direction), uploaded icon after the length
        assertNotNull(icon(today, R.id.record_item_date, 0));
        // The found file has no direction, so no icon sits left of its date.
        assertNull(icon(older, R.id.record_item_date, 0));
        assertNotNull(icon(yesterday, R.id.record_item_time_text, 2));
        assertNull(icon(today, R.id.record_item_time_text, 2));
        assertNotNull(((android.widget.ImageView) today.findViewById(R.id.record_item_icon)).getDrawable());
        // shown rows are read
        waitFor(() -> RecordCallDb.get().getRecordAllUnRead() == 0);

        // Tapping the third title moves the pager to page 2.
        tabs.getChildAt(2).performClick();
        assertEquals(2, ((android.support.v4.view.ViewPager) main.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void emptyListsShowTheirStateAndTheBroadcastsReloadThem() throws Exception {
        MainActivity main = openMain();
        TextView allEmpty = tabPage(main, 0).findViewById(R.id.recording_null);
        TextView favorEmpty = tabPage(main, 3).findViewById(R.id.recording_null);
        waitFor(() -> allEmpty.getVisibility() == View.VISIBLE && favorEmpty.getVisibility() == View.VISIBLE);
        assertEquals("No recordings yet", allEmpty.getText().toString());
        assertEquals("No favorites yet", favorEmpty.getText().toString());
        // The empty state carries a picture above its text.
        assertNotNull(allEmpty.getCompoundDrawables()[1]);

        RecordCall call = save(call("5550123", 111, System.currentTimeMillis()));
        // The broadcast reloads the lists; status 111 puts the call in All and Outgoing, while
        // Incoming stays empty.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(LocalBroadcastActions.NEW_RECORDING_BROADCAST));
        waitFor(() -> names(main, 0).equals(Arrays.asList("5550123")) && names(main, 2).size() == 1);
        assertEquals(View.GONE, allEmpty.getVisibility());
        assertEquals(View.VISIBLE, tabPage(main, 1).findViewById(R.id.recording_null).getVisibility());

        // The note is updated by file path, and the update broadcast makes the shown row pick it
        // up.
        RecordCallDb.get().updateRemarkData(call.getFilepath(), "late note");
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(LocalBroadcastActions.RECORDING_UPDATE_BROADCAST));
        waitFor(() -> "late note".equals(text(row(main, 0, 0), R.id.record_item_notes)));
    }
}
