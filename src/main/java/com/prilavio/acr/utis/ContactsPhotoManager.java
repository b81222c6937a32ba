package com.prilavio.acr.utis;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.lrccache.IconLrcCache;

/**
 * Looks a contact photo up by number off the main thread, the same way as AsyncLoadPhotoByNumber:
 * IconLrcCache first, then the contacts provider, caching what it finds.
 */
public class ContactsPhotoManager {

    public static void quaryPhoto(String number, ContactsPhotoCallBack callBack) {
        new PhotoAsyncTask(number, callBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class PhotoAsyncTask extends AsyncTask<Void, Void, Bitmap> {
        private String mNumber;
        private ContactsPhotoCallBack mCallBack;

        PhotoAsyncTask(String number, ContactsPhotoCallBack callBack) {
            mNumber = number;
            mCallBack = callBack;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bmp = IconLrcCache.get().get(mNumber);
            if (bmp == null && mNumber != null) {
                try {
                    bmp = RecordUtil.get_people_image(MyApplication.getInstance(), mNumber);
                    if (bmp != null) {
                        IconLrcCache.get().put(mNumber, bmp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);
            // Runs on the main thread; null means no photo.
            if (mCallBack != null) {
                mCallBack.onResponse(bmp);
            }
        }
    }
}
