/*
 * Runs one cleanup per start on IntentService's worker thread: sartCleaning sends the action,
 * onHandleIntent checks it, and cleanUp reads the day count from AppPreferences, deletes old
 * recording files, then their rows through RecordCallDb, and finally broadcasts
 * RECORDING_UPDATE_BROADCAST locally.
 */
package com.prilavio.acr.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.receivers.LocalBroadcastActions;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.LogE;

import java.io.File;

/**
 * 定时清理录音: while "delete recordings older than N days" is set, removes the call recordings
 * older than N days, files and rows, then tells the lists to reload.
 */
public class CleanupService extends IntentService {

    private static final String ACTION_CLEAN_UP = "com.prilavio.acr.ACTION_CLEAN_UP";

    public CleanupService() {
        super("CleanupService");
    }

    public static void sartCleaning(Context context) {
        Intent intent = new Intent(context, CleanupService.class);
        intent.setAction(ACTION_CLEAN_UP);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or one without this action, does nothing.
        if (intent != null && ACTION_CLEAN_UP.equals(intent.getAction())) {
            cleanUp();
        }
    }

    private void cleanUp() {
        // Null or empty means the setting is off.
        String clearRecordDataString = AppPreferences.getClearRecordDataString();
        if (clearRecordDataString == null || "".equals(clearRecordDataString)) {
            return;
        }
        int days;
        try {
            // Spaces are trimmed, so " 7 " counts as 7; any other text that is not a whole number
            // ends the run.
            days = Integer.parseInt(clearRecordDataString.trim());
        } catch (NumberFormatException e) {
            return;
        }
        // Zero or negative values end the run too. Below, 24L keeps the product long: 30 days is
        // 2,592,000,000 ms, more than an int holds; 7 days gives a cutoff 604,800,000 ms before
        // now.
        if (days <= 0) {
            return;
        }
        // endtime is in milliseconds.
        long cutoff = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        if (LogE.isLog)
            LogE.e("wbb", "清理录音: " + days + " 天前, " + cutoff);

        // Only files that belong to a call recording: the recorder's own files share the folder
        // and keep their rows.
        File[] files = AppPreferences.getFilesDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.lastModified() < cutoff
                        && RecordCallDb.get().isRecordingExist(file.getAbsolutePath())) {
                    file.delete();
                }
            }
        }
        // Runs after the file loop, which asks RecordCallDb about each path while the rows are
        // still present.
        RecordCallDb.get().deleteDataFromDate(cutoff);

        // Sent even when nothing was removed, so listeners reload after every run.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(new Intent(LocalBroadcastActions.RECORDING_UPDATE_BROADCAST));
    }

}
