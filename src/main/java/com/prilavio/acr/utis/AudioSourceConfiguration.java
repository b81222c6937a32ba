/*
 * Builds the default audio source list only into an empty table: initConfiguration starts a thread
 * that skips the work when RecorderConfigurationDb already has rows, otherwise pairs each SOURCES
 * entry with the SHOWNAMES entry at the same index and saves all rows in one addAudioSourceInfo
 * call.
 */
package com.prilavio.acr.utis;

import android.media.MediaRecorder;
import android.os.Build;

import com.prilavio.acr.database.RecorderConfigurationDb;
import com.prilavio.acr.model.AudioSourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Seeds RecorderConfigurationDb with the audio sources the user can pick from on the "recording
 * problem" screen, one row per source for this device's brand and system version.
 */
public class AudioSourceConfiguration {

    /**
     * MediaRecorder.AudioSource values offered to the user, with the names shown in the list.
     * The names must stay unique: the list selects a row by its name.
     */
    private static final int[] SOURCES = {
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_CALL,
            MediaRecorder.AudioSource.VOICE_UPLINK,
            MediaRecorder.AudioSource.VOICE_DOWNLINK,
            MediaRecorder.AudioSource.DEFAULT
    };
    /**
     * Must have the same length and order as SOURCES: the loop runs over SOURCES.length and takes
     * the name at the same index.
     */
    private static final String[] SHOWNAMES = {
            "Microphone",
            "Voice communication",
            "Voice recognition",
            "Camcorder",
            "Voice call",
            "Voice uplink",
            "Voice downlink",
            "Default"
    };

    /**
     * Runs on a worker thread. Rows are added only when the table is still empty; the row
     * matching the stored AppPreferences source (MIC when never set) is marked selected, so the
     * list and the recorder agree.
     */
    public static void initConfiguration() {
        // Returns at once; the rows may not be saved yet when a caller reads the table right
        // after.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Locking on the class makes two calls run one after the other, so the second sees
                // the rows the first added and seeds nothing.
                synchronized (AudioSourceConfiguration.class) {
                    String brand = Build.MANUFACTURER;
                    String version = Build.VERSION.RELEASE;
                    // A row for this exact brand and version means the list is already there.
                    if (RecorderConfigurationDb.get().selectAudioSource(brand, version) != null) {
                        return;
                    }
                    // Rows seeded under an earlier system version are kept as they are, so an
                    // update does not list every source twice.
                    List<AudioSourceInfo> all = RecorderConfigurationDb.get().selectConfigurationAll();
                    if (all != null && all.size() > 0) {
                        return;
                    }
                    // Example: a stored value equal to VOICE_CALL marks only the "Voice call" row;
                    // a value in none of SOURCES leaves every row unselected.
                    int current = AppPreferences.getAudioSource();
                    List<AudioSourceInfo> infos = new ArrayList<AudioSourceInfo>();
                    for (int i = 0; i < SOURCES.length; i++) {
                        AudioSourceInfo info = new AudioSourceInfo();
                        info.setBrand(brand);
                        info.setVersion(version);
                        info.setShowname(SHOWNAMES[i]);
                        info.setAudiosource(SOURCES[i]);
                        info.setIsselected(SOURCES[i] == current);
                        infos.add(info);
                    }
                    // All rows are saved together after the loop, in the order of SOURCES.
                    RecorderConfigurationDb.get().addAudioSourceInfo(infos);
                    if (LogE.isLog) {
                        LogE.e("audiosource", "added " + infos.size() + " sources for " + brand + " " + version);
                    }
                }
            }
        }).start();
    }
}
