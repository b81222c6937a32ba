/*
 * Fetches the server's clock on a new thread and stores the difference between local and server
 * time in preferences. The method returns at once, so a stamp made before the answer arrives still
 * uses the older stored offset.
 */
package com.prilavio.acr.utis;

import android.content.Context;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the lookup server's clock and stores the offset that Utils.getStamp subtracts, so that
 * stamps carry the server's time.
 */
public class GetServerTime {

    /**
     * Runs on its own thread. GET EZSingletonHelper.TIME_URL; a 200 answer whose body is the
     * server's Unix time in seconds (plain text) stores local seconds minus server seconds with
     * SetMidTime. Anything else keeps the stored value.
     */
    public static void getServerTime(Context context) {
        // The thread keeps only the application context, so it never holds a shorter-lived screen
        // alive.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder()
                            .url(EZSingletonHelper.TIME_URL)
                            .get()
                            .build();
                    Response response = EZSingletonHelper.getClient().newCall(request).execute();
                    try {
                        if (response.code() == 200 && response.body() != null) {
                            // trim drops a trailing line break. A body that is not a number throws
                            // and is caught below, leaving the stored offset untouched.
                            long serverTime = Long.parseLong(response.body().string().trim());
                            // A local clock of 1700000030 against a server answer of 1700000000
                            // stores 30, which getStamp subtracts to get back to server time.
                            long midTime = System.currentTimeMillis() / 1000 - serverTime;
                            SharedPreferencesConfig.SetMidTime(appContext, midTime);
                            if (LogE.isLog) {
                                LogE.e("servertime", "serverTime:" + serverTime + " midTime:" + midTime);
                            }
                        }
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
