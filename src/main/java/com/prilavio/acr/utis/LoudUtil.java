/*
 * Switches the phone's speaker on or off through AudioManager. Turning it on depends on the user's
 * loud setting; turning it off never does.
 */
package com.prilavio.acr.utis;

import android.content.Context;
import android.media.AudioManager;

import com.prilavio.acr.application.MyApplication;

/**
 * Speakerphone around a call recording: on at the start when the loud setting is enabled, off
 * again at the stop.
 */
public class LoudUtil {

    public static void checkLoudSwitch() {
        if (AppPreferences.getLoudEnabled()) {
            // Uses the application instance, so the start side needs no context from its caller.
            AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null && !audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
        }
    }

    public static void closeSpeaker(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null && audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        }
    }
}
