/*
 * Uploads call recordings as audio/mpeg files into a Google Drive folder through the Drive v3
 * multipart upload endpoint, and reports results through CallBackUpload with -2 for a missing
 * local file and 0 for other failures. startUploadFile is the interactive path: it resolves the
 * folder id with DriveFileID.getDriveFileID and then calls the non-blocking upLoadFile, which
 * posts its results to the main thread. startAutoUpload is the background path: it starts an
 * AutoUpload task that walks RecordCallDb.get().getAllNoUploadData() and calls the blocking
 * asynUploadData for each record. asynUploadData looks up a folder named CallRecorder and hands
 * off to the blocking asynUpLoadFile. On HTTP 200 both upload methods call updataUploadData on
 * com.prilavio.acr.manager.UploadManager before reporting success.
 */
package com.prilavio.acr.cloudstorage.googledrive.manager.upload;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.httputils.http.okhttp.OkHttpUtils;
import com.prilavio.acr.activitys.CloudSettingActivity;
import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.cloudstorage.googledrive.DriveStatic;
import com.prilavio.acr.cloudstorage.googledrive.driveutil.DrivePreferences;
import com.prilavio.acr.cloudstorage.googledrive.driveutil.DriveUtils;
import com.prilavio.acr.cloudstorage.googledrive.manager.CallBackUpload;
import com.prilavio.acr.cloudstorage.googledrive.manager.CmlRequestBody;
import com.prilavio.acr.cloudstorage.googledrive.manager.fileid.CallBackAnswer;
import com.prilavio.acr.cloudstorage.googledrive.manager.fileid.DriveFileID;
import com.prilavio.acr.cloudstorage.googledrive.manager.token.TokenManager;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.javabean.RecordCall;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.CheckNet;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.NotificationUtils;
import com.prilavio.acr.utis.UmengUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {

    /**
     * Shared by startAutoUpload and AutoUpload. startAutoUpload sets it before deciding whether to
     * start a task, and it is cleared either in the branches that start nothing or in
     * AutoUpload.onPostExecute. While it is true, startAutoUpload does nothing.
     */
    private static boolean isAutoUpload = false;

    /**
     * Blocks the calling thread until the upload ends, so it must not run on the Android main
     * thread. It calls every CallBackUpload method on that same thread. Because results arrive
     * before it returns, a caller looping over files sees each file's result before the next
     * upload starts.
     */
    public static void asynUpLoadFile(final String path, final String token,
                                      final String folderId, final CallBackUpload callBackUpload) {
        final File file = new File(path);
        // A missing file is reported as -2 before any request is built, and every later failure
        // uses 0. This lets AutoUpload treat missing files differently from failed uploads.
        if (!DriveUtils.fileIsExists(path)) {
            callBackUpload.onError(-2);
            return;
        }
        // parents holds the single target folder id, so the uploaded file is placed in that
        // folder.
        JSONArray js = new JSONArray();
        js.put(folderId);
        // The boundary foo_bar_baz is fixed here and repeated in the Content-Type header below,
        // and the two must match for the parts to be split.
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder(
                "foo_bar_baz")
                .setType(MultipartBody.FORM);

        // Metadata part: the name comes from the local file name, so /sdcard/rec/a.mp3 gives
        // a.mp3, and mimeType is audio/mpeg for every file. A JSONException is only printed,
        // leaving the object partly filled.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", file.getName());
            jsonObject.put("mimeType", "audio/mpeg");
            jsonObject.put("parents", js);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // In a Drive multipart upload the order of parts matters: the JSON metadata part comes
        // first and the file bytes second.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application" +
                "/json; charset=utf-8"), jsonObject.toString());
        RequestBody fileBody = RequestBody.create(MediaType.parse
                ("audio/mpeg"), file);
        multipartBuilder.addPart(requestBody)
                .addPart(fileBody)
                .build();
        RequestBody multipartBody = multipartBuilder.build();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "multipart/related; boundary=foo_bar_baz");
        // contentLength can throw; the error is then printed and the request is sent without an
        // explicit Content-Length header.
        try {
            headers.put("Content-Length", multipartBody.contentLength() + "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Bearer auth uses the caller's token, and no refresh is tried here, so a rejected token
        // shows up as a non-200 status and onError(0).
        headers.put("Authorization", "Bearer " + token);


        Request request = new Request.Builder()
                .url(DriveStatic.GOOGLEAPIS_HOST + "/upload/drive/v3/files?uploadType=multipart")
                .headers(Headers.of(headers))
                .post(new CmlRequestBody(multipartBody) {
                    @Override
                    public void loading(final long current, final long total, final boolean done) {
                        callBackUpload.onUpLoadProgress(current, total);
                    }
                })
                .build();
        try {
            // execute() is synchronous, and network errors or IOExceptions from it land in the
            // catch below as onError(0).
            Response response = new OkHttpClient().newCall(request).execute();
            // Only the status is read, so the body is closed at once.
            response.close();
            // Only exactly 200 counts as success; any other status, including other 2xx codes, is
            // reported as 0.
            if (response.code() == 200) {
                com.prilavio.acr.manager.UploadManager.updataUploadData(path);
                callBackUpload.ok();
            } else {
                callBackUpload.onError(0);
            }
        } catch (Exception e) {
            // This catch also wraps the callbacks above, so an exception thrown from ok() leads to
            // a second call, onError(0).
            callBackUpload.onError(0);
        }

    }

    /**
     * Non-blocking counterpart of asynUpLoadFile that builds the same request. A missing file is
     * reported on the caller's thread, while ok and onError after the request are posted to the
     * main looper.
     */
    public static void upLoadFile(final String path, final String token, final String folderId, final CallBackUpload callBackUpload) {
        final File file = new File(path);

        if (!DriveUtils.fileIsExists(path)) {
            callBackUpload.onError(-2);
            return;
        }
        JSONArray js = new JSONArray();
        js.put(folderId);
        // The Authorization header below is built from this stored access token read from
        // DrivePreferences.
        String access_token = DrivePreferences.getAccessToken();
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder(
                "foo_bar_baz")
                .setType(MultipartBody.FORM);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", file.getName());
            jsonObject.put("mimeType", "audio/mpeg");
            jsonObject.put("parents", js);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application" +
                "/json; charset=utf-8"), jsonObject.toString());
        RequestBody fileBody = RequestBody.create(MediaType.parse
                ("audio/mpeg"), file);
        multipartBuilder.addPart(requestBody)
                .addPart(fileBody)
                .build();
        RequestBody multipartBody = multipartBuilder.build();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "multipart/related; boundary=foo_bar_baz");
        try {
            headers.put("Content-Length", multipartBody.contentLength() + "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        headers.put("Authorization", "Bearer " + access_token);


        Request request = new Request.Builder()
                .url(DriveStatic.GOOGLEAPIS_HOST + "/upload/drive/v3/files?uploadType=multipart")
                .headers(Headers.of(headers))
                .post(new CmlRequestBody(multipartBody) {
                    @Override
                    public void loading(final long current, final long total, final boolean done) {
                        callBackUpload.onUpLoadProgress(current, total);
                    }
                })
                .build();
        // enqueue returns at once; OkHttp runs the call on its own thread and calls onFailure or
        // onResponse there.
        new OkHttpClient().newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Network failures become onError(0), delivered on the main thread.
                        new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                callBackUpload.onError(0);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Only the status is read, so the body is closed at once.
                        response.close();
                        // updataUploadData runs on OkHttp's callback thread before ok is posted,
                        // so it has finished by the time ok runs on the main thread.
                        if (response.code() == 200) {
                            com.prilavio.acr.manager.UploadManager.updataUploadData(path);
                            new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {

                                    callBackUpload.ok();
                                }
                            });
                        } else {
                            // Any status other than 200 is posted as onError(0).
                            new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    callBackUpload.onError(0);
                                }
                            });
                        }
                    }
                });
    }


    //异步上传

    public static void asynUploadData(final String path, final CallBackUpload callBackUpload1) {
        // Blocks the caller, because the folder lookup, DriveFileID.getFileID and asynUpLoadFile
        // all run synchronously. Every result therefore reaches callBackUpload1 before this method
        // returns. callBackUpload1 may be null, and each forward checks for it.
        try {

            // -2 for a missing file, the same code asynUpLoadFile uses.
            if (!DriveUtils.fileIsExists(path)) {
                if (callBackUpload1 != null) {
                    callBackUpload1.onError(-2);
                }
                return;
            }
            String token = DrivePreferences.getAccessToken();
            // With no stored token the method returns without sending a request or calling back.
            if (token != null) {
                if (LogE.isLog)
                    LogE.e("wbb", "token: present");
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + token);
                // Drive files.list query for a non-trashed folder named CallRecorder; the whole
                // response body is read as one string.
                String response = OkHttpUtils
                        .get().url(DriveStatic.GOOGLEAPIS_HOST + "/drive/v3/files")
                        .addParams("q", "mimeType = 'application" +
                                "/vnd.google-apps" +
                                ".folder'" +
                                "and name = 'CallRecorder' and trashed = false")
                        .headers(headers)
                        .build()
                        .execute()
                        .body().string();
                if (response != null) {
                    if (LogE.isLog)
                        LogE.e("wbb", "response: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // getJSONArray throws when files is absent, as in a Drive error response, and
                    // that ends in the catch below as onError(0).
                    final JSONArray jsonArray = jsonObject.getJSONArray("files");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // When several folders share the name, only the first match in the list is
                        // used.
                        JSONObject folder = ((JSONObject) jsonArray.get(0));
                        String fileID = folder.getString("id");
                        if (fileID != null) {

                            // Forwards each result unchanged, including the -2 and 0 codes from
                            // asynUpLoadFile.
                            asynUpLoadFile(path, token, fileID, new CallBackUpload() {
                                @Override
                                public void onError(int status) {
                                    if (callBackUpload1 != null) {
                                        callBackUpload1.onError(status);
                                    }


                                }

                                @Override
                                public void ok() {
                                    if (callBackUpload1 != null) {
                                        callBackUpload1.ok();
                                    }
                                }

                                @Override
                                public void onUpLoadProgress(long current, long total) {
                                    if (callBackUpload1 != null) {
                                        callBackUpload1.onUpLoadProgress(current, total);
                                    }
                                }
                            });

                        } else {
                            if (LogE.isLog)
                                LogE.e("wbb", "没有去创建");
                            // Fallback: asks DriveFileID.getFileID for a folder id and uploads
                            // only if one is returned; otherwise the method ends without a
                            // callback.
                            String fileID1 = DriveFileID.getFileID(token);
                            if (fileID1 != null) {
                                asynUpLoadFile(path, token, fileID1, new CallBackUpload() {
                                    @Override
                                    public void onError(int status) {
                                        if (callBackUpload1 != null) {
                                            callBackUpload1.onError(status);
                                        }

                                    }

                                    @Override
                                    public void ok() {
                                        if (callBackUpload1 != null) {
                                            callBackUpload1.ok();
                                        }
                                    }

                                    @Override
                                    public void onUpLoadProgress(long current, long total) {
                                        if (callBackUpload1 != null) {
                                            callBackUpload1.onUpLoadProgress(current, total);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        // An empty files array, where no CallRecorder folder matched, takes the
                        // same DriveFileID.getFileID fallback.
                        if (LogE.isLog)
                            LogE.e("wbb", "没有去创建");
                        //没有
                        String fileID1 = DriveFileID.getFileID(token);
                        if (fileID1 != null) {
                            asynUpLoadFile(path, token, fileID1, new CallBackUpload() {
                                @Override
                                public void onError(int status) {
                                    if (callBackUpload1 != null) {
                                        callBackUpload1.onError(status);
                                    }

                                }

                                @Override
                                public void ok() {
                                    if (callBackUpload1 != null) {
                                        callBackUpload1.ok();
                                    }
                                }

                                @Override
                                public void onUpLoadProgress(long current, long total) {
                                    if (callBackUpload1 != null) {
                                        callBackUpload1.onUpLoadProgress(current, total);
                                    }
                                }
                            });
                        }

                    }

                }
            }
        } catch (Exception e) {
            // Any exception, whether from the request, the JSON parsing or a callback above,
            // becomes onError(0). Because the callbacks run inside this try, an exception from one
            // of them can cause a second report.
            e.printStackTrace();
            if (callBackUpload1 != null) {
                callBackUpload1.onError(0);
            }
            if (LogE.isLog)
                LogE.e("wbb", "Exception: " + e.getMessage());
        }


    }


    /**
     * Interactive upload: resolves the folder id asynchronously, then hands off to upLoadFile. The
     * missing-file path calls callBackUpload without the null check used elsewhere, so
     * callBackUpload must not be null when the file may be missing.
     */
    public static void startUploadFile(final Context context, final String path, final CallBackUpload callBackUpload) {
        if (!DriveUtils.fileIsExists(path)) {
            callBackUpload.onError(-2);
            return;
        }
        final String token = DrivePreferences.getAccessToken();
        if (token != null) {

            // getDriveFileID answers through CallBackAnswer: onError for a failed lookup, or
            // onAnswerContent with the folder id used as the upload parent.
            DriveFileID.getDriveFileID(token, new CallBackAnswer() {
                @Override
                public void onError() {
                    if (LogE.isLog)
                        LogE.e("wbb", "上传失败，请检查网络");
                    if (callBackUpload != null) {
                        callBackUpload.onError(0);
                    }
                    if (CheckNet.isNetworkAvailable(MyApplication.getInstance())) {
                        MyApplication.getInstance();
                        String upload_failure_net = UmengUtils.upload_failure_net;
                    } else {
                        MyApplication.getInstance();
                        String upload_failure_no_net = UmengUtils.upload_failure_no_net;
                    }
                }

                @Override
                public void onAnswerContent(String answerContent) {
                    if (LogE.isLog)
                        LogE.e("wbb", "answer: " + answerContent);
                    // Results from upLoadFile are forwarded unchanged; ok and onError reach
                    // callBackUpload on the main thread because upLoadFile posts them there.
                    upLoadFile(path, token, answerContent, new CallBackUpload() {
                        @Override
                        public void onError(int status) {
                            if (callBackUpload != null) {
                                callBackUpload.onError(status);
                            }
                            if (CheckNet.isNetworkAvailable(MyApplication.getInstance())) {
                                MyApplication.getInstance();
                                String upload_failure_net = UmengUtils.upload_failure_net;
                            } else {
                                MyApplication.getInstance();
                                String upload_failure_no_net = UmengUtils.upload_failure_no_net;
                            }

                        }

                        @Override
                        public void ok() {
                            if (callBackUpload != null) {
                                callBackUpload.ok();
                            }
                            if (LogE.isLog)
                                LogE.e("wbb", "上传成功...");
                            MyApplication.getInstance();
                            String upload_success = UmengUtils.upload_success;
                        }

                        @Override
                        public void onUpLoadProgress(long current, long total) {
                            if (callBackUpload != null) {
                                callBackUpload.onUpLoadProgress(current, total);
                            }
                        }
                    });
                }
            });

        } else {
            // When no access token is stored, CloudSettingActivity is started from the given
            // context and the caller gets onError(0).
            Intent intent = new Intent(context, CloudSettingActivity.class);
            context.startActivity(intent);
            if (callBackUpload != null) {
                callBackUpload.onError(0);
            }


        }
    }


    //自动上传
    public static void startAutoUpload(Context context) {
        // The flag is set before the settings checks, so a call made while a task is pending
        // returns early. Each branch that starts no task clears the flag again.
        if(!isAutoUpload){
            isAutoUpload = true;
            // Auto upload runs only when it is enabled in AppPreferences. With the Wi-Fi-only
            // option on, it also needs CheckNet.isWifi to be true at the moment of this call.
            if (AppPreferences.isAutoSaveCloud()) {
                if (AppPreferences.isWifiAutoSaveCloud()) {
                    if (CheckNet.isWifi(context)) {
                        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside
                        // other AsyncTasks instead of queueing behind them on the default serial
                        // executor.
                        new AutoUpload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else {
                        isAutoUpload = false;
                    }
                } else {
                    new AutoUpload().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }else {
                isAutoUpload = false;
            }
        }

    }

    /**
     * Uploads each not-yet-uploaded record in the background, one after another. It shows one
     * summary notification when the last record reports. doInBackground returns null, and
     * onPostExecute only clears isAutoUpload.
     */
    private static class AutoUpload extends AsyncTask<String, String, List< RecordCall>>  {
        @Override
        protected List< RecordCall> doInBackground(String... params) {
            // Runs on this background thread before any record is handled, and ahead of the
            // DrivePreferences.getAccessToken reads inside asynUploadData.
            TokenManager.getTokenreFormFresh();
            final List<RecordCall> recordCalls = RecordCallDb.get().getAllNoUploadData();
            if (LogE.isLog)
                LogE.e("wbb", "recordCalls: " + recordCalls.size());
            // Records are handled in order. Because asynUploadData calls back before returning,
            // erroList and the last-index checks already reflect every earlier record when the
            // next upload starts.
            if (recordCalls != null && recordCalls.size() > 0) {
                final int allsize = recordCalls.size();
                // Collects records whose upload failed with a code other than -2; missing files
                // are not added.
                final ArrayList<RecordCall> erroList = new ArrayList<>();

                for (int i = 0; i < allsize; i++) {
                    if (LogE.isLog)
                        LogE.e("wbb", "i: " + i);
                    final RecordCall call = recordCalls.get(i);
                    if (call != null) {
                        // finalI marks the last record: with allsize 3, only i == 2 passes finalI
                        // >= allsize - 1, so the summary comes from that record's callback.
                        final int finalI = i;
                        asynUploadData(call.getFilepath(), new CallBackUpload() {
                            @Override
                            public void onError(int status) {
                                // Example: of three records the first fails with 0 and the last
                                // also fails, so erroList holds two and the failed notification
                                // shows 2. If the last file is missing (-2), no summary is shown.
                                if (status != -2) {
                                    erroList.add(call);
                                    if (finalI >= allsize - 1) {
                                        try {
                                            NotificationUtils.showUploadFailedNotification(MyApplication.getInstance(), erroList.size(),erroList);
                                        } catch (Exception e) {
                                        }

                                    }
                                }

                                //自动上传失败
                                if (CheckNet.isNetworkAvailable(MyApplication.getInstance())) {
                                    MyApplication.getInstance();
                                    String auto_upload_failure_net = UmengUtils.auto_upload_failure_net;
                                } else {
                                    if (LogE.isLog)
                                        LogE.e("wbb", "自动上传失败_无网");
                                    MyApplication.getInstance();
                                    String auto_upload_failure_no_net = UmengUtils.auto_upload_failure_no_net;
                                }

                            }

                            @Override
                            public void ok() {
                                // Last record succeeded: with three records and one earlier
                                // failure, the failed notification shows 1. With no failures, the
                                // success notification reports allsize, here 3.
                                if (finalI >= allsize - 1) {
                                    // Notification errors are swallowed so that they cannot reach
                                    // asynUploadData's catch.
                                    try {
                                        if (erroList != null && erroList.size() > 0) {

                                            NotificationUtils.showUploadFailedNotification(MyApplication.getInstance(), erroList.size(),erroList);
                                        } else {
                                            NotificationUtils.showUploadSuccessNotification(MyApplication.getInstance(), allsize);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                //自动上传成功
                                MyApplication.getInstance();
                                String auto_upload_success = UmengUtils.auto_upload_success;
                            }

                            @Override
                            public void onUpLoadProgress(long current, long total) {

                            }
                        });
                    } else {
                        // A null record is skipped with no callback, so when it is last this
                        // branch shows the summary itself.
                        if (i >= allsize - 1) {
                            try {
                                if (erroList != null && erroList.size() > 0) {

                                    NotificationUtils.showUploadFailedNotification(MyApplication.getInstance(), erroList.size(),erroList);
                                } else {
                                    NotificationUtils.showUploadSuccessNotification(MyApplication.getInstance(), allsize);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(List< RecordCall> s) {
            // Runs on the main thread after every blocking upload in doInBackground has returned,
            // so a later startAutoUpload can begin a new run.
            isAutoUpload = false;
        }
    }



}
