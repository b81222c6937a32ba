/*
 * Creates a new Typeface from the regular font file in the application's assets on every call,
 * with nothing cached.
 */
package com.prilavio.acr.utis;

import android.graphics.Typeface;

import com.prilavio.acr.application.MyApplication;

public class TypeUtils {

    public static Typeface getRegular() {
        return Typeface.createFromAsset(MyApplication.getInstance().getAssets(), "Roboto-Regular.ttf");
    }
}
