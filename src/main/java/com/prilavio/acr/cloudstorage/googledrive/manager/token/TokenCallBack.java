/*
 * Callback of the login token exchange: onStart comes first, then exactly one of onSuccess or
 * onFailure.
 */
package com.prilavio.acr.cloudstorage.googledrive.manager.token;

/**
 * Result of the token exchange, on the main thread. refreshToken and googleEmail may be empty.
 */
public interface TokenCallBack {

    void onStart();

    void onSuccess(String accessToken, String expiresIn, String refreshToken, String googleEmail);

    void onFailure();

}
