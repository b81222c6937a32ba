/*
 * Reacts to screen-off broadcasts by opening LiveActivity in a new task; every other action that
 * reaches it is ignored.
 */
package com.prilavio.acr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilavio.acr.activitys.LiveActivity;

/**
 * 锁屏时打开1像素保活 Activity; LiveActivity closes itself when the screen comes back on.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The platform delivers ACTION_SCREEN_OFF only to receivers registered at runtime, so this
        // receiver acts only while code keeps it registered.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            // Started from a receiver, so it needs a task of its own.
            Intent liveIntent = new Intent(context, LiveActivity.class);
            liveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(liveIntent);
        }
    }

}
