/*
 * Stores and reads recording-related user settings in Android SharedPreferences, mostly through
 * static getter and setter pairs. Most settings live in their own preferences file, named by the
 * string passed to getSharedPreferences. Accessors open that file through the application
 * instance, and a few through a caller's Context, always with MODE_MULTI_PROCESS. Setters use
 * apply, which updates the in-memory values at once and writes to disk in the background. Getters
 * pass a fixed default for when nothing is stored yet, and the directory getter falls back to a
 * default external-storage path.
 */
package com.prilavio.acr.utis;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Environment;

import com.prilavio.acr.application.MyApplication;

import java.io.File;

public class AppPreferences {

    /**
     * Resolved once when the class loads, from the primary external storage root; the trailing
     * slash lets callers append names directly.
     */
    private static final String DEFAULTRECORDFILEPATH
            = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CallRecording/";

    /**
     * Several file names here differ from the key stored inside them. For example, file "outdelay"
     * holds key "outgoingdelay" and file "shownew" holds "newrec"; both names must be kept when
     * editing.
     */
    private static final String OUTDELAY = "outdelay";

    /**
     * File "indelay" holds its value under the key "incomedelay".
     */
    private static final String INDELAY = "indelay";

    private static final String LOUDENABLE = "loudenable";

    /**
     * File name for the value stored under the key "xuanfu_position".
     */
    private static final String XUANFUPOSITION = "XUANFUPOSITION";

    private static final String SHOWNEW = "shownew";

    /**
     * These two file names are used as they stand, while their keys are the all-capitals strings
     * "CLEARRECORDDATA" and "CLEARRECORDDATASTRING".
     */
    private static final String CLEARRECORDDATA = "clearRecordData";

    private static final String CLEARRECORDDATASTRING = "clearRecordDataString";
    /**
     * File "audiosource" stores its value under the key "AUDIOSOURCE"; file and key differ in
     * case, and both spellings must be kept.
     */
    private static String AUDIOSOURCE = "audiosource";
    /**
     * The recording directory uses "FilesDirectoryNew" both as file name and as key.
     */
    private static String RECORDFILEPATH = "FilesDirectoryNew";

    /**
     * Returns true until setShowCustomGudioSettingDialog has stored false.
     */
    public static boolean IsShowCustomGudioSettingDialog() {
        SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("ShowCustomGudioSettingDialog", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        boolean value = sharedPreferences.getBoolean("ShowCustomGudioSettingDialog", true);
        return value;
    }

    /**
     * Only ever stores false; no method in this class sets the flag back to true.
     */
    public static void setShowCustomGudioSettingDialog() {
        SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("ShowCustomGudioSettingDialog", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("ShowCustomGudioSettingDialog", false);
        editor.apply();
    }

    /**
     * Same one-way flag as the custom dialog one, but kept in its own file and key
     * "IsShowGudioSettingDialog".
     */
    public static boolean IsShowGudioSettingDialog() {
        SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("IsShowGudioSettingDialog", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        boolean value = sharedPreferences.getBoolean("IsShowGudioSettingDialog", true);
        return value;
    }

    public static void setShowGudioSettingDialog() {
        SharedPreferences sharedPreferences = MyApplication.getInstance().getSharedPreferences("IsShowGudioSettingDialog", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("IsShowGudioSettingDialog", false);
        editor.apply();
    }

    /**
     * Stored as a plain int; nothing here checks that it is a valid MediaRecorder audio source.
     */
    public static int getAudioSource() {

        SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences(AUDIOSOURCE, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        //Default Audio Source
        int value = preferences.getInt("AUDIOSOURCE", MediaRecorder.AudioSource.MIC);
        return value;
    }

    public static void setAudioSource(int value) {

        SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences(AUDIOSOURCE, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("AUDIOSOURCE", value);
        editor.apply();
    }

    /**
     * Off by default, while the Wi-Fi variant below defaults to on; the two flags live in separate
     * files.
     */
    public static boolean isAutoSaveCloud() {
        SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences("isAutoSaveCloud", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        boolean value = preferences.getBoolean("isAutoSaveCloud", false);
        return value;
    }

    public static void setAutoSaveCloud(boolean value) {
        SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences("isAutoSaveCloud", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isAutoSaveCloud", value);
        editor.apply();
    }

    public static boolean isWifiAutoSaveCloud() {
        SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences("isWifiAutoSaveCloud", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        boolean value = preferences.getBoolean("isWifiAutoSaveCloud", true);
        return value;
    }

    public static void setWifiAutoSaveCloud(boolean value) {
        SharedPreferences preferences = MyApplication.getInstance().getSharedPreferences("isWifiAutoSaveCloud", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isWifiAutoSaveCloud", value);
        editor.apply();
    }

    /**
     * Unlike their neighbours these are instance methods, though they read no instance state; both
     * directions default to enabled.
     */
    public boolean isRecordingIncomingEnabled() {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("RecordingIncomingEnabled", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return pref.getBoolean("RecordingIncomingEnabled", true);
    }

    public void setRecordingIncomingEnabled(boolean enabled) {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("RecordingIncomingEnabled", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("RecordingIncomingEnabled", enabled);
        editor.apply();
    }

    public boolean isRecordingOutgoingEnabled() {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("RecordingOutgoingEnabled", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return pref.getBoolean("RecordingOutgoingEnabled", true);
    }

    public void setRecordingOutgoingEnabled(boolean enabled) {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("RecordingOutgoingEnabled", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("RecordingOutgoingEnabled", enabled);
        editor.apply();
    }

    /**
     * Returns mode 0 while nothing is stored.
     */
    public static int getRecordMode() {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("RecordMode", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return pref.getInt("RecordMode", 0);
    }

    public static void setRecordMode(int value) {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("RecordMode", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("RecordMode", value);
        editor.apply();
    }

    /**
     * Both call-filter flags below default to false when unset.
     */
    public static boolean getRecordUnknownCall() {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("RecordUnknownCall", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return pref.getBoolean("RecordUnknownCall", false);
    }

    public static void setRecordUnknownCall(boolean enabled) {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("RecordUnknownCall", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("RecordUnknownCall", enabled);
        editor.apply();
    }

    public static boolean getRecordContactCall() {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("RecordContactCall", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return pref.getBoolean("RecordContactCall", false);
    }

    public static void setRecordContactCall(boolean enabled) {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("RecordContactCall", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("RecordContactCall", enabled);
        editor.apply();
    }

    /**
     * LOUDENABLE serves as both file name and key; the getter defaults to false.
     */
    public static void setLoudEnabled(boolean loudenable) {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences(LOUDENABLE, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(LOUDENABLE, loudenable);
        editor.apply();
    }

    public static boolean getLoudEnabled() {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences(LOUDENABLE, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return pref.getBoolean(LOUDENABLE, false);
    }

    /**
     * Stores the value with no range check; getOutDelayEnabled returns 0 until something is
     * stored.
     */
    public static void setOutDelayEnabled(int delay) {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences(OUTDELAY, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("outgoingdelay", delay);
        editor.apply();
    }

    public static int getOutDelayEnabled() {
        return MyApplication.getInstance().getSharedPreferences(OUTDELAY, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getInt("outgoingdelay", 0);
    }

    /**
     * The default is 190 dp passed through Utils.dip2px for this context, so the unset value
     * varies by screen density; a stored value is returned unchanged.
     */
    public static int getXuanfuPosition(Context context) {
        int pos = Utils.dip2px(context, 190);
        SharedPreferences pref = context.getSharedPreferences(XUANFUPOSITION, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        pos = pref.getInt("xuanfu_position", pos);
        return pos;
    }

    /**
     * Uses the caller's Context rather than the application instance; both reach the same app-wide
     * file by name.
     */
    public static void setXuanfuPosition(Context context, int pos) {
        SharedPreferences pref = context.getSharedPreferences(XUANFUPOSITION, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("xuanfu_position", pos);
        editor.apply();
    }

    /**
     * Same pattern as the outgoing delay: no range check, and the getter defaults to 0.
     */
    public static void setInDelayEnabled(int delay) {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences(INDELAY, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("incomedelay", delay);
        editor.apply();
    }

    public static int getInDelayEnabled() {
        return MyApplication.getInstance().getSharedPreferences(INDELAY, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getInt("incomedelay", 0);
    }

    public static int getRecordedTip() {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("RecordedTip", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return pref.getInt("RecordedTip", 0);
    }

    public static void setRecordedTip(int value) {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("RecordedTip", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("RecordedTip", value);
        editor.apply();
    }

    /**
     * The getter defaults to true, so the flag reads as set until false is stored.
     */
    public static void setShowNew(boolean enabled) {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences(SHOWNEW, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("newrec", enabled);
        editor.apply();
    }

    public static boolean getShowNew() {
        return MyApplication.getInstance().getSharedPreferences(SHOWNEW, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getBoolean("newrec", true);
    }

    public static void setClearRecordData(int value) {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences(CLEARRECORDDATA, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("CLEARRECORDDATA", value);
        editor.apply();
    }

    public static int getClearRecordData() {
        return MyApplication.getInstance().getSharedPreferences(CLEARRECORDDATA, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getInt("CLEARRECORDDATA", 0);
    }

    public static void setClearRecordDataString(String value) {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences(CLEARRECORDDATASTRING, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("CLEARRECORDDATASTRING", value);
        editor.apply();
    }

    /**
     * Returns null while no string has been stored, so callers must handle null.
     */
    public static String getClearRecordDataString() {
        return MyApplication.getInstance().getSharedPreferences(CLEARRECORDDATASTRING, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).getString("CLEARRECORDDATASTRING", null);
    }

    /**
     * Defaults to enabled when nothing is stored.
     */
    public static boolean isNotificationEnabled() {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("NotificationEnabled", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return pref.getBoolean("NotificationEnabled", true);
    }

    public static void setNotificationEnabled(boolean enabled) {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("NotificationEnabled", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("NotificationEnabled", enabled);
        editor.apply();
    }

    /**
     * Reads through the given Context while the setter uses the application instance; both reach
     * the same "RecordingEnabled" file, defaulting to true.
     */
    public static boolean isRecordingEnabled(Context context) {
        SharedPreferences pref = context.getSharedPreferences("RecordingEnabled", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return pref.getBoolean("RecordingEnabled", true);
    }

    public static void setRecordingEnabled(boolean enabled) {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("RecordingEnabled", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("RecordingEnabled", enabled);
        editor.apply();
    }

    /**
     * Defaults to "3gp"; any stored string comes back as it was written, with no check against
     * known formats.
     */
    public static String getRecordingFormat() {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("RecordingFormat", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return pref.getString("RecordingFormat", "3gp");
    }

    public static void setRecordingFormat(String value) {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences("RecordingFormat", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("RecordingFormat", value);
        editor.apply();
    }

    /**
     * Returns the stored directory, creating it if missing; if creation fails, the default path is
     * returned without being created or checked. For example, when mkdirs returns false for the
     * stored path, the caller gets DEFAULTRECORDFILEPATH instead.
     */
    public static File getFilesDirectory() {
        String path = getRecordFilePath();
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            dir = new File(DEFAULTRECORDFILEPATH);
        }
        return dir;
    }

    /**
     * Stores the path exactly as given; nothing checks that it exists or ends with a slash.
     */
    public static void setFilesDirectory(String path) {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences(RECORDFILEPATH, Context
                .MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("FilesDirectoryNew", path);
        editor.apply();
    }

    /**
     * Returns the stored string or DEFAULTRECORDFILEPATH without touching the file system;
     * getFilesDirectory adds the existence check.
     */
    public static String getRecordFilePath() {
        SharedPreferences pref = MyApplication.getInstance().getSharedPreferences(RECORDFILEPATH, Context
                .MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return pref.getString("FilesDirectoryNew", DEFAULTRECORDFILEPATH);
    }
}
