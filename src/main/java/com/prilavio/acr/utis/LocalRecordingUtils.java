/*
 * Scans the recordings folder and inserts a row for each audio file the database lacks. Files are
 * filtered by type, size, age and existing rows, including recorder-screen files. Each file that
 * passes becomes a RecordCall built from its name, its audio length and its timestamps. All new
 * rows are saved in one batch at the end.
 */
package com.prilavio.acr.utis;

import android.text.format.Formatter;

import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.javabean.RecordCall;
import com.prilavio.acr.javabean.RecordPenCall;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Brings the recordings folder and RecordCallDb in line: audio files in
 * AppPreferences.getFilesDirectory() that have no row yet are added as call recordings.
 */
public class LocalRecordingUtils {

    /**
     * The formats the settings offer; the current one is accepted too.
     */
    private static final String[] FORMATS = {"3gp", "amr", "m4a"};

    /**
     * Files younger than this may still be written, or wait for RecordCallService or the recorder
     * screen to save their own row, so they are left for a later sync.
     */
    private static final long SETTLE_MS = 60 * 1000L;

    /**
     * RecordCallService names a file number + "_yyyyMMdd_HHmmss" + createTempFile's random digits
     * (negative on older systems), e.g. "15551234_20240102_103000123456.3gp".
     */
    private static final Pattern CALL_FILE = Pattern.compile("^(.*)_(\\d{8}_\\d{6})-?\\d*\\.[^.]+$");

    /**
     * Synchronous, for a worker thread; one sync at a time, so overlapping reloads save each file
     * once. Returns the rows it added (empty when none). Numbers read
     * from file names have lost their '+', as in RecordCallService's names; the call direction is
     * unknown, so phonestatus stays 0 and the rows show under All only.
     */
    public static synchronized List<RecordCall> getShowAllRecordFiles() {
        List<RecordCall> added = new ArrayList<RecordCall>();
        // listFiles gives null when the folder is missing or cannot be read, which ends the sync
        // with nothing added.
        File[] files = AppPreferences.getFilesDirectory().listFiles();
        if (files == null) {
            return added;
        }
        // Recorder-screen files live in the same folder but belong to RecordPenCall rows.
        Set<String> penPaths = new HashSet<String>();
        List<RecordPenCall> penCalls = RecordCallDb.get().getRecordPenAll();
        if (penCalls != null) {
            for (RecordPenCall penCall : penCalls) {
                penPaths.add(penCall.getFilepath());
            }
        }
        // One clock reading serves the whole pass, so every file's age is judged against the same
        // instant.
        long now = System.currentTimeMillis();
        for (File file : files) {
            try {
                String path = file.getAbsolutePath();
                // As in RecordCallService, 1024 bytes or less is not a recording.
                if (!file.isFile() || !isRecordingFormat(file.getName()) || file.length() <= 1024
                        || now - file.lastModified() < SETTLE_MS
                        || penPaths.contains(path) || RecordCallDb.get().isRecordingExist(path)) {
                    continue;
                }
                added.add(toRecordCall(file));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (added.size() > 0) {
            // One batch save after the loop; the database is not touched when nothing was found.
            RecordCallDb.get().saveRecordDataList(added);
        }
        if (LogE.isLog) {
            LogE.e("alldata", "local recordings added: " + added.size());
        }
        return added;
    }

    private static boolean isRecordingFormat(String name) {
        // lastIndexOf takes the final extension, so "call.m4a.3gp" counts as 3gp.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        // Lower-casing lets "CALL.M4A" match "m4a".
        String ext = name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
        for (String format : FORMATS) {
            if (format.equals(ext)) {
                return true;
            }
        }
        return ext.equals(AppPreferences.getRecordingFormat());
    }

    /**
     * Fills a row the way RecordCallService.saveDataToDb does. Start time comes from the name
     * when it has RecordCallService's pattern, otherwise from the file's time minus its length.
     */
    private static RecordCall toRecordCall(File file) {
        String path = file.getAbsolutePath();
        String name = file.getName();
        RecordCall recordCall = new RecordCall();
        recordCall.setFilepath(path);
        recordCall.setFilesize(file.length());
        recordCall.setFilesizestring(Formatter.formatFileSize(MyApplication.getInstance(), file.length()));

        long duration = RecordUtil.getAudioDuration(path);
        // A negative duration from the audio lookup counts as unknown and becomes 0.
        long timespan = duration > 0 ? duration : 0;
        long starttime = 0;
        // Group 1 is the number and group 2 is the 15-character "yyyyMMdd_HHmmss" stamp; the
        // random digits and optional minus before the extension are dropped. Group 1 is greedy, so
        // when there are extra underscores, everything up to the last stamp goes to the number.
        Matcher matcher = CALL_FILE.matcher(name);
        if (matcher.matches()) {
            String number = matcher.group(1);
            // A call without a number is saved as "null_yyyyMMdd_HHmmss...".
            if (!"null".equals(number) && !"".equals(number)) {
                recordCall.setNumber(number);
            }
            // The stored name is the file name without the random digits and extension, with the
            // "null" prefix kept.
            recordCall.setFilename(number + "_" + matcher.group(2));
            try {
                // The stamp is parsed in the device's default time zone. A failed parse leaves
                // starttime at 0, which falls to the file-time branch below.
                starttime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)
                        .parse(matcher.group(2)).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            recordCall.setFilename(name.substring(0, name.lastIndexOf('.')));
        }
        if (starttime > 0) {
            // For a stamp of 10:30:00 and a file last written at 10:32:15 with no readable
            // duration, the span becomes 135000 ms.
            if (timespan == 0 && file.lastModified() > starttime) {
                // Wall-clock fallback, as in RecordCallService.
                timespan = file.lastModified() - starttime;
            }
        } else {
            // Without a stamp, the start is counted back from the last write: a file written at
            // 12:00:00 with a 90000 ms duration starts at 11:58:30.
            starttime = file.lastModified() - timespan;
        }
        recordCall.setStarttime(starttime);
        recordCall.setEndtime(starttime + timespan);
        recordCall.setTimespan(timespan);

        String contactName = RecordUtil.getContactName(MyApplication.getInstance(), recordCall.getNumber());
        // 101 for a number found in contacts, 100 otherwise.
        if (contactName != null) {
            recordCall.setName(contactName);
            recordCall.setNumbertype(101);
        } else {
            recordCall.setNumbertype(100);
        }
        // Found on disk, so not announced as a new recording.
        recordCall.setIsread(true);
        // The list text is worked out now, relative to the day of the sync, and stored with the
        // row.
        recordCall.setRecorddate(DateUtil.formatCallLogDate(new Date(starttime)));
        return recordCall;
    }
}
