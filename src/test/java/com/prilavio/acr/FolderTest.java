/*
 * Tests the recordings-folder picker reached from Settings. It lists the folders of the phone's
 * storage or of an SD card, and the header's right menu saves the folder shown, with a trailing
 * slash, as the recordings path. Settings shows that path after it resumes, and new recordings
 * land there. Before each test, a fake phone storage is built in a temp directory and QuerySpace's
 * static instance is reset. The WithSdCard shadow adds a second external files folder, which the
 * screen offers as a card.
 */
package com.prilavio.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.prilavio.acr.SettingsTest.text;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.prilavio.acr.activitys.GetFilepathActivity;
import com.prilavio.acr.activitys.SettingsActivity;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.QuerySpace;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The recordings folder: GetFilepathActivity browses the phone's storage or an SD card. */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    /**
     * Root of the fake phone storage, rebuilt under a new temp directory before each test.
     */
    private File phone;

    /** The phone's storage, at the path phones mount it under, with two folders and a file. */
    @Before
    public void storage() throws Exception {
        phone = new File(RuntimeEnvironment.getTempDirectory().create("phone").toFile(), "storage/emulated/0");
        new File(phone, "Music").mkdirs();
        new File(phone, "Recordings").mkdirs();
        // A plain file next to the two folders; the listing later counts only the two folders.
        new File(phone, "notes.txt").createNewFile();
        ShadowEnvironment.setExternalStorageDirectory(phone.toPath());
        // Points Environment's external storage at the fake tree and marks it mounted so the phone
        // button can browse it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new process: QuerySpace keeps the application of an earlier test otherwise.
        ReflectionHelpers.setStaticField(QuerySpace.class, "querySpace", null);
    }

    /** A phone with an SD card: its app folder is the second of the external files folders. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class WithSdCard extends ShadowContextImpl {
        /**
         * Static because Robolectric creates the shadow itself; the test sets it before any screen
         * asks for the external files folders.
         */
        static File card;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // Keeps the real first entry and adds the app folder on the card as the second, the
            // one the picker treats as the SD card.
            return new File[]{super.getExternalFilesDirs(type)[0], new File(card, "Android/data/com.prilavio.acr/files")};
        }
    }

    private static void open(ListView list, int position) {
        // Builds the row view for the position and clicks it as a tap would, using the position as
        // the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void chosenFolderIsStoredShownAndGetsNewRecordings() {
        // The controller, not just the activity, is kept so Settings can be paused and resumed
        // later.
        ActivityController<SettingsActivity> settings = SettingsTest.openSettingsScreen();
        settings.get().findViewById(R.id.setting_filepath_fl).performClick();
        GetFilepathActivity files = SettingsTest.next(GetFilepathActivity.class);
        // Without a second external files folder the SD button stays hidden.
        assertEquals(View.GONE, files.findViewById(R.id.sd).getVisibility());

        files.findViewById(R.id.phone).performClick();
        ListView list = files.findViewById(R.id.lv_filebrower);
        assertEquals(phone.getPath(), text(files, R.id.getfilepath_lv_text));
        // Only Music and Recordings are listed, not notes.txt; position 1 is Recordings, as the
        // shown path after the tap proves.
        assertEquals(2, list.getAdapter().getCount());
        open(list, 1);
        assertEquals(phone.getPath() + "/Recordings", text(files, R.id.getfilepath_lv_text));
        files.findViewById(R.id.header_right_menu).performClick();
        assertTrue(files.isFinishing());
        // Saving from the header's right menu closes the picker and stores the path with a
        // trailing slash.
        assertEquals(phone.getPath() + "/Recordings/", AppPreferences.getRecordFilePath());

        // Pause and resume make Settings read the stored path again.
        settings.pause().resume();
        assertEquals(phone.getPath() + "/Recordings/", text(settings.get(), R.id.setting_filepath_massage));
        // A recording made now is written into the chosen Recordings folder.
        assertEquals(new File(phone, "Recordings"), SettingsTest.recordCall().getParentFile());
    }

    @Test
    @Config(shadows = WithSdCard.class)
    public void sdCardIsOfferedWhenFound() throws Exception {
        WithSdCard.card = RuntimeEnvironment.getTempDirectory().create("sdcard").toFile();
        new File(WithSdCard.card, "Calls").mkdirs();
        File app = new File(WithSdCard.card, "Android/data/com.prilavio.acr/files");
        app.mkdirs();
        // Marking the app folder removable and mounted is what makes the picker show the SD
        // button.
        ShadowEnvironment.setExternalStorageRemovable(app, true);
        ShadowEnvironment.setExternalStorageState(app, Environment.MEDIA_MOUNTED);

        SettingsTest.openSettings().findViewById(R.id.setting_filepath_fl).performClick();
        GetFilepathActivity files = SettingsTest.next(GetFilepathActivity.class);
        assertEquals(View.VISIBLE, files.findViewById(R.id.sd).getVisibility());
        // The card taken out after the screen offered it: the tap only asks to check the card.
        ShadowEnvironment.setExternalStorageState(app, Environment.MEDIA_REMOVED);
        files.findViewById(R.id.sd).performClick();
        assertEquals("Please check the SD card is inserted or damaged", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(app, Environment.MEDIA_MOUNTED);
        files.findViewById(R.id.sd).performClick();
        ListView list = files.findViewById(R.id.lv_filebrower);
        // Browsing starts at the card's root, not at the app folder deep inside it; position 1 is
        // then Calls.
        assertEquals(WithSdCard.card.getPath(), text(files, R.id.getfilepath_lv_text));
        open(list, 1);
        files.findViewById(R.id.header_right_menu).performClick();
        assertEquals(WithSdCard.card.getPath() + "/Calls/", AppPreferences.getRecordFilePath());
    }

    @Test
    public void rootAndEmptyPathsAreRefused() {
        String before = AppPreferences.getRecordFilePath();
        SettingsTest.openSettings().findViewById(R.id.setting_filepath_fl).performClick();
        GetFilepathActivity files = SettingsTest.next(GetFilepathActivity.class);
        // Saving before any folder is chosen shows "The path error"; the root "/" is refused the
        // same way, for two toasts in all.
        files.findViewById(R.id.header_right_menu).performClick();
        assertEquals("The path error", ShadowToast.getTextOfLatestToast());
        files.init(new File("/"));
        assertEquals("/", text(files, R.id.getfilepath_lv_text));
        files.findViewById(R.id.header_right_menu).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        // Neither refusal changes the stored path or closes the picker.
        assertEquals(before, AppPreferences.getRecordFilePath());
        assertFalse(files.isFinishing());
    }
}
