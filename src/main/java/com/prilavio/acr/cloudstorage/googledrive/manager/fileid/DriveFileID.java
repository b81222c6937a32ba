/*
 * Looks up the Drive folder that uploads go into, and creates it when it is missing, using Drive
 * v3 over OkHttp with a bearer token. getFileID chains searchFolder and createFolder and turns any
 * failure into null. getDriveFileID runs the same chain on the shared thread pool and hands the
 * result to a CallBackAnswer on the main thread. Both share one static client.
 */
package com.prilavio.acr.cloudstorage.googledrive.manager.fileid;

import android.os.Handler;
import android.os.Looper;

import com.prilavio.acr.cloudstorage.googledrive.DriveStatic;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Finds the Drive folder "CallRecorder" that recordings are uploaded into, and creates it when it
 * does not exist yet.
 */
public class DriveFileID {

    private static final String FOLDER_NAME = "CallRecorder";
    private static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    /**
     * One client for every call, so connections and threads are pooled across lookups.
     */
    private static OkHttpClient client = new OkHttpClient();

    /**
     * 获取文件夹ID。Runs on the caller's thread. Returns the folder id, or null when a request
     * fails.
     */
    public static String getFileID(String token) {
        try {
            // A search error throws and skips creation, so a failed search never makes a second
            // folder. Only an empty result leads to createFolder.
            String fileID = searchFolder(token);
            if (fileID == null) {
                if (LogE.isLog)
                    LogE.e("wbb", "创建文件夹");
                fileID = createFolder(token);
            }
            return fileID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The same lookup off the main thread. The answer, or onError when there is no id, is posted
     * to the main thread.
     */
    public static void getDriveFileID(final String token, final CallBackAnswer callBackAnswer) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Utils.fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The blocking network calls run here on the pool thread; only the callback goes
                // back to the main looper.
                final String fileID = getFileID(token);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fileID != null) {
                            callBackAnswer.onAnswerContent(fileID);
                        } else {
                            callBackAnswer.onError();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the id of the first folder that matches, or null when there is none. Throws when the
     * search fails.
     */
    private static String searchFolder(String token) throws Exception {
        // The q filter matches by type and exact name and leaves out trashed folders. HttpUrl
        // encodes the spaces and quotes.
        HttpUrl url = HttpUrl.get(DriveStatic.GOOGLEAPIS_HOST + "/drive/v3/files").newBuilder()
                .addQueryParameter("q", "mimeType = '" + FOLDER_MIME_TYPE + "' and name = '"
                        + FOLDER_NAME + "' and trashed = false")
                .build();
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Bearer " + token)
                .build();
        Response response = client.newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new Exception("search folder: " + response.code());
            }
            JSONArray files = new JSONObject(response.body().string()).getJSONArray("files");
            if (files.length() > 0) {
                // When several folders match, the first one in the answer is used.
                return files.getJSONObject(0).getString("id");
            }
            return null;
        } finally {
            // Closed in finally, so the connection is released on every path, including the thrown
            // status error and JSON errors.
            response.close();
        }
    }

    /**
     * Creates the folder at the top of Drive and returns its id. Throws when the request fails.
     */
    private static String createFolder(String token) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", FOLDER_NAME);
        jsonObject.put("mimeType", FOLDER_MIME_TYPE);
        Request request = new Request.Builder()
                .url(DriveStatic.GOOGLEAPIS_HOST + "/drive/v3/files")
                .header("Authorization", "Bearer " + token)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()))
                .build();
        Response response = client.newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new Exception("create folder: " + response.code());
            }
            // The answer's id is the new folder's id. A missing id throws JSONException, which
            // getFileID turns into null.
            return new JSONObject(response.body().string()).getString("id");
        } finally {
            response.close();
        }
    }

}
