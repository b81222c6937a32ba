/*
 * Keeps one instance per process around the application context and gives back a storage root path
 * by one of three routes, chosen by API level. The routes are the secondary app-files folders, the
 * removable flag of each volume, or the SECONDARY_STORAGE environment variable. Folder paths are
 * trimmed back to the volume root.
 */
package com.prilavio.acr.utis;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Finds the root of a removable SD card from the app's external files folders
 * (".../Android/data/<package>/files" on each volume). Both getters return null when no card is
 * mounted.
 */
public class QuerySpace {
    private static QuerySpace querySpace = null;
    private Context mContext;

    private QuerySpace(Context context) {
        mContext = context;
    }

    public static QuerySpace getQuerySpace(Context context) {
        if (querySpace == null) {
            // Holding the application context keeps the static instance from pinning an Activity.
            querySpace = new QuerySpace(context.getApplicationContext());
        }
        return querySpace;
    }

    /**
     * API 19: the first mounted secondary volume. Index 0 of getExternalFilesDirs is the
     * primary storage.
     */
    public String getTFCardPath1() {
        // getExternalFilesDirs exists from API 19 on.
        if (Build.VERSION.SDK_INT < 19) {
            return null;
        }
        // An entry can be null for a volume that is not available, hence the null checks below.
        File[] dirs = mContext.getExternalFilesDirs(null);
        if (dirs != null) {
            for (int i = 1; i < dirs.length; i++) {
                // The first mounted entry after index 0 wins, so with two cards only one is
                // reported.
                if (dirs[i] != null && Environment.MEDIA_MOUNTED.equals(Environment.getStorageState(dirs[i]))) {
                    return getRoot(dirs[i]);
                }
            }
        }
        return null;
    }

    /**
     * From API 21 any mounted volume that reports itself removable; API 19 and 20 answer like
     * getTFCardPath1, older versions read SECONDARY_STORAGE.
     */
    public String getTFCardPath2() {
        if (Build.VERSION.SDK_INT >= 21) {
            File[] dirs = mContext.getExternalFilesDirs(null);
            if (dirs != null) {
                for (File dir : dirs) {
                    // isExternalStorageRemovable(File) needs API 21, which the branch guarantees.
                    // On a device whose primary storage reports itself removable, that volume is
                    // returned.
                    if (dir != null && Environment.isExternalStorageRemovable(dir)
                            && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                        return getRoot(dir);
                    }
                }
            }
            return null;
        } else if (Build.VERSION.SDK_INT >= 19) {
            return getTFCardPath1();
        }
        // e.g. "/storage/sdcard1:/storage/usbdisk"; the first readable entry wins.
        String secondary = System.getenv("SECONDARY_STORAGE");
        if (secondary != null) {
            // Entries that are missing or unreadable are passed over.
            for (String path : secondary.split(":")) {
                File file = new File(path);
                if (file.isDirectory() && file.canRead()) {
                    return file.getAbsolutePath();
                }
            }
        }
        return null;
    }

    /**
     * "/storage/1234-ABCD/Android/data/<package>/files" gives "/storage/1234-ABCD".
     */
    private static String getRoot(File dir) {
        String path = dir.getAbsolutePath();
        int index = path.indexOf("/Android/data/");
        // The test is index > 0 rather than >= 0, so a path beginning with "/Android/data/" is not
        // cut down to "".
        if (index > 0) {
            return path.substring(0, index);
        }
        return path;
    }
}
