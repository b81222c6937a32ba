/*
 * Marks a recording as uploaded off the main thread. updataUploadData starts a background task
 * that updates two database records for the file path. When the task finishes, a local
 * recording-update broadcast is sent on the main thread so listeners can refresh.
 */
package com.prilavio.acr.manager;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.receivers.LocalBroadcastActions;
import com.prilavio.acr.utis.LogE;

public class UploadManager {

    public static void updataUploadData(String filepath){
      // The thread pool executor lets several updates run in parallel instead of queuing on
      // AsyncTask's default serial executor.
      new  UpdataUploadData(filepath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class UpdataUploadData extends AsyncTask<String,String,String> {


        private String filepath;
        public UpdataUploadData(String filepath){
            this.filepath=filepath;
        }

        @Override
        protected String doInBackground(String... params) {
            if (LogE.isLog) {
                LogE.e("wbb", "上传成功");
            }
            // Each update has its own try block, so a failure in the first still lets the second
            // run.
            try {
                RecordCallDb.get().updateUploadData(filepath);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                RecordCallDb.get().updateRecordPenUploadData(filepath);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Sent even if both updates threw, because every exception is caught in
            // doInBackground.
            LocalBroadcastManager.getInstance(MyApplication.getInstance())
                    .sendBroadcast(new Intent(LocalBroadcastActions.RECORDING_UPDATE_BROADCAST));
        }
    }


}
