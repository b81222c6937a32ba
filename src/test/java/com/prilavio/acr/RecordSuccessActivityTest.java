/*
 * Checks the post-call card RecordSuccessActivity against a real recording made by the simulated
 * call system. Each test starts MyService through CallSystem, lets a call be answered and
 * recorded, and opens the card with the very intent the service started it with. The card is then
 * read and driven directly: contact and location lookup, playback through a shadowed MediaPlayer,
 * notes, deletion, the rating prompt and the settings popup. Database writes from the card happen
 * off the click, so they are awaited through sys.await or sys.settle.
 */
package com.prilavio.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilavio.acr.activitys.RecordSuccessActivity;
import com.prilavio.acr.database.LocationBean;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.services.MyService;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.SharedPreferencesConfig;

import java.io.File;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the post-call card RecordSuccessActivity, as RecordCallService opens it after a 2 s call. */
@RunWith(RobolectricTestRunner.class)
public class RecordSuccessActivityTest {
    /**
     * The simulated telephony, contacts and app context that all tests here run against.
     */
    private CallSystem sys;
    /**
     * Cached start intent of the card; a test makes one recorded call, and later card() calls
     * reuse it.
     */
    private Intent start;

    @Before
    public void guard() {
        // A zone half an hour off the hour: lengths are not clock times.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        sys = new CallSystem();
        // Starting MyService first is what lets the answered call reach the recorder.
        sys.start(new Intent(sys.app, MyService.class));
    }

    @After
    public void zone() {
        TimeZone.setDefault(null);
    }

    /**
     * Only the first call makes a recording; any later number passed in is ignored and the card
     * shows the first call again.
     */
    private RecordSuccessActivity card(String number) {
        if (start == null) {
            sys.answeredCall(number, 32000);
            start = sys.awaitActivity(RecordSuccessActivity.class);
        }
        // setup() takes the activity through create, start and resume, so views are laid out and
        // listeners set.
        return Robolectric.buildActivity(RecordSuccessActivity.class, start).setup().get();
    }

    private static String text(RecordSuccessActivity card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void cardShowsContactDurationLocationAndRating() {
        // Both the contact and the location row must exist before the call, since the card reads
        // them when it is built.
        CallSystem.contacts.put("5550161", "Bob");
        LocationBean where = new LocationBean();
        where.setNumber("5550161");
        where.setLocation("Springfield, IL");
        where.setName("Bob");
        RecordCallDb.get().saveLocationBean(where);
        RecordSuccessActivity card = card("5550161");
        assertEquals("Bob", text(card, R.id.record_success_info_name));
        // With a known contact, the view named for the date holds the call length and the time
        // view holds the number.
        assertEquals("00:02", text(card, R.id.record_success_info_date));
        assertEquals("5550161", text(card, R.id.record_success_info_time));
        assertEquals("Springfield, IL", text(card, R.id.record_success_info_location));
        // Position over length: nothing played yet of the 2 s recording.
        assertEquals("00:00/00:02", text(card, R.id.record_success_paly_time));
        assertEquals(View.GONE, card.findViewById(R.id.record_success_info_notes).getVisibility());

        // The first recording asks for a rating: the stars rise, "later" puts it away for good.
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_rate).getVisibility());
        assertNotNull(card.findViewById(R.id.iv_star1).getAnimation());
        card.findViewById(R.id.fl_later).performClick();
        assertEquals(View.GONE, card.findViewById(R.id.ll_rate).getVisibility());
        // A freshly built card still hides the prompt, so "later" stored its choice rather than
        // only hiding the view.
        assertEquals(View.GONE, card("5550161").findViewById(R.id.ll_rate).getVisibility());
        // Re-enabling the first-recording flag brings the prompt back so the OK button can be
        // tested.
        SharedPreferencesConfig.setIsFirstRecorder(sys.app, true);
        card("5550161").findViewById(R.id.fl_ok).performClick();
        // OK opens the app's store page; the next started activity is the one the click launched.
        assertEquals("https://play.google.com/store/apps/details?id=com.prilavio.acr",
                shadowOf(sys.app).getNextStartedActivity().getDataString());
    }

    @Test
    public void playPauseResumeAndSeek() {
        MediaPlayer[] player = new MediaPlayer[1];
        // Captures the player the card creates so its state can be checked directly.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        RecordSuccessActivity card = card("5550162");
        ImageView button = card.findViewById(R.id.record_success_paly_button);
        button.performClick();
        // settle() lets the start of playback complete before isPlaying is read.
        sys.settle();
        assertTrue(player[0].isPlaying());
        assertEquals(R.drawable.pause_blue, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The shadow player's position advances with the looper clock, so 700 ms of play give a
        // position of at least 700.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        button.performClick();
        assertFalse(player[0].isPlaying());
        assertEquals(R.drawable.play_blue, shadowOf(button.getDrawable()).getCreatedFromResId());
        int paused = player[0].getCurrentPosition();
        assertTrue(paused >= 700);
        button.performClick();
        assertTrue(player[0].isPlaying());
        // Resuming continues from the paused position rather than restarting at 0.
        assertEquals(paused, player[0].getCurrentPosition());

        SeekBar bar = card.findViewById(R.id.record_success_paly_sb);
        // The bar's maximum is the recording length in milliseconds.
        assertEquals(2000, bar.getMax());
        bar.setProgress(1500);
        // setProgress alone does not seek; the card seeks when the touch ends, so that callback is
        // invoked by hand.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        sys.settle();
        assertEquals(1500, player[0].getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // From 1500 ms, one more second runs past the 2000 ms end, leaving the label at full
        // length.
        assertEquals("00:02/00:02", text(card, R.id.record_success_paly_time));
    }

    @Test
    public void notesOf1To200CharactersAreSavedToTheRow() {
        RecordSuccessActivity card = card("5550163");
        // Without a contact, the name view shows the number and the time view the length.
        assertEquals("5550163", text(card, R.id.record_success_info_name));
        assertEquals("00:02", text(card, R.id.record_success_info_time));
        card.findViewById(R.id.detail_notes).performClick();
        EditText notes = card.findViewById(R.id.dialog_remark_et);
        // The empty string and 201 'a's sit just outside the 1–200 range; each must be refused
        // with a toast and leave the notes line hidden.
        for (String rejected : new String[]{"", new String(new char[201]).replace('\0', 'a')}) {
            notes.setText(rejected);
            card.findViewById(R.id.dialog_remark_submit).performClick();
            assertEquals("Take notes of this record (1–200 characters)", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, card.findViewById(R.id.record_success_info_notes).getVisibility());
        }
        notes.setText("Call back on Monday");
        card.findViewById(R.id.dialog_remark_submit).performClick();
        assertEquals("Call back on Monday", text(card, R.id.record_success_info_notes));
        // The row is updated asynchronously, so the stored remark is polled by number.
        sys.await(() -> "Call back on Monday".equals(RecordCallDb.get().getRecordByNum("5550163").getRemark()));
    }

    /** Opened for a paused call whose number has no row: a typed note goes nowhere, and nothing breaks. */
    @Test
    public void notesWithoutARecordAreIgnored() {
        // A paused-call intent with a number that has no saved row.
        Intent paused = new Intent(sys.app, RecordSuccessActivity.class).putExtra("pause_rec", true).putExtra("number", "5550169");
        RecordSuccessActivity card = Robolectric.buildActivity(RecordSuccessActivity.class, paused).setup().get();
        card.findViewById(R.id.detail_notes).performClick();
        ((EditText) card.findViewById(R.id.dialog_remark_et)).setText("Call back");
        card.findViewById(R.id.dialog_remark_submit).performClick();
        assertEquals(View.GONE, card.findViewById(R.id.record_success_info_notes).getVisibility());
        // Not finishing shows the missing row did not end the card.
        assertFalse(card.isFinishing());
    }

    @Test
    public void deleteAsksFirstThenRemovesRowAndFile() {
        RecordSuccessActivity card = card("5550164");
        File file = new File(RecordCallDb.get().getRecordByNum("5550164").getFilepath());
        // Negative first: the row and file must survive a cancel before the positive pass removes
        // both.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertTrue(file.exists());
            assertNotNull(RecordCallDb.get().getRecordByNum("5550164"));
            card.findViewById(R.id.record_success_delete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            // Lets the asynchronous delete run before the next loop checks or the final asserts.
            sys.settle();
        }
        assertNull(RecordCallDb.get().getRecordByNum("5550164"));
        assertFalse(file.exists());
        // After deleting, the card closes itself.
        assertTrue(card.isFinishing());
    }

    @Test
    public void settingsPopupChoosesNotificationOrNothingAfterCalls() {
        RecordSuccessActivity card = card("5550165");
        // Each pair holds a popup entry and the recorded-tip value it must store: the first entry
        // stores 1, the second −1.
        int[][] choices = {{R.id.popuwindow_layout_st, 1}, {R.id.popuwindow_layout_nd, -1}};
        for (int[] choice : choices) {
            card.findViewById(R.id.record_success_setting).performClick();
            PopupWindow popup = shadowOf(sys.app).getLatestPopupWindow();
            popup.getContentView().findViewById(choice[0]).performClick();
            assertEquals(choice[1], AppPreferences.getRecordedTip());
            // Choosing an entry also dismisses the popup.
            assertFalse(popup.isShowing());
        }
    }
}
