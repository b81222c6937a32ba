/*
 * Answers two connectivity questions from ConnectivityManager's active network; both methods take
 * a fresh reading on each call and keep no state.
 */
package com.prilavio.acr.utis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state from ConnectivityManager. Both answers are false when the service or an active
 * network is missing.
 */
public class CheckNet {

    public static boolean isNetworkAvailable(Context context) {
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Any connected network type counts, mobile data included.
        return info != null && info.isConnected();
    }

    /**
     * True only when the active, connected network is Wi-Fi.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Example: with mobile data active and Wi-Fi off, isNetworkAvailable is true and this
        // returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
