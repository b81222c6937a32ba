/*
 * Callback pair that brackets a logout: onStart comes before the network call and onEnd after it.
 */
package com.prilavio.acr.cloudstorage.googledrive.manager.token;

/**
 * Logout progress, on the main thread. onEnd follows whether or not Google accepted the revoke;
 * the stored tokens are cleared by then.
 */
public interface RevokTokenCallBack {

    void onStart();

    void onEnd();

}
