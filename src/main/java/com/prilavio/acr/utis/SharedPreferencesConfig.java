/*
 * Stores small app settings, each in its own preferences file named by a constant and opened with
 * MODE_MULTI_PROCESS, with one setter and one getter per setting. Setters use apply(), which
 * updates the in-memory copy at once and writes to disk in the background, so a getter in the same
 * process sees the new value immediately. Each getter returns a fixed default until its setter has
 * run, and those defaults are what callers see on a fresh install. The class holds no state
 * besides the file-name constants.
 */
package com.prilavio.acr.utis;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Each setter and getter pair must use the same file name and key, or the getter silently returns
 * its default. Reading a key with a getter of another type throws ClassCastException, so a key's
 * stored type must stay the same.
 */
public class SharedPreferencesConfig {

    private static final String SWITCHL = "slanguage";

    private static final String FIRSTLANGUAGE = "firstlanguage";

    public static void SetSystemLanguage(Context mContext, boolean result) {
        // MODE_MULTI_PROCESS asks the framework to reload the file when another process has
        // changed it; every method here opens its file in this mode.
        SharedPreferences sharedLan = mContext.getSharedPreferences(FIRSTLANGUAGE, Context.MODE_MULTI_PROCESS);
        Editor editor = sharedLan.edit();
        editor.putBoolean("first_language", result);
        editor.apply();

    }

    /**
     * Defaults to true, so this reads true until false is stored.
     */
    public static boolean GetSystemLanguage(Context mContext) {
        SharedPreferences sharedLan = mContext.getSharedPreferences(FIRSTLANGUAGE, Context.MODE_MULTI_PROCESS);
        Boolean aBoolean = sharedLan.getBoolean("first_language", true);
        return aBoolean;

    }

    public static void SetSwitchLanguage(Context mContext, String type) {
        SharedPreferences sharedAccount = mContext.getSharedPreferences(SWITCHL, Context.MODE_MULTI_PROCESS);
        Editor editor = sharedAccount.edit();
        editor.putString("switchl", type);
        editor.apply();
    }

    public static String GetSwitchLanguage(Context mContext) {
        SharedPreferences sharedAccount = mContext.getSharedPreferences(SWITCHL, Context.MODE_MULTI_PROCESS);
        // With nothing stored, the language type is "en".
        String aString = sharedAccount.getString("switchl", "en");
        return aString;
    }

    private static final String CHANNEL = "channel";

    public static void SetChannel(Context mContext, String channel) {

        SharedPreferences sharedAccount = mContext.getSharedPreferences(CHANNEL, Context.MODE_MULTI_PROCESS);
        Editor editor = sharedAccount.edit();
        editor.putString("channel_tip", channel);
        editor.apply();
    }


    public static String GetChannel(Context mContext) {
        SharedPreferences sharedAccount = mContext.getSharedPreferences(CHANNEL, Context.MODE_MULTI_PROCESS);
        // Empty string until SetChannel stores a value.
        String aString = sharedAccount.getString("channel_tip", "");
        return aString;
    }


    /**
     * This file and FIRSTENTERSYSTEM both use the key "firstenter", but in different files, so
     * setFirstEnter and setIsFirstEnterSystem change independent values.
     */
    private static final String FIRSTENTER = "firstenter";

    public static void setFirstEnter(Context mContext, Boolean result) {


        SharedPreferences sharedLan = mContext.getSharedPreferences(FIRSTENTER, Context.MODE_MULTI_PROCESS);
        Editor editor = sharedLan.edit();
        editor.putBoolean("firstenter", result);
        editor.apply();

    }

    public static boolean isFirstEnter(Context mContext) {
        SharedPreferences sharedLan = mContext.getSharedPreferences(FIRSTENTER, Context.MODE_MULTI_PROCESS);
        Boolean aBoolean = sharedLan.getBoolean("firstenter", true);
        return aBoolean;

    }

    private static final String PENCOUNT = "pencount";

    public static void setCount(Context mContext, int count) {

        SharedPreferences sharedLan = mContext.getSharedPreferences(PENCOUNT, Context.MODE_MULTI_PROCESS);
        Editor editor = sharedLan.edit();
        editor.putInt("count", count);
        editor.apply();

    }

    public static int getCount(Context mContext) {
        SharedPreferences sharedLan = mContext.getSharedPreferences(PENCOUNT, Context.MODE_MULTI_PROCESS);
        // 0 until setCount runs; any int the caller passes is stored with no bounds check.
        int aInt = sharedLan.getInt("count", 0);
        return aInt;

    }

    private static final String CALLERNUMBER = "callernumber";

    /**
     * Caller number and caller name live in two separate files, so one can be updated without the
     * other, and a reader may see a new number alongside an old name.
     */
    public static void setCallerNumber(Context mContext, String number) {

        SharedPreferences sharedLan = mContext.getSharedPreferences(CALLERNUMBER, Context.MODE_MULTI_PROCESS);
        Editor editor = sharedLan.edit();
        editor.putString("n_caller_number", number);
        editor.apply();

    }

    public static String getCallerNumber(Context mContext) {

        SharedPreferences sharedLan = mContext.getSharedPreferences(CALLERNUMBER, Context.MODE_MULTI_PROCESS);
        // Returns an empty string, not null, when no number is stored, so an empty check covers
        // the unset case.
        String aString = sharedLan.getString("n_caller_number", "");
        return aString;
    }

    private static final String CALLENAME = "callername";

    public static void setCallerName(Context mContext, String name) {

        SharedPreferences sharedLan = mContext.getSharedPreferences(CALLENAME, Context.MODE_MULTI_PROCESS);
        Editor editor = sharedLan.edit();
        editor.putString("n_caller_name", name);
        editor.apply();

    }

    public static String getCallerName(Context mContext) {

        SharedPreferences sharedLan = mContext.getSharedPreferences(CALLENAME, Context.MODE_MULTI_PROCESS);
        String aString = sharedLan.getString("n_caller_name", "");
        return aString;
    }

    private static final String SHOW_OLD_VERSION = "showoldversioncaller";

    /**
     * The old and current version strings are kept in separate files and both default to an empty
     * string, so comparing them before either is set compares two empty strings.
     */
    public static void SetOldCurrentVersion(Context mContext, String result) {


        SharedPreferences sharedLan = mContext.getSharedPreferences(SHOW_OLD_VERSION, Context.MODE_MULTI_PROCESS);
        Editor editor = sharedLan.edit();
        editor.putString("show_old_version_caller", result);
        editor.apply();

    }

    public static String GetOldCurrentVersion(Context mContext) {
        SharedPreferences sharedAccount = mContext.getSharedPreferences(SHOW_OLD_VERSION, Context.MODE_MULTI_PROCESS);
        String aString = sharedAccount.getString("show_old_version_caller", "");
        return aString;
    }

    private static final String SHOW_CURRNT_VERSION = "showcurrentversioncaller";

    public static void SetCurrentVersion(Context mContext, String result) {


        SharedPreferences sharedLan = mContext.getSharedPreferences(SHOW_CURRNT_VERSION, Context.MODE_MULTI_PROCESS);
        Editor editor = sharedLan.edit();
        editor.putString("show_current_version_caller", result);
        editor.apply();

    }

    public static String GetCurrentVersion(Context mContext) {
        SharedPreferences sharedAccount = mContext.getSharedPreferences(SHOW_CURRNT_VERSION, Context.MODE_MULTI_PROCESS);
        String aString = sharedAccount.getString("show_current_version_caller", "");
        return aString;
    }

    private static final String ASKFOR = "askforq";

    public static void setAskFor(Context mContext, boolean result) {


        SharedPreferences sharedLan = mContext.getSharedPreferences(ASKFOR, Context.MODE_MULTI_PROCESS);
        Editor editor = sharedLan.edit();
        editor.putBoolean("askfor", result);
        editor.apply();

    }

    public static boolean getAskFor(Context mContext) {
        SharedPreferences sharedLan = mContext.getSharedPreferences(ASKFOR, Context.MODE_MULTI_PROCESS);
        // Unlike most boolean flags here, this one defaults to false.
        boolean aBoolean = sharedLan.getBoolean("askfor", false);
        return aBoolean;
    }


    private static final String FIRSTRECORDER = "firstrec";

    public static void setIsFirstRecorder(Context mContext, Boolean result) {


        SharedPreferences sharedLan = mContext.getSharedPreferences(FIRSTRECORDER, Context.MODE_MULTI_PROCESS);
        Editor editor = sharedLan.edit();
        editor.putBoolean("firstrecorder", result);
        editor.apply();

    }

    /**
     * The primitive result of getBoolean is boxed, so the returned Boolean is never null.
     */
    public static Boolean getIsFirstRecorder(Context mContext) {
        SharedPreferences sharedLan = mContext.getSharedPreferences(FIRSTRECORDER, Context.MODE_MULTI_PROCESS);
        Boolean aBoolean = sharedLan.getBoolean("firstrecorder", true);
        return aBoolean;
    }

    private static final String FIRSTENTERSYSTEM = "firstentersystem";

    public static void setIsFirstEnterSystem(Context mContext, Boolean result) {


        SharedPreferences sharedLan = mContext.getSharedPreferences(FIRSTENTERSYSTEM, Context.MODE_MULTI_PROCESS);
        Editor editor = sharedLan.edit();
        editor.putBoolean("firstenter", result);
        editor.apply();

    }

    public static Boolean getIsFirstEnterSystem(Context mContext) {
        SharedPreferences sharedLan = mContext.getSharedPreferences(FIRSTENTERSYSTEM, Context.MODE_MULTI_PROCESS);
        Boolean aBoolean = sharedLan.getBoolean("firstenter", true);
        return aBoolean;
    }

    private static final String MID_TIME = "midtimevest";

    public static void SetMidTime(Context mContext, long time) {


        SharedPreferences sharedLan = mContext.getSharedPreferences(MID_TIME, Context.MODE_MULTI_PROCESS);
        Editor editor = sharedLan.edit();
        editor.putLong("mid_time_vest", time);
        editor.apply();

    }

    public static long GetMidTime(Context mContext) {

        SharedPreferences sharedLan = mContext.getSharedPreferences(MID_TIME, Context.MODE_MULTI_PROCESS);
        // 0L when nothing is stored, so a stored 0 cannot be told apart from no value.
        long aLong = sharedLan.getLong("mid_time_vest", 0L);
        return aLong;

    }

    private static final String OPENSWITCH = "openswitch";

    public static void setCallSwitch(Context mContext, boolean result) {


        SharedPreferences sharedLan = mContext.getSharedPreferences(OPENSWITCH, Context.MODE_MULTI_PROCESS);
        Editor editor = sharedLan.edit();
        // The key differs from the file name, and both must stay as they are for stored values to
        // be found. The getter's default is true, so the switch reads as on until false is stored.
        editor.putBoolean("windowsitch", result);
        editor.apply();

    }

    public static boolean getCallSwitch(Context mContext) {
        SharedPreferences sharedLan = mContext.getSharedPreferences(OPENSWITCH, Context.MODE_MULTI_PROCESS);
        boolean aBoolean = sharedLan.getBoolean("windowsitch", true);
        return aBoolean;
    }

    private static final String ISSHOWGUIDE = "isshowguide";

    /**
     * Takes no value and always writes false, so once this runs, isShowGuide returns false;
     * nothing in this class sets it back to true.
     */
    public static void setShowGuide(Context mContext) {


        SharedPreferences sharedLan = mContext.getSharedPreferences(ISSHOWGUIDE, Context.MODE_MULTI_PROCESS);
        Editor editor = sharedLan.edit();
        editor.putBoolean("ISSHOWGUIDE", false);
        editor.apply();

    }

    public static boolean isShowGuide(Context mContext) {
        SharedPreferences sharedLan = mContext.getSharedPreferences(ISSHOWGUIDE, Context.MODE_MULTI_PROCESS);
        boolean aBoolean = sharedLan.getBoolean("ISSHOWGUIDE", true);
        return aBoolean;
    }

    private static final String CURDAY = "curday";

    public static void setCurDay(Context mContext, int day) {


        SharedPreferences sharedLan = mContext.getSharedPreferences(CURDAY, Context.MODE_MULTI_PROCESS);
        Editor editor = sharedLan.edit();
        editor.putInt("curdaytime", day);
        editor.apply();

    }

    public static int getCurDay(Context mContext) {
        SharedPreferences sharedLan = mContext.getSharedPreferences(CURDAY, Context.MODE_MULTI_PROCESS);
        // -1 until setCurDay runs, which lets a caller tell the unset case apart from any stored
        // day other than -1.
        int aInt = sharedLan.getInt("curdaytime", -1);
        return aInt;
    }


    private static final String COUNTNEWREC = "countnewrec";

    public static void setNewRec(Context mContext, boolean result) {


        SharedPreferences sharedLan = mContext.getSharedPreferences(COUNTNEWREC, Context.MODE_MULTI_PROCESS);
        Editor editor = sharedLan.edit();
        editor.putBoolean("newrec", result);
        editor.apply();

    }

    public static boolean getNewRec(Context mContext) {
        SharedPreferences sharedLan = mContext.getSharedPreferences(COUNTNEWREC, Context.MODE_MULTI_PROCESS);
        // Defaults to false until setNewRec stores a value.
        boolean aBoolean = sharedLan.getBoolean("newrec", false);
        return aBoolean;
    }

    private static final String CLOSEDAY = "closeday";

    /**
     * setCloserDay and getCloseDay use the same file and the same key, "closeday", so they read
     * and write one value despite their different method names.
     */
    public static void setCloserDay(Context mContext, int day) {


        SharedPreferences sharedLan = mContext.getSharedPreferences(CLOSEDAY, Context.MODE_MULTI_PROCESS);
        Editor editor = sharedLan.edit();
        editor.putInt("closeday", day);
        editor.apply();

    }

    public static int getCloseDay(Context mContext) {
        SharedPreferences sharedLan = mContext.getSharedPreferences(CLOSEDAY, Context.MODE_MULTI_PROCESS);
        // -1 when nothing is stored, the same default as getCurDay.
        int closeday = sharedLan.getInt("closeday", -1);
        return closeday;
    }


}
