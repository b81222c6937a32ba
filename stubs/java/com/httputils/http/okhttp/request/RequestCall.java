// Stand-in for hongyang's okhttputils, repackaged as com.httputils (not served by any registry): only the members this app calls.
package com.httputils.http.okhttp.request;

import com.httputils.http.okhttp.OkHttpUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * A built request, run on the shared client.
 */
public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /** Runs the request on the calling thread. */
    public Response execute() throws IOException {
        return OkHttpUtils.getOkHttpClient().newCall(request).execute();
    }
}
