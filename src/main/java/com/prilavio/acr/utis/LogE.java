/*
 * Keeps one global switch for debug logging, set from the app's build flags at start-up, and
 * writes error-level log lines only while it is on.
 */
package com.prilavio.acr.utis;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Debug logging switch. Most callers test isLog before building their message; e() itself
 * also checks it, so unguarded calls stay silent while it is off.
 */
public class LogE {

    public static boolean isLog = false;

    /**
     * Called once from MyApplication.onCreate. Logging is on only for a debuggable build.
     */
    public static void init(Context context) {
        isLog = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void e(String tag, String msg) {
        if (isLog) {
            // Concatenating with "" turns a null message into the text "null", which Log.e
            // accepts.
            Log.e(tag, "" + msg);
        }
    }
}
