/*
 * Builds absolute paths for raw PCM files and their processed copies in two subfolders of the
 * recording directory, creating each folder on demand, and removes the folders once they are
 * empty.
 */
package com.prilavio.acr.utis;

import android.text.TextUtils;

import java.io.File;

public class AudioFileUtils {


    /**
     * Read once when the class loads, so later calls to AppPreferences.setFilesDirectory do not
     * move these folders.
     */
    private static String rootPath = AppPreferences.getRecordFilePath();
    private static final String AUDIO_PCM_BASEPATH = rootPath + "pcm/";
    private static final String AUDIO_PCM_AGCNS_BASEPATH = rootPath + "pcmagcns/";


    /**
     * Throws for a null or empty name, appends ".pcm" when missing and returns the folder path
     * plus the name; for example, "call1" gives rootPath + "pcm/call1.pcm".
     */
    public static String getPcmFileAbsolutePath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            throw new NullPointerException("fileName isEmpty");
        }

        String mAudioPcmPath = fileName;
        if (!mAudioPcmPath.endsWith(".pcm")) {
            mAudioPcmPath = mAudioPcmPath + ".pcm";
        }

        String filePath = AUDIO_PCM_BASEPATH;

        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        filePath += mAudioPcmPath;
        return filePath;
    }

    public static String getPcmAgcNsFileAbsolutePath(String fileName) {

        if (TextUtils.isEmpty(fileName)) {
            throw new NullPointerException("fileName isEmpty");
        }

        String mAudioPcmNsPath = fileName;
        if (!mAudioPcmNsPath.endsWith(".pcm")) {
            mAudioPcmNsPath = mAudioPcmNsPath + ".pcm";
        }

        String filePath = AUDIO_PCM_AGCNS_BASEPATH;

        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        filePath += mAudioPcmNsPath;
        return filePath;
    }

    /**
     * File.delete removes a directory only when it is empty, so folders that still hold files stay
     * in place.
     */
    public static void deleteEmptyPcmDirs() {
        try {
            String filePath = AUDIO_PCM_BASEPATH;
            String agcNsFilePath = AUDIO_PCM_AGCNS_BASEPATH;
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            File agcNsFile = new File(agcNsFilePath);
            if (agcNsFile.exists()) {
                agcNsFile.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
