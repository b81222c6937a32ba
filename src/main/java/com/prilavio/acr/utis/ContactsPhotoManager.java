/*
 * Starts a background photo lookup for one number and reports the result through a callback that
 * may be null.
 */
package com.prilavio.acr.utis;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.prilavio.acr.application.MyApplication;

/**
 * Looks a contact photo up by number off the main thread through AsyncLoadPhotoByNumber
 * (IconLrcCache first, then the contacts provider) and hands it, or null, to the callback.
 */
public class ContactsPhotoManager {

    public static void quaryPhoto(String number, final ContactsPhotoCallBack callBack) {
        // The thread pool lets several lookups run side by side instead of waiting in AsyncTask's
        // serial queue.
        new AsyncLoadPhotoByNumber(MyApplication.getInstance(), null, number) {
            @Override
            protected void onPostExecute(Bitmap bmp) {
                // Runs on the main thread; null means no photo.
                if (callBack != null) {
                    callBack.onResponse(bmp);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
