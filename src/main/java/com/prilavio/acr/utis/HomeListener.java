/*
 * Turns system-dialog-closing broadcasts into Home-key callbacks. Setting a listener creates the
 * receiver, startWatch registers it with the stored context, and stopWatch unregisters it. The
 * receiver reads the listener field on each broadcast.
 */
package com.prilavio.acr.utis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

/**
 * Watches the Home key through ACTION_CLOSE_SYSTEM_DIALOGS: reason "homekey" is a short press,
 * "recentapps" a long press. startWatch and stopWatch must stay paired.
 */
public class HomeListener {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private Context mContext;
    private IntentFilter mFilter;
    private OnHomePressedListener mListener;
    private HomeWatcherReceiver mReceiver;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public HomeListener(Context context) {
        mContext = context;
        // The filter is fixed, so the receiver only sees the dialog-closing action.
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
        // Each call builds a fresh receiver, and stopWatch unregisters whichever one is current.
        // So set the listener before startWatch, not between startWatch and stopWatch.
        mReceiver = new HomeWatcherReceiver();
    }

    /**
     * Does nothing until a listener has been set.
     */
    public void startWatch() {
        if (mReceiver != null) {
            mContext.registerReceiver(mReceiver, mFilter);
        }
    }

    public void stopWatch() {
        if (mReceiver != null) {
            // The platform throws IllegalArgumentException for a receiver that is not registered,
            // so this must follow a matching startWatch.
            mContext.unregisterReceiver(mReceiver);
        }
    }

    class HomeWatcherReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // Other reasons, or none, match neither branch and are ignored.
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null && mListener != null) {
                    if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                        mListener.onHomePressed();
                    } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                        mListener.onHomeLongPressed();
                    }
                }
            }
        }
    }
}
