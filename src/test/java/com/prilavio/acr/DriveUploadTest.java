/*
 * Checks Google Drive upload from the detail sheet's upload button and from the automatic upload.
 * The automatic upload is started directly by UploadManager.startAutoUpload, by leaving Cloud
 * backup, by the failure notification's action and by newly saved calls and memos. Each test seeds
 * files and RecordCallDb rows with recording() and signs in through DriveSignInTest's helpers. It
 * then inspects the Drive server's items for one folder and byte-identical files, the upload flags
 * in the database, and the summary notification under id 100101. settle() ends every test that
 * runs an automatic upload, so none is still marked running when the next test starts.
 */
package com.prilavio.acr;

import static com.prilavio.acr.DriveSignInTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.prilavio.acr.activitys.CloudSettingActivity;
import com.prilavio.acr.cloudstorage.googledrive.DriveStatic;
import com.prilavio.acr.cloudstorage.googledrive.driveutil.DrivePreferences;
import com.prilavio.acr.cloudstorage.googledrive.manager.upload.UploadManager;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.javabean.RecordCall;
import com.prilavio.acr.javabean.RecordPenCall;
import com.prilavio.acr.servers.DriveServer;
import com.prilavio.acr.servers.GoogleSignInServer;
import com.prilavio.acr.services.MyService;
import com.prilavio.acr.utis.AppPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Drive upload: the detail sheet's upload button and the automatic upload, against the replacements. */
@RunWith(RobolectricTestRunner.class)
public class DriveUploadTest {
    GoogleSignInServer signIn;
    DriveServer drive;
    Application app;

    @Before
    public void servers() throws Exception {
        app = RuntimeEnvironment.getApplication();
        signIn = new GoogleSignInServer();
        drive = new DriveServer(signIn);
        DriveStatic.ACCOUNTS_HOST = signIn.url();
        DriveStatic.OAUTH2_HOST = signIn.url();
        DriveStatic.GOOGLEAPIS_HOST = drive.url();
        // RecordCallDb and the recordings folder outlive a test: drop what earlier tests left.
        RecordCallDb.get().deleteDataFromDate(Long.MAX_VALUE);
        // The memo list may be null, which the loop condition allows for; each memo is deleted by
        // its file path.
        List<RecordPenCall> memos = RecordCallDb.get().getRecordPenAll();
        for (int i = 0; memos != null && i < memos.size(); i++) {
            RecordCallDb.get().deleteRecordPenFromPath(memos.get(i).getFilepath());
        }
        // listFiles is null when the folder does not exist yet; leftover files and rows would
        // otherwise join the automatic uploads and change the counts asserted below.
        File[] old = AppPreferences.getFilesDirectory().listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    @After
    public void stop() {
        signIn.stop();
        drive.stop();
    }

    /**
     * Writes a header, the name and 2048 zero bytes, so files differ by name and byte comparisons
     * catch a mix-up. It then saves a row for the file: a RecordPenCall for a memo, a RecordCall
     * otherwise, both spanning the last 5 s.
     */
    private File recording(String name, boolean memo) throws Exception {
        File file = new File(AppPreferences.getFilesDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("#!AMR\n" + name).getBytes());
            out.write(new byte[2048]);
        }
        long now = System.currentTimeMillis();
        if (memo) {
            RecordPenCall pen = new RecordPenCall();
            pen.setFilepath(file.getPath());
            pen.setFilename(name);
            pen.setStarttime(now - 5000);
            pen.setEndtime(now);
            RecordCallDb.get().saveRecordData(pen);
        } else {
            RecordCall call = new RecordCall();
            call.setNumber("5550100");
            call.setFilepath(file.getPath());
            call.setFilename(name);
            call.setPhonestatus(110);
            call.setStarttime(now - 5000);
            call.setEndtime(now);
            call.setTimespan(5000);
            RecordCallDb.get().saveRecordData(call);
        }
        return file;
    }

    /** Main screen, Cloud backup, log in; returns the Cloud backup screen. */
    private ActivityController<CloudSettingActivity> signedIn(Activity main) throws Exception {
        ActivityController<CloudSettingActivity> cloud = DriveSignInTest.openCloudBackup(main);
        DriveSignInTest.logIn(cloud.get());
        await(() -> DrivePreferences.getGooleEmail() != null);
        return cloud;
    }

    /**
     * Sets a connected active network of Wi-Fi type when on, mobile type otherwise, to satisfy or
     * block the Wi-Fi-only setting.
     */
    private void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Null until a summary is posted under id 100101; later posts under that id replace the
     * earlier one.
     */
    private Notification summary() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100101);
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** Lets the finished AutoUpload clear its running flag on the main thread. */
    private static void settle() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Items with the DriveServer.FOLDER mime type; the tests expect exactly one, shared by every
     * uploaded file.
     */
    private List<DriveServer.Item> folders() {
        List<DriveServer.Item> folders = new ArrayList<>();
        for (DriveServer.Item item : drive.items.values()) {
            if (DriveServer.FOLDER.equals(item.mimeType)) {
                folders.add(item);
            }
        }
        return folders;
    }

    /**
     * The first item named like the file, or null; each test gives its recordings distinct names.
     */
    private DriveServer.Item stored(File file) {
        for (DriveServer.Item item : drive.items.values()) {
            if (item.name.equals(file.getName())) {
                return item;
            }
        }
        return null;
    }

    /**
     * The upload toasts use a custom view, so the message is read from its upload_erro_text view.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.upload_erro_text)).getText().toString();
    }

    /**
     * The upload button creates the CallRecorder folder, stores the file in it byte for byte and
     * sets isupload to 1. The row then gains a drawable at index 2 of getCompoundDrawables, which
     * returns left, top, right, bottom, so it sits to the right of the time.
     */
    @Test
    public void uploadButtonStoresTheFileInTheFolderAndMarksTheRow() throws Exception {
        File file = recording("call1.amr", false);
        Activity main = DriveSignInTest.mainScreen();
        signedIn(main);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.record_item_fl).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();

        sheet.findViewById(R.id.detail_upload_click).performClick();
        await(() -> "Uploaded".equals(((TextView) sheet.findViewById(R.id.detail_upload)).getText().toString()));

        assertEquals("recording uploaded to Google Drive", toast());
        assertEquals(1, folders().size());
        assertEquals("CallRecorder", folders().get(0).name);
        assertEquals(folders().get(0).id, stored(file).parents.get(0));
        assertArrayEquals(Files.readAllBytes(file.toPath()), stored(file).data);
        await(() -> RecordCallDb.get().getRecordAll().get(0).getIsupload() == 1);
        TextView time = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.record_item_time_text);
        await(() -> time.getCompoundDrawables()[2] != null);
    }

    @Test
    public void uploadButtonWithoutTokenOpensCloudBackupAndAMissingFileFails() throws Exception {
        File file = recording("call2.amr", false);
        Activity main = DriveSignInTest.mainScreen();
        // Drops the intents queued by launch, so the next started intent comes from the upload
        // button.
        shadowOf(app).clearNextStartedActivities();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.record_item_fl).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();

        sheet.findViewById(R.id.detail_upload_click).performClick();
        // Without a token the button opens Cloud backup and reports failure, and the label keeps
        // "Upload".
        assertEquals(CloudSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Upload failed", toast());
        assertEquals("Upload", ((TextView) sheet.findViewById(R.id.detail_upload)).getText().toString());

        // A missing file is reported (-2) before the token is looked at.
        assertTrue(file.delete());
        // Clears the earlier toast so the message read next comes from the second click alone.
        ShadowToast.reset();
        sheet.findViewById(R.id.detail_upload_click).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Upload failed", toast());
        assertTrue(drive.items.isEmpty());
    }

    /**
     * With auto-upload on, leaving Cloud backup uploads the call and the memo together into one
     * folder. The summary counts both, no row is left un-uploaded, and the memo row gains an
     * upload date.
     */
    @Test
    public void leavingCloudBackupUploadsEveryRecordingAndMemo() throws Exception {
        File call = recording("call3.amr", false);
        File memo = recording("memo3.amr", true);
        wifi(true);
        ActivityController<CloudSettingActivity> cloud = signedIn(DriveSignInTest.mainScreen());
        cloud.get().findViewById(R.id.upload_auto_click).performClick();

        cloud.get().findViewById(R.id.upload_black).performClick();
        // The lifecycle is driven by hand after the back tap, since Robolectric does not run it
        // when an activity finishes.
        cloud.pause().stop().destroy();
        await(() -> summary() != null);

        assertEquals("2 recordings uploaded to Google Drive", title(summary()));
        assertEquals(1, folders().size());
        assertEquals(folders().get(0).id, stored(call).parents.get(0));
        assertEquals(folders().get(0).id, stored(memo).parents.get(0));
        assertArrayEquals(Files.readAllBytes(memo.toPath()), stored(memo).data);
        await(() -> RecordCallDb.get().getAllNoUploadData().isEmpty());
        assertNotNull(RecordCallDb.get().getRecordPenAll().get(0).getUploaddate());
        settle();
    }

    @Test
    public void autoUploadWaitsForWifiAndRefreshesAnExpiredToken() throws Exception {
        File memo = recording("memo4.amr", true);
        // A one-second lifetime at sign-in makes the stored token lapse; 3600 is restored before
        // any refresh, which is why the refreshed token reports "3600".
        signIn.expiresIn = 1;
        signedIn(DriveSignInTest.mainScreen());
        String expired = DrivePreferences.getAccessToken();
        signIn.expiresIn = 3600;

        UploadManager.startAutoUpload(app);  // auto-upload off
        AppPreferences.setAutoSaveCloud(true);
        wifi(false);
        UploadManager.startAutoUpload(app);  // Wi-Fi only, on mobile data
        // A null summary after settle shows that neither of the two calls uploaded anything.
        settle();
        assertNull(summary());

        // 1100 ms outlasts the one-second lifetime, so this run must refresh the token before
        // uploading, giving a token different from the expired one.
        Thread.sleep(1100);
        wifi(true);
        UploadManager.startAutoUpload(app);
        await(() -> summary() != null);
        assertEquals("1 recording uploaded to Google Drive", title(summary()));
        assertNotEquals(expired, DrivePreferences.getAccessToken());
        assertEquals("3600", DrivePreferences.getExpiresIn());
        assertNotNull(stored(memo));
        settle();
    }

    @Test
    public void refusedTokenIsCountedAsFailedAndReUploadStartsAgain() throws Exception {
        recording("call5.amr", false);
        recording("memo5.amr", true);
        signedIn(DriveSignInTest.mainScreen());
        String token = DrivePreferences.getAccessToken();
        AppPreferences.setAutoSaveCloud(true);
        // Wi-Fi-only is off so the run does not depend on the network type.
        AppPreferences.setWifiAutoSaveCloud(false);
        DrivePreferences.setAccessToken("ya29.not-issued");
        UploadManager.startAutoUpload(app);
        await(() -> summary() != null);
        Notification failed = summary();
        assertEquals("2 recordings failed to upload to Google Drive", title(failed));
        assertEquals("Re-Upload", failed.actions[0].title.toString());
        assertTrue(drive.items.isEmpty());
        assertEquals(2, RecordCallDb.get().getAllNoUploadData().size());
        settle();

        // The real token is restored before the action's PendingIntent is sent. The wait looks for
        // "uploaded" because the failed summary stays posted under the same id until it is
        // replaced.
        DrivePreferences.setAccessToken(token);
        failed.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> summary() != null && title(summary()).contains("uploaded"));
        assertEquals("2 recordings uploaded to Google Drive", title(summary()));
        // Items minus folders counts only files: two, one per recording.
        assertEquals(2, drive.items.size() - folders().size());
        settle();
    }

    /**
     * A call recorded through MyService, then a memo recorded with the RecordPenTest helpers, each
     * trigger an upload of their own file once saved, with separate summaries.
     */
    @Test
    public void aSavedCallAndASavedMemoStartTheAutoUpload() throws Exception {
        signedIn(DriveSignInTest.mainScreen());
        AppPreferences.setAutoSaveCloud(true);
        AppPreferences.setWifiAutoSaveCloud(false);
        CallSystem sys = new CallSystem();
        sys.start(new Intent(app, MyService.class));
        File call = sys.answeredCall("5550106", 32000);
        sys.await(() -> summary() != null);
        assertEquals("1 recording uploaded to Google Drive", title(summary()));
        assertArrayEquals(Files.readAllBytes(call.toPath()), stored(call).data);
        await(() -> RecordCallDb.get().getRecordByNum("5550106").getIsupload() == 1);
        settle();

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(100101);
        RecordPenTest.Mic mic = RecordPenTest.device();
        View recorder = RecordPenTest.openRecorder().getWindow().getDecorView();
        RecordPenTest.start(recorder);
        mic.say(16000);
        RecordPenTest.tap(recorder, R.id.iv_stop);
        await(() -> summary() != null);
        assertEquals("1 recording uploaded to Google Drive", title(summary()));
        File memo = new File(RecordPenTest.rows().get(0).getFilepath());
        assertArrayEquals(Files.readAllBytes(memo.toPath()), stored(memo).data);
        await(() -> RecordPenTest.rows().get(0).getIsupload() == 1);
        // RecordPenTest.screen is a static field, so the recorder screen is destroyed here rather
        // than outliving the test.
        RecordPenTest.screen.pause().stop().destroy();
        settle();
    }
}
