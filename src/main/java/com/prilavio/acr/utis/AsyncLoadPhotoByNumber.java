/*
 * Loads a contact photo for a phone number on a background thread. It checks IconLrcCache first;
 * otherwise it asks RecordUtil.get_people_image and caches any bitmap found. The photo is set on
 * the ImageView only if the view's tag still equals the number.
 */
package com.prilavio.acr.utis;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.prilavio.acr.R;
import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.lrccache.IconLrcCache;

public class AsyncLoadPhotoByNumber extends AsyncTask<Void, Void, Bitmap> {
    private String mNumber;
    private ImageView mPhotoView;
    private Context mContext;

    public AsyncLoadPhotoByNumber(Context mContext, ImageView imageView, String number) {
        mNumber = number;
        mPhotoView = imageView;
        this.mContext = mContext;

    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        Bitmap bmp = null;
        if (IconLrcCache.get().get(mNumber) != null) {
            bmp = IconLrcCache.get().get(mNumber);
        } else {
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
        // When no photo is found, the view is left as it was.
        if (bmp != null) {
            // A tag that no longer matches means the view was re-tagged for another number during
            // loading, so the default avatar replaces a photo that would be wrong.
            if (mNumber.equals(mPhotoView.getTag())) {
                mPhotoView.setImageBitmap(bmp);
            } else {
                mPhotoView.setImageResource(R.drawable.default_avatar);
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
