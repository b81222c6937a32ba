/*
 * Exercises the detail sheet of one recording end to end. Each test writes real files and
 * RecordCallDb rows, launches the app to MainActivity and taps a row of the All list to open the
 * sheet. It then checks the sheet's views and actions: playback through a shadowed MediaPlayer,
 * notes, favourite, the auto-record and blacklist buttons, sharing and deleting. Effects are
 * checked in the database, on disk and in the main screen's lists. Most checks go through await,
 * which runs the main looper between polls, because the sheet and the lists update asynchronously.
 */
package com.prilavio.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilavio.acr.activitys.MainActivity;
import com.prilavio.acr.dbutil.CustomRecordDb;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.javabean.RecordCall;
import com.prilavio.acr.model.CustomRecord;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.view.ExpandLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The recording detail sheet, opened by a tap on a row of the main screen's lists. */
@RunWith(RobolectricTestRunner.class)
public class DetailSheetTest {

    /**
     * Set by start(), and read by item() to find the main screen's fragments.
     */
    private MainActivity main;

    /** The database singleton outlives a test's application: start each test with no rows. */
    @Before
    public void clearRecordings() {
        // The largest possible cutoff is passed, so no row's date can lie past it.
        RecordCallDb.get().deleteDataFromDate(Long.MAX_VALUE);
    }

    /** A recording as the recorder leaves it: a file in the recordings folder and its row. */
    private static RecordCall row(String number, String name, int phonestatus) throws Exception {
        // nanoTime makes each file name unique, so a row's file path identifies it in stored().
        File file = new File(AppPreferences.getFilesDirectory(), "rec" + System.nanoTime() + ".amr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content starts with the AMR header text; the rest is filler, since no test
            // decodes it.
            out.write("#!AMR\n recording".getBytes("UTF-8"));
        }
        RecordCall call = new RecordCall();
        call.setNumber(number);
        call.setName(name);
        // The tests use 110 for an incoming call (call_in icon), 111 for an outgoing one (call_out
        // icon) and 0 for neither (no icon).
        call.setPhonestatus(phonestatus);
        call.setFilepath(file.getAbsolutePath());
        call.setFilename(file.getName());
        // The start lies 75 s before the end and the timespan matches, so the sheet shows 75 s as
        // "01:15".
        call.setStarttime(System.currentTimeMillis() - 75_000);
        call.setEndtime(System.currentTimeMillis());
        call.setTimespan(75_000);
        return call;
    }

    private static RecordCall save(RecordCall call) {
        RecordCallDb.get().saveRecordData(call);
        return call;
    }

    private void start() {
        // Called before launch; the cast below expects the launch to end on MainActivity.
        SharedPreferencesConfig.setShowGuide(RuntimeEnvironment.getApplication());
        main = (MainActivity) AppStartTest.launch();
    }

    /** Polls (bounded) with the main looper idled, until the condition holds. */
    private static boolean await(Callable<Boolean> condition) throws Exception {
        // At most 250 rounds of 20 ms, about 5 s, before giving up with false.
        for (int i = 0; i < 250; i++) {
            // Idling first runs the UI work already posted; the sleep gives background threads
            // time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The row of the main screen's list ("ALL", "FAVOR"...) that shows this name, or null. */
    private View item(String type, String showName) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Lists are told apart by the ARG_TYPE argument of their fragment.
            if (f.getArguments() != null && type.equals(f.getArguments().getString("ARG_TYPE"))) {
                RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.list);
                // Only the rows laid out as children are searched, so a row scrolled out of view
                // is not found.
                for (int c = 0; c < list.getChildCount(); c++) {
                    View item = list.getChildAt(c);
                    // A hidden list never matches, so a row is treated as absent from a list that
                    // isn't shown.
                    if (list.getVisibility() == View.VISIBLE && showName.equals(
                            ((TextView) item.findViewById(R.id.record_item_name)).getText().toString())) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /** Taps the row of the All list that shows this name; returns the sheet it opens. */
    private Dialog tap(final String showName) throws Exception {
        // Waits until the row appears, since the list loads after launch; the message names the
        // row that never came.
        assertTrue("row " + showName, await(() -> item("ALL", showName) != null));
        item("ALL", showName).findViewById(R.id.record_item_fl).performClick();
        // Idling lets the click's work run so that the sheet is showing before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    private static TextView text(Dialog sheet, int id) {
        return (TextView) sheet.findViewById(id);
    }

    private static int icon(Drawable drawable) {
        // Maps a drawable to the resource id it was loaded from, with 0 for none, so icons can be
        // compared to R.drawable ids.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Reads the row back from the database by its unique file path; null means the row is gone.
     */
    private static RecordCall stored(String path) {
        for (RecordCall call : RecordCallDb.get().getRecordAll()) {
            if (path.equals(call.getFilepath())) {
                return call;
            }
        }
        return null;
    }

    /** The contacts of the device: one contact with a photo. */
    public static class Contacts extends ContentProvider {
        static final String NUMBER = "5550100";
        static final Bitmap PHOTO = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> path = uri.getPathSegments();
            // A lookup by number under the data path answers with contact id 7 for the one known
            // number.
            if (path.get(0).equals("data") && NUMBER.equals(uri.getLastPathSegment())) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"contact_id"});
                cursor.addRow(new Object[]{7L});
                return cursor;
            }
            // The photo of contact 7 is served as PNG bytes in data15. Its 5 × 3 size lets the
            // test recognise it on screen.
            if (path.equals(Arrays.asList("contacts", "7", "photo"))) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                PHOTO.compress(Bitmap.CompressFormat.PNG, 100, png);
                MatrixCursor cursor = new MatrixCursor(new String[]{"data15"});
                cursor.addRow(new Object[]{png.toByteArray()});
                return cursor;
            }
            // Every other query gets an empty cursor, so other numbers have no contact.
            return new MatrixCursor(new String[]{"contact_id"});
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void sheetShowsTheRecording() throws Exception {
        // The provider is registered under the contacts authority before launch so the sheet's
        // photo lookup reaches it.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        RecordCall call = row(Contacts.NUMBER, "Alice", 110);
        call.setRemark("call back");
        call.setIsfavor(true);
        // An upload flag of 1 is expected to show as "Uploaded".
        call.setIsupload(1);
        save(call);
        start();
        final Dialog sheet = tap("Alice");
        // The list's date text is read so the sheet's date can be checked against the same
        // formatting.
        String listDate = ((TextView) item("ALL", "Alice").findViewById(R.id.record_item_date)).getText().toString();

        assertEquals("Alice", text(sheet, R.id.detail_info_name).getText().toString());
        assertEquals(listDate, text(sheet, R.id.detail_info_date).getText().toString());
        assertEquals(R.drawable.call_in, icon(text(sheet, R.id.detail_info_date).getCompoundDrawables()[0]));
        assertEquals("01:15", text(sheet, R.id.detail_info_time).getText().toString());
        assertEquals(View.VISIBLE, text(sheet, R.id.detail_info_notes).getVisibility());
        assertEquals("call back", text(sheet, R.id.detail_info_notes).getText().toString());
        // A favourite row shows the filled favourite icon.
        assertEquals(R.drawable.favorite_grey, icon(text(sheet, R.id.detail_favor).getCompoundDrawables()[0]));
        assertEquals("Uploaded", text(sheet, R.id.detail_upload).getText().toString());
        // the contact's photo replaces the default avatar
        assertTrue(await(() -> {
            Drawable d = ((ImageView) sheet.findViewById(R.id.detail_info_icon)).getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 5;
        }));
    }

    @Test
    public void sheetFallsBackToNumberUnknowAndDefaults() throws Exception {
        // With no name, the row and the sheet show the number instead.
        save(row("5550111", null, 111));
        // With neither number nor name, the row shows "Unknow", and status 0 gives it no direction
        // icon.
        save(row(null, null, 0));
        start();

        Dialog sheet = tap("5550111");
        assertEquals(R.drawable.call_out, icon(text(sheet, R.id.detail_info_date).getCompoundDrawables()[0]));
        // A number without a contact keeps the default avatar.
        assertEquals(R.drawable.default_avatar, icon(((ImageView) sheet.findViewById(R.id.detail_info_icon)).getDrawable()));
        assertEquals(View.GONE, text(sheet, R.id.detail_info_notes).getVisibility());
        assertEquals(R.drawable.favorite_outline_grey, icon(text(sheet, R.id.detail_favor).getCompoundDrawables()[0]));
        assertEquals("Upload", text(sheet, R.id.detail_upload).getText().toString());
        // The first sheet is closed so the next tap opens a new one.
        sheet.dismiss();

        sheet = tap("Unknow");
        assertEquals("Unknow", text(sheet, R.id.detail_info_name).getText().toString());
        assertNull(text(sheet, R.id.detail_info_date).getCompoundDrawables()[0]);
    }

    @Test
    public void playRevealsThePlayerPausesResumesAndReleases() throws Exception {
        RecordCall call = save(row("5550122", "Bob", 110));
        // Registers a 10 s duration with no preparation delay for this file, so the shadow player
        // can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(call.getFilepath()),
                new ShadowMediaPlayer.MediaInfo(10_000, 0));
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Keeps the shadow of the player the sheet creates, so its state can be checked later.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        start();
        final Dialog sheet = tap("Bob");
        final ImageView button = (ImageView) sheet.findViewById(R.id.detail_paly_button);

        sheet.findViewById(R.id.detail_paly_fb).performClick();
        // Advancing the main looper by 800 ms lets the play button's reveal finish and playback
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.GONE, sheet.findViewById(R.id.detail_paly_fb).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.detail_paly_ll).getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        final SeekBar seekBar = (SeekBar) sheet.findViewById(R.id.detail_paly_sb);
        // The seek bar's maximum is the duration in milliseconds.
        assertEquals(10_000, seekBar.getMax());
        assertEquals(R.drawable.pause_blue, icon(button.getDrawable()));

        // the seek bar and time follow the playback
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(await(() -> seekBar.getProgress() >= 3000));
        // The time text reads position over duration, 3 s of 10 s.
        assertEquals("00:03/00:10", text(sheet, R.id.detail_paly_time).getText().toString());

        // The same button pauses and resumes, and its icon switches between pause and play.
        button.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
        assertEquals(R.drawable.play_blue, icon(button.getDrawable()));
        button.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(R.drawable.pause_blue, icon(button.getDrawable()));

        // Closing the sheet with back is expected to release the player, which leaves it in the
        // END state.
        sheet.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    @Test
    public void notesAreSavedToTheRowAndTheListReloads() throws Exception {
        final RecordCall call = save(row("5550133", "Carol", 110));
        start();
        final Dialog sheet = tap("Carol");

        ExpandLayout editor = (ExpandLayout) sheet.findViewById(R.id.detail_notes_el);
        // A tap on notes expands the editor; submitting collapses it again.
        sheet.findViewById(R.id.detail_notes).performClick();
        assertTrue(editor.isExpand());
        ((EditText) sheet.findViewById(R.id.dialog_remark_et)).setText("call back tomorrow");
        sheet.findViewById(R.id.dialog_remark_submit).performClick();
        assertFalse(editor.isExpand());

        assertEquals("call back tomorrow", text(sheet, R.id.detail_info_notes).getText().toString());
        // The remark reaches the database asynchronously, so the check waits for it.
        assertTrue(await(() -> "call back tomorrow".equals(stored(call.getFilepath()).getRemark())));
        // The main list reloads and shows the new note in its row.
        assertTrue(await(() -> "call back tomorrow".equals(((TextView) item("ALL", "Carol")
                .findViewById(R.id.record_item_notes)).getText().toString())));
    }

    @Test
    public void notesTakeOneToTwoHundredCharacters() throws Exception {
        final RecordCall call = save(row("5550144", "Dan", 110));
        start();
        Dialog sheet = tap("Dan");
        EditText editor = (EditText) sheet.findViewById(R.id.dialog_remark_et);
        char[] chars = new char[201];
        Arrays.fill(chars, 'n');

        // Both an empty note and one of 201 characters are refused with the same toast.
        for (String refused : new String[]{"", new String(chars)}) {
            editor.setText(refused);
            sheet.findViewById(R.id.dialog_remark_submit).performClick();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Take_notes_of_this_record),
                    ShadowToast.getTextOfLatestToast());
            // The toast is reset so each check sees only the toast of its own submit.
            ShadowToast.reset();
        }
        // Neither refused note is stored, and the remark stays null.
        assertNull(stored(call.getFilepath()).getRemark());

        // The bounds, 1 and 200 characters, are both accepted: no toast appears and the remark is
        // stored.
        for (final String taken : new String[]{"n", new String(chars, 0, 200)}) {
            editor.setText(taken);
            sheet.findViewById(R.id.dialog_remark_submit).performClick();
            assertNull(ShadowToast.getTextOfLatestToast());
            assertTrue(await(() -> taken.equals(stored(call.getFilepath()).getRemark())));
        }
    }

    @Test
    public void favouriteTogglesTheRowInAndOutOfFavorites() throws Exception {
        final RecordCall call = save(row("5550155", "Erin", 111));
        start();
        Dialog sheet = tap("Erin");
        TextView favor = text(sheet, R.id.detail_favor);

        favor.performClick();
        // The favourite flag is checked without waiting, so it is expected to be written as part
        // of the click.
        assertTrue(stored(call.getFilepath()).isfavor());
        assertEquals(R.drawable.favorite_grey, icon(favor.getCompoundDrawables()[0]));
        // The row then appears in the FAVOR list, and after a second tap it leaves it.
        assertTrue(await(() -> item("FAVOR", "Erin") != null));

        favor.performClick();
        assertFalse(stored(call.getFilepath()).isfavor());
        assertEquals(R.drawable.favorite_outline_grey, icon(favor.getCompoundDrawables()[0]));
        assertTrue(await(() -> item("FAVOR", "Erin") == null));
    }

    private static CustomRecord listed(int type, String phone) {
        List<CustomRecord> records = CustomRecordDb.get().seleteAllData(type);
        for (CustomRecord record : records == null ? Arrays.<CustomRecord>asList() : records) {
            if (phone.equals(record.getPhone())) {
                return record;
            }
        }
        return null;
    }

    @Test
    public void addsTheNumberToTheAutoRecordListOrTheBlacklist() throws Exception {
        // The number has a space, which the lists are expected to store without it.
        save(row("555 0166", "Fay", 110));
        start();
        Dialog sheet = tap("Fay");

        // Adding to the auto-record list (type 0) stores the row's name with the number.
        sheet.findViewById(R.id.detail_add_white).performClick();
        assertEquals("Fay", listed(0, "5550166").getName());
        assertNull(listed(1, "5550166"));
        assertEquals("Added successfully", ShadowToast.getTextOfLatestToast());

        // Adding the same number to the blacklist moves it: it leaves type 0 and appears in type
        // 1.
        sheet.findViewById(R.id.detail_add_black).performClick();
        assertNull(listed(0, "5550166"));
        assertNotNull(listed(1, "5550166"));
        // The number is removed so it doesn't carry into other tests that read these lists.
        CustomRecordDb.get().deleteData("5550166");
    }

    @Test
    public void shareSendsTheFileThroughTheFileProvider() throws Exception {
        RecordCall call = save(row("5550177", "Gus", 110));
        start();
        // Clears earlier activity starts, so the next one fetched is the chooser from this click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap("Gus").findViewById(R.id.detail_share).performClick();

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The file is shared through a content Uri of the app's provider authority instead of a
        // file path.
        assertEquals("com.prilavio.acr.provider", uri.getAuthority());
        // the provider's paths resolve the Uri to the recording
        try (Cursor file = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(new File(call.getFilepath()).getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(call.getFilepath()).length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        // The read grant lets the receiving app open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deleteAsksThenRemovesTheRowAndTheFile() throws Exception {
        final RecordCall call = save(row("5550188", "Hal", 110));
        start();
        final Dialog sheet = tap("Hal");

        sheet.findViewById(R.id.detail_delete).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancelling leaves the row and the sheet as they were.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(stored(call.getFilepath()));
        assertTrue(sheet.isShowing());

        sheet.findViewById(R.id.detail_delete).performClick();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming closes the sheet and removes the row and its file. A toast follows, and the
        // row leaves the All list.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> !sheet.isShowing()));
        assertNull(stored(call.getFilepath()));
        assertFalse(new File(call.getFilepath()).exists());
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(await(() -> item("ALL", "Hal") == null));
    }
}
