/*
 * Shows the Google Drive upload result as a status-bar notification, and clears it. The failure
 * and success methods follow the same path. Each builds a title from the record count, adds a tap
 * intent that opens MainActivity, and sets icons. On Android O and later each also creates a
 * channel and sets it on the builder, then posts through NotificationManager. Both posts and the
 * cancel share id 100101, so one result notification stands at a time: a success replaces a
 * failure, and clearing removes whichever is showing.
 */
package com.prilavio.acr.utis;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.prilavio.acr.R;
import com.prilavio.acr.activitys.MainActivity;
import com.prilavio.acr.javabean.RecordCall;

import java.util.ArrayList;

/**
 * 通知栏工具类
 */
public class NotificationUtils {
    /**
     * Cancels id 100101, the id both show methods post under, so it also removes a success
     * notification; nothing happens when the service lookup returns null.
     */
    public static void clearUploadFailedNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        if(notificationManager != null){
            notificationManager.cancel(100101);
        }
    }

    public static void showUploadFailedNotification(Context context,int recordSize,ArrayList<RecordCall> failedRecords) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(
                context,"CallRecorder");
        Intent intent = new Intent(context, MainActivity.class);
        String content = "";
        // The plural string is used only above one, so 3 gives "3 " plus the plural text, while 1
        // or 0 take the singular text.
        content = recordSize > 1 ? recordSize+" "+ context.getString(R.string.recordings_failed_to_upload_to_Google_Drive):recordSize+" "+ context.getString(R.string.recording_failed_to_upload_to_Google_Drive) ;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching existing pending intent and
        // replaces its extras instead of creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setContentIntent(pendingIntent);
        // The Re-Upload button sends a broadcast with action UPLOAD_NOTIFICATION_RE and the
        // boolean extra "erros" set to true, which reaches receivers registered for that action.
        Intent reUploadIntent = new Intent("UPLOAD_NOTIFICATION_RE");
        reUploadIntent.putExtra("erros",true);
        PendingIntent reUploadPendingIntent = PendingIntent.getBroadcast(context, 0, reUploadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setSmallIcon(R.drawable.ic_cloud_upload_black_24dp)
                .setAutoCancel(true)
                .setContentTitle(content).addAction(0,"Re-Upload",reUploadPendingIntent);
        notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.push_failure_40dp));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; there the builder's "CallRecorder" id is replaced by
        // this one, while older versions ignore channel ids. Creating a channel whose id already
        // exists does not reset its importance, vibration or badge settings, so these apply when
        // the channel is first made.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "com.prilavio.acr_notfication_N";
            String channelName = "Call Block";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            if (notificationManager != null) {
                channel.setShowBadge(false);
                channel.enableVibration(false);// 设置是否震动
                channel.setVibrationPattern(new long[] { 0 });
                notificationManager.createNotificationChannel(channel);
                notification.setChannelId(channelId);
            }
        }
        // Without a NotificationManager nothing is posted and nothing is logged.
        if(notificationManager != null){
            Notification notification1 = notification.build();
            notificationManager.notify(100101,notification1);
            if(LogE.isLog){
                LogE.e("wbb","push通知展示次数_失败");
            }
            String uploadPushNoticeShowFailure = UmengUtils.upload_push_notice_show_failure;
        }
    }

    /**
     * Follows the same flow as the failure notification but has no action button and uses a
     * different large icon; posting under id 100101 replaces any failure notification still shown.
     */
    public static void showUploadSuccessNotification(Context context,int recordSize) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(
                 context,"CallRecorder");
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String content = "" ;
        content = recordSize > 1 ? (recordSize+" "+context.getString(R.string.recordings_uploaded_to_Google_Drive_successfully)):(recordSize+" "+context.getString(R.string.recording_uploaded_to_Google_Drive_successfully)) ;
        notification.setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_cloud_upload_black_24dp)
                .setAutoCancel(true)
                .setContentTitle(content);
        notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.push_upload_40dp));
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Uses the same channel id and settings as the failure path, so both results land in one
        // channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channelId = "com.prilavio.acr_notfication_N";
            String channelName = "Call Block";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            if (notificationManager != null) {
                channel.setShowBadge(false);
                channel.enableVibration(false);// 设置是否震动
                channel.setVibrationPattern(new long[] { 0 });
                notificationManager.createNotificationChannel(channel);
                notification.setChannelId(channelId);
            }
        }
        if(notificationManager != null){
            Notification notification1 = notification.build();
            notificationManager.notify(100101,notification1);
            String uploadPushNoticeShowSuccess = UmengUtils.upload_push_notice_show_success;
        }
    }
}
