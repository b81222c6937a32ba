/*
 * Tracks the single overlay window in the static mOverlay, which every caller shares. init swaps
 * it while holding the monitor lock, so concurrent calls run one after another.
 */
package com.prilavio.acr.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Base of OverlayView: holds the one window shown over other apps. mOverlay is the view that is
 * attached now, or null.
 */
public class Overlay {

    public static ViewGroup mOverlay;
    static final Object monitor = new Object();

    /**
     * Inflates the layout and adds it to the window manager with the given parameters. An overlay
     * that is still attached is removed first, so only one is ever showing.
     */
    static ViewGroup init(Context context, int layoutId, WindowManager.LayoutParams params) {
        synchronized (monitor) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (mOverlay != null) {
                try {
                    // removeView throws for a view the window manager no longer holds. That is
                    // printed and ignored, so the new window still appears.
                    wm.removeView(mOverlay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mOverlay = null;
            }
            // Inflated with no parent: the window takes the given params, not the layout root's
            // own.
            ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
            wm.addView(view, params);
            mOverlay = view;
            return view;
        }
    }
}
