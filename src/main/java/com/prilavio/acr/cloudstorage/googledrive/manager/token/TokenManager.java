/*
 * Talks to Google's OAuth 2.0 endpoints through one shared OkHttp client, using the token values
 * kept in DrivePreferences. getToken and revokingToken do their network work on
 * Utils.fixedThreadPool and report through callbacks posted to the main looper.
 * getTokenreFormFresh blocks on the caller's thread and writes the new token straight into
 * DrivePreferences. postToken is the POST to the token endpoint that the exchange and the refresh
 * share.
 */
package com.prilavio.acr.cloudstorage.googledrive.manager.token;

import android.os.Handler;
import android.os.Looper;

import com.prilavio.acr.cloudstorage.googledrive.DriveStatic;
import com.prilavio.acr.cloudstorage.googledrive.driveutil.DrivePreferences;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Google OAuth 2.0: exchanges the stored authorization code for tokens, refreshes the access
 * token, and revokes on logout. There is no client secret, only the client id.
 */
public class TokenManager {

    /**
     * Shared by every call in this class; being static, it lives as long as the process.
     */
    private static OkHttpClient client = new OkHttpClient();

    /**
     * 用授权码换取Token。Runs off the main thread; every callback is posted to the main thread.
     * The caller stores what onSuccess receives.
     */
    public static void getToken(final TokenCallBack tokenCallBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // onStart is posted before the work is queued, so on the main looper it always runs before
        // onSuccess or onFailure.
        handler.post(new Runnable() {
            @Override
            public void run() {
                tokenCallBack.onStart();
            }
        });
        Utils.fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // All start as null. accessToken staying null is the single failure signal checked
                // below.
                String accessToken = null;
                String expiresIn = null;
                String refreshToken = null;
                // Starts empty rather than null, so onSuccess never receives a null e-mail.
                String googleEmail = "";
                try {
                    String authCode = DrivePreferences.getAuthCode();
                    // Without a stored code no request is made and accessToken stays null, which
                    // ends in onFailure.
                    if (authCode != null) {
                        FormBody body = new FormBody.Builder()
                                .add("code", authCode)
                                .add("client_id", DriveStatic.CLIENT_ID)
                                .add("redirect_uri", DriveStatic.REDIRECT_URI)
                                .add("grant_type", "authorization_code")
                                .build();
                        JSONObject jsonObject = postToken(body);
                        if (jsonObject != null) {
                            // getString throws when access_token is absent. The catch below then
                            // leaves accessToken null and the login fails. The optional fields
                            // default to empty strings instead.
                            accessToken = jsonObject.getString("access_token");
                            expiresIn = jsonObject.optString("expires_in", "");
                            // Only the first consent returns a refresh token.
                            refreshToken = jsonObject.optString("refresh_token", "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Uses the new access token right away, before it is stored anywhere, since
                // storing is left to onSuccess.
                if (accessToken != null) {
                    // 获取账号邮箱. Without it the login still counts; the e-mail is then empty.
                    try {
                        Request request = new Request.Builder()
                                .url(DriveStatic.GOOGLEAPIS_HOST + "/oauth2/v2/userinfo")
                                .header("Authorization", "Bearer " + accessToken)
                                .build();
                        Response response = client.newCall(request).execute();
                        try {
                            if (response.isSuccessful()) {
                                googleEmail = new JSONObject(response.body().string()).optString("email", "");
                            }
                        } finally {
                            response.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (LogE.isLog)
                    LogE.e("wbb", "getToken: " + (accessToken != null));
                // The posted callback needs effectively final copies of the results.
                final String finalAccessToken = accessToken;
                final String finalExpiresIn = expiresIn;
                final String finalRefreshToken = refreshToken;
                final String finalGoogleEmail = googleEmail;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalAccessToken != null) {
                            tokenCallBack.onSuccess(finalAccessToken, finalExpiresIn, finalRefreshToken, finalGoogleEmail);
                        } else {
                            tokenCallBack.onFailure();
                        }
                    }
                });
            }
        });
    }

    /**
     * 注销。Revokes the grant, then clears the stored access token, refresh token, expiry and
     * e-mail whatever Google answered, so the app is logged out afterwards. Both callbacks are
     * posted to the main thread.
     */
    public static void revokingToken(final RevokTokenCallBack revokTokenCallBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                revokTokenCallBack.onStart();
            }
        });
        Utils.fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Revoking the refresh token ends the whole grant; the access token is used when
                // there is none.
                String token = DrivePreferences.getRefreshToken();
                // Example: with a refresh token of "" and an access token of "abc", "abc" is
                // revoked. When both are empty, no request is sent, but storage is still cleared
                // and onEnd is still called.
                if (token == null || "".equals(token)) {
                    token = DrivePreferences.getAccessToken();
                }
                if (token != null && !"".equals(token)) {
                    try {
                        HttpUrl url = HttpUrl.get(DriveStatic.OAUTH2_HOST + "/revoke").newBuilder()
                                .addQueryParameter("token", token)
                                .build();
                        // The token goes in the query string and the body is an empty form, so
                        // this is a POST with no fields.
                        Request request = new Request.Builder()
                                .url(url)
                                .post(new FormBody.Builder().build())
                                .build();
                        Response response = client.newCall(request).execute();
                        if (LogE.isLog)
                            LogE.e("wbb", "revoke: " + response.code());
                        response.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Also reached when the request throws, since the catch above only logs. The
                // stored auth code is left as it is.
                DrivePreferences.setAccessToken(null);
                DrivePreferences.setRefreshToken(null);
                DrivePreferences.setExpiresIn(null);
                DrivePreferences.setGooleEmail(null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        revokTokenCallBack.onEnd();
                    }
                });
            }
        });
    }

    /**
     * 刷新Token。Runs on the caller's thread. When the stored token time plus its lifetime (both
     * in seconds) has passed, the refresh token buys a new access token, which is stored with its
     * lifetime and the current time. Nothing happens without a refresh token.
     */
    public static void getTokenreFormFresh() {
        // Must run off the main thread, because postToken blocks on the network.
        String refreshToken = DrivePreferences.getRefreshToken();
        if (refreshToken == null || "".equals(refreshToken)) {
            return;
        }
        // A missing or non-numeric lifetime leaves 0, so the token counts as expired as soon as
        // the stored time has passed.
        long expiresIn = 0;
        try {
            expiresIn = Long.parseLong(DrivePreferences.getExpiresIn());
        } catch (Exception e) {
            // No usable lifetime: refresh.
        }
        long now = System.currentTimeMillis() / 1000;
        // Example: a stored time of 1000 and a lifetime of 3600 skip the refresh until now reaches
        // 4600. At 4600 or later a new token is requested.
        if (now < DrivePreferences.getTokenTime() + expiresIn) {
            return;
        }
        try {
            FormBody body = new FormBody.Builder()
                    .add("client_id", DriveStatic.CLIENT_ID)
                    .add("refresh_token", refreshToken)
                    .add("grant_type", "refresh_token")
                    .build();
            JSONObject jsonObject = postToken(body);
            // Null means the server refused the refresh. Nothing is stored then, and the old token
            // stays.
            if (jsonObject != null) {
                // A success without access_token throws here, before anything is stored, so the
                // old values stay.
                String accessToken = jsonObject.getString("access_token");
                DrivePreferences.setAccessToken(accessToken);
                DrivePreferences.setExpiresIn(jsonObject.optString("expires_in", ""));
                // Stored with the new lifetime, so the next call measures expiry from this
                // refresh.
                DrivePreferences.setTokenTime();
                String newRefreshToken = jsonObject.optString("refresh_token", "");
                // Google may leave refresh_token out of a refresh answer. The old one is kept
                // unless a non-empty new one arrives.
                if (!"".equals(newRefreshToken)) {
                    DrivePreferences.setRefreshToken(newRefreshToken);
                }
                if (LogE.isLog)
                    LogE.e("wbb", "token refreshed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs the form to the token endpoint. Returns the answer, or null when the status is not
     * a success.
     */
    private static JSONObject postToken(FormBody body) throws IOException, JSONException {
        Request request = new Request.Builder()
                .url(DriveStatic.OAUTH2_HOST + "/token")
                .post(body)
                .build();
        Response response = client.newCall(request).execute();
        try {
            // A non-success status returns null instead of throwing, so callers treat it like an
            // absent answer. Network and JSON errors still throw.
            if (!response.isSuccessful()) {
                if (LogE.isLog)
                    LogE.e("wbb", "token: " + response.code());
                return null;
            }
            return new JSONObject(response.body().string());
        } finally {
            // Closed on every path, after the body has been read into the JSON object.
            response.close();
        }
    }

}
