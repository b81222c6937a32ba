/*
 * Handles the tap on an upload notification: it clears the upload-failed notification, then
 * re-uploads the file named in the filepath extra and shows a success notification when that
 * upload reports ok, or, with no path but the erros flag set, starts the automatic upload instead.
 */
package com.prilavio.acr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.cloudstorage.googledrive.manager.CallBackUpload;
import com.prilavio.acr.cloudstorage.googledrive.manager.upload.UploadManager;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.NotificationUtils;
import com.prilavio.acr.utis.UmengUtils;

public class NotifitcationReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(final Context context, final Intent intent) {

    if (intent != null) {
      // The do-while(false) block only gives a break target, so a null context skips all work.
      do {
        if (context == null) {
          break;
        }
        String filepath = intent.getStringExtra("filepath");
        boolean erros = intent.getBooleanExtra("erros", false);
        // Cleared before either branch, so the failed notice goes even when neither an upload nor
        // the auto upload starts.
        NotificationUtils.clearUploadFailedNotification(context);
        if (filepath != null) {
          UploadManager.startUploadFile(MyApplication.getInstance(), filepath, new CallBackUpload() {
            @Override public void ok() {
              NotificationUtils.showUploadSuccessNotification(context, 1);
            }

            @Override public void onError(int errorCode) {
            }

            @Override public void onUpLoadProgress(long currentSize, long total) {
            }
          });
        } else if (erros) {
          if (LogE.isLog) {
            LogE.e("wbb", "erros: " + erros);
          }
          UploadManager.startAutoUpload(MyApplication.getInstance());
        }
        if (LogE.isLog)
          LogE.e("wbb", "重新上传点击数");
        MyApplication.getInstance();
        String upload_push_notice_reupload = UmengUtils.upload_push_notice_reupload;
      } while (false);
    }
  }
}
