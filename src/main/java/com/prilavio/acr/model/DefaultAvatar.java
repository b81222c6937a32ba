/*
 * Loads the app's default_avatar resource through ContextCompat, which picks the right Drawable
 * call for the running API level.
 */
package com.prilavio.acr.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.prilavio.acr.R;

/**
 * The placeholder shown for a number until, or instead of, its contact photo.
 */
public class DefaultAvatar {

    /**
     * Every number, null included, gets the same default avatar. A new Drawable is returned on
     * each call, so rows do not share one instance.
     */
    public static Drawable getDefaultDrawable(String number, Context context) {
        // mutate() gives this drawable its own state, so a tint or alpha set on one avatar leaves
        // the others unchanged.
        return ContextCompat.getDrawable(context, R.drawable.default_avatar).mutate();
    }
}
