/*
 * Robolectric tests that drive the Settings screen by tapping its rows, popups, dialogs and the
 * delay picker, then check both the stored AppPreferences values and the text and switches the
 * screen shows. The static helpers carry the flow: openSettingsScreen launches the main screen and
 * taps the drawer item, nextController turns the intent the app recorded into a running activity,
 * and idle runs the main-looper work those taps post. recordCall starts RecordCallService directly
 * with a start intent and finds the file it creates by comparing the recordings folder before and
 * after. Stored preferences are the state the tests share between screens, so several tests open a
 * second SettingsActivity to prove that a value survives a new screen.
 */
package com.prilavio.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilavio.acr.activitys.DelayTimeActivity;
import com.prilavio.acr.activitys.SettingsActivity;
import com.prilavio.acr.services.RecordCallService;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.AudioRecorder;
import com.prilavio.acr.utis.RecordUtil;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.view.ExpandLayout;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** Settings rows: switches, delays, what to record, format, after-call choice, old-recording cleanup. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Starts the app past the guide and opens Settings from the drawer, as a user does. */
    static SettingsActivity openSettings() {
        return openSettingsScreen().get();
    }

    /**
     * Returns the controller as well as the activity, so a caller can still drive the Settings
     * screen's lifecycle after it is shown.
     */
    static ActivityController<SettingsActivity> openSettingsScreen() {
        // Stored before the launch, so the main screen finds the guide flag already set as it
        // starts.
        SharedPreferencesConfig.setShowGuide(RuntimeEnvironment.getApplication());
        Activity main = AppStartTest.launch();
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu()
                .performIdentifierAction(R.id.nav_setting, 0);
        // The drawer tap does not create Settings: Robolectric only queues the intent the app
        // started, and nextController builds the activity from it.
        return nextController(SettingsActivity.class);
    }

    /** Builds the next activity of that class the app started. */
    static <T extends Activity> T next(Class<T> type) {
        return nextController(type).get();
    }

    /**
     * Pops started intents oldest first and drops every one for another class, so later calls
     * can't see them; the first intent naming the type is built with setup (create, start, resume,
     * visible), and the looper is idled so work the screen posts has run. With a queue of [another
     * screen, Settings], asking for SettingsActivity drops the first and returns the second; an
     * empty queue ends in an AssertionError.
     */
    static <T extends Activity> ActivityController<T> nextController(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                // Built from the recorded intent rather than a fresh one, so any extras the app
                // put on it reach the new activity.
                ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
                idle();
                return controller;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    static void idle() {
        // Runs the main-looper tasks that fall due within one second of Robolectric's
        // paused-looper clock, moving that clock on by a second; tasks posted for later stay
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts a call recording as the call handling does, and returns the new recording file. */
    static File recordCall() {
        Application app = RuntimeEnvironment.getApplication();
        // The folder is listed before the call so the new recording can be told apart from files
        // that earlier steps left there.
        File dir = AppPreferences.getFilesDirectory();
        String[] names = dir.list();
        // list() gives null when the folder does not exist or can't be read, and that is treated
        // as an empty folder.
        List<String> before = names == null ? new ArrayList<String>() : Arrays.asList(names);
        // Granted before the service is created, so any permission check on the recording path
        // already sees RECORD_AUDIO as held.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Intent start = new Intent(app, RecordCallService.class)
                .setAction(RecordCallService.ACTION_START_RECORDING)
                .putExtra("phonestatus", 111).putExtra("telphone", "5550100");
        // create then startCommand with flags 0 and start id 1 delivers the start intent to
        // onStartCommand as the system does for a first start; the looper is idled afterwards so
        // posted recording work runs.
        RecordCallService service = Robolectric.buildService(RecordCallService.class, start).create()
                .startCommand(0, 1).get();
        idle();
        // Ending the call belongs to the call handling; here the microphone is only let go.
        ((AudioRecorder) ReflectionHelpers.getField(service, "audioRecorder")).release();
        // Returns the first regular file whose name was not in the earlier listing; if several are
        // new, which one comes back follows the listFiles order.
        for (File file : dir.listFiles()) {
            if (file.isFile() && !before.contains(file.getName())) {
                return file;
            }
        }
        throw new AssertionError("no recording in " + dir);
    }

    /** Taps a row of the popup the last tap opened. */
    private static void pickInPopup(int rowId) {
        // Robolectric keeps only the popup shown last, so the tap made just before must be the one
        // that opened it, or an older popup is used.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(rowId).performClick();
        idle();
        // Besides storing the choice, picking a row must close the popup.
        assertFalse(popup.isShowing());
    }

    /** Idles the main looper until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each of up to 100 rounds sleeps 50 ms of real time, letting other threads work, then
        // idles the looper one second; the wait therefore lasts at most about 5 s of real time and
        // 100 s of looper time before the final assertion fails.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.call());
    }

    /** The view of a list's row, after laying the list out. */
    static View row(RecyclerView list, int position) {
        // A RecyclerView creates no rows until it is measured and laid out; the fixed 1080 by 1920
        // px size makes it bind only the rows that fit, and a position outside them has no view
        // holder, so the lookup gives null and the call fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        // The view must be a TextView or a subclass of it; any other view fails the cast.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        // CompoundButton covers the switches, the check boxes and the delay picker's radio buttons
        // alike.
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void notificationRowPostsAndCancelsTheNotification() {
        SettingsActivity settings = openSettings();
        NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications start switched on, so the first tap turns them off.
        assertTrue(checked(settings, R.id.setting_notification_switch));

        settings.findViewById(R.id.setting_notification_fl).performClick();
        assertFalse(AppPreferences.isNotificationEnabled());
        // 970 is the id the app posts its notification under; turning the row off must cancel it,
        // and turning it on again must post it again.
        assertNull(shadowOf(nm).getNotification(970));

        settings.findViewById(R.id.setting_notification_fl).performClick();
        assertTrue(AppPreferences.isNotificationEnabled());
        assertEquals("Call Recorder", shadowOf(shadowOf(nm).getNotification(970)).getContentTitle());
    }

    @Test
    public void speakerRowTurnsTheSpeakerOnWhileRecording() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.setting_loud_fl).performClick();
        assertTrue(AppPreferences.getLoudEnabled());
        assertTrue(checked(settings, R.id.setting_loud_switch));

        // A call is recorded so that the setting takes effect; the shadow AudioManager then
        // reports the speakerphone state that the recording set.
        recordCall();
        AudioManager audio = (AudioManager) settings.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
    }

    @Test
    public void delayRowsStoreThePickedDelayAndShowIt() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.setting_out_fl).performClick();
        // The row tap only queues the picker's intent; next builds it, and the title tells the
        // outgoing picker from the incoming one.
        DelayTimeActivity out = next(DelayTimeActivity.class);
        assertEquals("Outgoing call delay", text(out, R.id.tv_title));
        out.findViewById(R.id.rb_fifteen).performClick();
        out.findViewById(R.id.tv_ok).performClick();
        // Idled so that Settings has refreshed its row text before the text is read.
        idle();
        assertEquals(15, AppPreferences.getOutDelayEnabled());
        assertEquals("Start recording 15 s after an outgoing call connects", text(settings, R.id.setting_out_massage));

        settings.findViewById(R.id.setting_in_fl).performClick();
        DelayTimeActivity in = next(DelayTimeActivity.class);
        assertEquals("Incoming call delay", text(in, R.id.tv_title));
        in.findViewById(R.id.rb_five).performClick();
        in.findViewById(R.id.tv_ok).performClick();
        idle();
        assertEquals(5, AppPreferences.getInDelayEnabled());
        // Checked again to show that picking an incoming delay leaves the outgoing one untouched.
        assertEquals(15, AppPreferences.getOutDelayEnabled());
        assertEquals("Start recording 5 s after answering", text(settings, R.id.setting_in_massage));
    }

    @Test
    public void delayValues() {
        // ids and values are parallel arrays: the row at index i must store values[i] seconds,
        // e.g. index 11, rb_fifteen, stores 15.
        int[] ids = {R.id.rb_zero, R.id.rb_one, R.id.rb_two, R.id.rb_three, R.id.rb_four, R.id.rb_five,
                R.id.rb_six, R.id.rb_seven, R.id.rb_eight, R.id.rb_nine, R.id.rb_ten, R.id.rb_fifteen,
                R.id.rb_twenty, R.id.rb_thirty, R.id.rb_forty_five, R.id.rb_sixty};
        int[] values = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 30, 45, 60};
        for (int i = 0; i < ids.length; i++) {
            // Every round opens a fresh picker to pick, then another to see the stored value come
            // back as the checked row; the loop ends with 60 stored by rb_sixty, which the cancel
            // check below relies on.
            DelayTimeActivity picker = delayPicker();
            picker.findViewById(ids[i]).performClick();
            picker.findViewById(R.id.tv_ok).performClick();
            assertEquals(values[i], AppPreferences.getOutDelayEnabled());
            assertTrue(checked(delayPicker(), ids[i]));
        }
        // Cancel keeps the stored delay.
        DelayTimeActivity picker = delayPicker();
        picker.findViewById(R.id.rb_one).performClick();
        picker.findViewById(R.id.tv_cancel).performClick();
        assertEquals(60, AppPreferences.getOutDelayEnabled());
        // A stored value outside the list checks no row, and OK then stores 0.
        AppPreferences.setOutDelayEnabled(12);
        picker = delayPicker();
        // -1 is what RadioGroup reports when no button is checked.
        assertEquals(-1, ((android.widget.RadioGroup) picker.findViewById(R.id.rg_time)).getCheckedRadioButtonId());
        picker.findViewById(R.id.tv_ok).performClick();
        assertEquals(0, AppPreferences.getOutDelayEnabled());
    }

    private static DelayTimeActivity delayPicker() {
        // The picker is started straight from the application in its outgoing mode, so these
        // checks need no Settings screen.
        DelayTimeActivity.actionStart(RuntimeEnvironment.getApplication(), "outgoing");
        return next(DelayTimeActivity.class);
    }

    @Test
    public void recordModePopupPicksAllOrSelectedCalls() {
        SettingsActivity settings = openSettings();
        ExpandLayout selected = settings.findViewById(R.id.setting_record_ex);
        assertFalse(selected.isExpand());
        // In the default record-all mode any number can be recorded.
        assertTrue(RecordUtil.isCanRecording("5550100"));

        settings.findViewById(R.id.setting_record_tip_ll).performClick();
        // This row picks mode 1, selected calls, which must also open the expanding section to a
        // non-zero height.
        pickInPopup(R.id.popuwindow_layout_nd);
        assertEquals(1, AppPreferences.getRecordMode());
        assertEquals("Record selected calls", text(settings, R.id.setting_record_tip));
        assertTrue(selected.isExpand() && selected.getHeight() > 0);
        // Nothing chosen yet: an unknown number is not recorded; ticking "unknown" records it.
        assertFalse(RecordUtil.isCanRecording("5550100"));
        settings.findViewById(R.id.setting_record_unknown_ll).performClick();
        assertTrue(RecordUtil.isCanRecording("5550100"));
        // Without "draw over other apps" the tip asks for it.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("Draw over other apps", text(tip.getWindow().getDecorView(), R.id.dialog_tip_title));
        tip.dismiss();

        settings.findViewById(R.id.setting_record_tip_ll).performClick();
        pickInPopup(R.id.popuwindow_layout_st);
        assertEquals(0, AppPreferences.getRecordMode());
        assertEquals("Record all calls", text(settings, R.id.setting_record_tip));
        assertFalse(selected.isExpand());
        assertEquals(0, selected.getHeight());
        // With the permission, picking selected calls shows no tip.
        ShadowSettings.setCanDrawOverlays(true);
        settings.findViewById(R.id.setting_record_tip_ll).performClick();
        pickInPopup(R.id.popuwindow_layout_nd);
        // Compared by identity: when no new dialog was shown, the latest dialog is still the
        // dismissed tip.
        assertTrue(tip == ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownAndContactsExcludeEachOther() {
        SettingsActivity settings = openSettings();
        // Ticking either unknown or contacts unticks the other, in the preferences and in the
        // check boxes.
        settings.findViewById(R.id.setting_record_unknown_ll).performClick();
        assertTrue(AppPreferences.getRecordUnknownCall());
        assertFalse(AppPreferences.getRecordContactCall());
        settings.findViewById(R.id.setting_record_contact_ll).performClick();
        assertTrue(AppPreferences.getRecordContactCall());
        assertFalse(AppPreferences.getRecordUnknownCall());
        assertFalse(checked(settings, R.id.setting_record_unknown_cb));
        ((CheckBox) settings.findViewById(R.id.setting_record_unknown_cb)).setChecked(true);
        assertTrue(AppPreferences.getRecordUnknownCall());
        assertFalse(AppPreferences.getRecordContactCall());
        assertFalse(checked(settings, R.id.setting_record_contact_cb));
        // Unticking leaves both off.
        settings.findViewById(R.id.setting_record_unknown_ll).performClick();
        assertFalse(AppPreferences.getRecordUnknownCall());
        assertFalse(AppPreferences.getRecordContactCall());
    }

    @Test
    public void popupValuesEachWay() {
        // The same three row ids serve all three popups; at index i the format popup stores
        // formats[i] and the after-call popup stores tips[i]. The record-mode popup has only two
        // rows, so it is skipped at i = 2 and mode 1 stays stored.
        int[] rows = {R.id.popuwindow_layout_st, R.id.popuwindow_layout_nd, R.id.popuwindow_layout_th};
        String[] formats = {"3gp", "amr", "m4a"};
        int[] tips = {0, 1, -1};
        String[] tipTexts = {"Show a dialog after each call", "Show a notification after each call", "Don't notify"};
        String[] modes = {"Record all calls", "Record selected calls"};
        SettingsActivity settings = openSettings();
        for (int i = 0; i < 3; i++) {
            settings.findViewById(R.id.setting_format_fl).performClick();
            pickInPopup(rows[i]);
            settings.findViewById(R.id.setting_tip_fl).performClick();
            pickInPopup(rows[i]);
            if (i < 2) {
                settings.findViewById(R.id.setting_record_tip_ll).performClick();
                pickInPopup(rows[i]);
                assertEquals(i, AppPreferences.getRecordMode());
            }
            assertEquals(formats[i], AppPreferences.getRecordingFormat());
            assertEquals(tips[i], AppPreferences.getRecordedTip());
            assertEquals(tipTexts[i], text(settings, R.id.setting_tip_massage));
            // A new Settings screen shows what is stored.
            SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            assertEquals(formats[i], text(again, R.id.setting_format_massage));
            assertEquals(tipTexts[i], text(again, R.id.setting_tip_massage));
            assertEquals(modes[Math.min(i, 1)], text(again, R.id.setting_record_tip));
            assertEquals(i > 0, ((ExpandLayout) again.findViewById(R.id.setting_record_ex)).isExpand());
        }
        // The last format picked was m4a, so a new recording must take that extension.
        assertTrue(recordCall().getName().endsWith(".m4a"));
    }

    @Test
    public void clearRowStoresDaysAndTurnsOff() {
        SettingsActivity settings = openSettings();
        assertEquals("Delete recordings older than X days", text(settings, R.id.setting_clear_massage));
        // An empty entry and 0 are refused.
        for (String days : new String[]{"", "0"}) {
            clearDialog(settings, days);
            assertNull(AppPreferences.getClearRecordDataString());
            assertFalse(checked(settings, R.id.setting_clear_switch));
        }
        clearDialog(settings, "30");
        // The days are stored as the typed string, not as a number.
        assertEquals("30", AppPreferences.getClearRecordDataString());
        assertTrue(checked(settings, R.id.setting_clear_switch));
        assertEquals("Delete recordings older than 30 days", text(settings, R.id.setting_clear_massage));
        assertEquals("Delete recordings older than 30 days", text(
                Robolectric.buildActivity(SettingsActivity.class).setup().get(), R.id.setting_clear_massage));

        // A tap while the switch is on clears the stored days at once and brings back the
        // placeholder text.
        settings.findViewById(R.id.setting_clear_fl).performClick();
        assertNull(AppPreferences.getClearRecordDataString());
        assertFalse(checked(settings, R.id.setting_clear_switch));
        assertEquals("Delete recordings older than X days", text(settings, R.id.setting_clear_massage));
    }

    private static void clearDialog(SettingsActivity settings, String days) {
        settings.findViewById(R.id.setting_clear_fl).performClick();
        // The row tap must have shown the days dialog, which is taken as the latest dialog; any
        // other dialog there fails the cast or the lookup.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_setting_clear_number)).setText(days);
        // The positive button stores the days, or refuses them when empty or 0, and closes the
        // dialog in either case.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }
}
