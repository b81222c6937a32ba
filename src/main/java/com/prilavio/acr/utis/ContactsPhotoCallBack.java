/*
 * A single-method interface that the caller of ContactsPhotoManager.quaryPhoto implements to
 * receive the looked-up Bitmap.
 */
package com.prilavio.acr.utis;

import android.graphics.Bitmap;

/**
 * Result of ContactsPhotoManager.quaryPhoto, delivered on the main thread. The bitmap is null
 * when the number has no contact photo.
 */
public interface ContactsPhotoCallBack {
    void onResponse(Bitmap response);
}
