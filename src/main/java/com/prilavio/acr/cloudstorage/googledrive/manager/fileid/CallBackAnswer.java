/*
 * Callback for the asynchronous folder lookup: it gets either a folder id or a bare error.
 */
package com.prilavio.acr.cloudstorage.googledrive.manager.fileid;

/**
 * Result of the folder id lookup, on the main thread. onAnswerContent gets the id of the
 * CallRecorder folder.
 */
public interface CallBackAnswer {

    void onError();

    void onAnswerContent(String answerContent);

}
