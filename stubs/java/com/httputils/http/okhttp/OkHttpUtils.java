// Stand-in for hongyang's okhttputils, repackaged as com.httputils (not served by any registry): only the members this app calls.
package com.httputils.http.okhttp;

import com.httputils.http.okhttp.builder.GetBuilder;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient that every request runs on.
 */
public class OkHttpUtils {
    private static OkHttpClient mOkHttpClient;

    public static void initClient(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
    }

    /** The client given to initClient, or a default one when none was given. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        }
        return mOkHttpClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }
}
