/*
 * Callback contract an uploader uses to report success, a failure status, and the byte progress of
 * one upload.
 */
package com.prilavio.acr.cloudstorage.googledrive.manager;

/**
 * Result of one upload to Drive. onError gets -2 when the file is missing and 0 for any other
 * failure; onUpLoadProgress gets the bytes written so far and the total.
 */
public interface CallBackUpload {

    void ok();

    void onError(int status);

    void onUpLoadProgress(long current, long total);

}
