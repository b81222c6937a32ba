/*
 * Passes each received broadcast intent to a listener held only weakly; built with the no-arg
 * constructor, after release(), or once the listener is collected, it drops broadcasts silently.
 */
package com.prilavio.acr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

public class MyLocalBroadcastReceiver extends BroadcastReceiver {

    public interface OnNewRecordingListener {
        void OnBroadcastReceived(Intent intent);
    }
    /**
     * Weak so a still-registered receiver does not keep the listener from being garbage-collected.
     */
    WeakReference<OnNewRecordingListener> listener;

    public MyLocalBroadcastReceiver() {
        super();
    }

    public MyLocalBroadcastReceiver(OnNewRecordingListener listener) {
        super();
        this.listener = new WeakReference<>( listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(listener == null){
            return;
        }
        OnNewRecordingListener onNewRecordingListener = listener.get();
        if(onNewRecordingListener == null){
            return;
        }
        onNewRecordingListener.OnBroadcastReceived(intent);
    }

    public void release() {
        listener = null;
    }
}
