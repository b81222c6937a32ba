/*
 * Keeps the recorder's background service running and owns its status-bar notification. onCreate
 * registers the call and screen-off receivers, reposts the resident notification if enabled, and
 * below API 24 schedules a 30-second periodic restart through AlarmManager or JobScheduler;
 * onStartCommand then puts the service in the foreground once per instance, and onDestroy starts a
 * new instance before unregistering. The static notification methods share handler, builder,
 * notificationManager and mContext: setRecordingNotification must run before the animation
 * runnable, which redraws the SERVICE_ID notification every 500 ms until setNotification or
 * onDestroy removes it.
 */
package com.prilavio.acr.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.prilavio.acr.R;
import com.prilavio.acr.activitys.MainActivity;
import com.prilavio.acr.receivers.ScreenReceiver;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.LogE;

public class MyService extends Service {
    /**
     * Used both as the job id and as the AlarmManager request code, so each scheduling method's
     * cancel call matches what it scheduled before.
     */
    public static final int JOB_ID = 1024;
    /**
     * One notification id for the foreground, resident and animated notifications, so each post
     * replaces the previous one; InnerService uses it too.
     */
    public static final int SERVICE_ID = 970;
    /**
     * Period in milliseconds for both schedulers: 30000 ms = 30 s.
     */
    public static final long WAKE_INTERVAL = 30000L;

    /**
     * Created when the class loads, so it posts to the Looper of that thread; being static, the
     * animation it runs is not tied to one service instance.
     */
    public static Handler handler = new Handler();
    /**
     * True from onCreate until the first onStartCommand, so foreground setup happens once per
     * instance although START_STICKY and the scheduled restarts call onStartCommand again.
     */
    private boolean isCreate;

    private ScreenReceiver screenReceiver;
    private PhoneStateReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isCreate = true;
        /**
         * 拨打电话和来电监听广播
         */

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);// 拨打电话广播
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);// 来电监听广播
        // Screen-off can only be received by a receiver registered in code, and it is also in the
        // second filter, so one screen-off broadcast reaches both receivers.
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        receiver = new PhoneStateReceiver();
        // Both receivers are registered on this instance and unregistered in onDestroy, so every
        // new instance must register its own pair.
        registerReceiver(receiver, intentFilter);
        if (LogE.isLog)
            LogE.e("wbb", "来电监听广播");

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, filter);

        // 恢复常驻
        if (AppPreferences.isNotificationEnabled()) {
            LogE.e("checkbox", "true");
            setNotification(getApplicationContext());
        }

        // Below 21 an alarm restarts the service, 21 to 23 a job does; from 24 neither is
        // scheduled and only START_STICKY and the restart in onDestroy bring it back.
        if (Build.VERSION.SDK_INT < 21) {
            startAlarmManager();
        } else if (Build.VERSION.SDK_INT < 24) {
            startJobSchedulerTask();
        }
    }

    private void startAlarmManager() {
        try {
            AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            // The alarm starts this service, which re-enters onStartCommand, and onCreate too if
            // the process had been killed.
            Intent intent = new Intent(getApplication(), MyService.class);
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(),
                                                                   JOB_ID,
                                                                   intent,
                                                                   PendingIntent.FLAG_UPDATE_CURRENT);
            // A PendingIntent with the same request code and intent matches the one already set,
            // so cancelling first leaves a single alarm after repeated onCreate calls.
            alarmMgr.cancel(pendingIntent);

            // First start 30 s from now, then roughly every 30 s; the WAKEUP type wakes the device
            // for it.
            alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                         SystemClock.elapsedRealtime() + WAKE_INTERVAL,
                                         WAKE_INTERVAL,
                                         pendingIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startJobSchedulerTask() {
        try {
            JobScheduler scheduler = null;
            if (Build.VERSION.SDK_INT >= 21) {
                scheduler = (JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);
            }
            if (null != scheduler) {
                // Drops any job under JOB_ID so each onCreate rebuilds the periodic job from
                // scratch.
                scheduler.cancel(JOB_ID);
                JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(getPackageName(),
                                                                                        ScheduleService.class.getName()));
                builder.setPeriodic(WAKE_INTERVAL);
                // A persisted job survives reboots; without the RECEIVE_BOOT_COMPLETED permission
                // the platform throws here, and the catch below absorbs it.
                builder.setPersisted(true);
                int ret = scheduler.schedule(builder.build());
                // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0); a failure is only
                // logged, with no retry.
                if (ret <= 0) {
                    if (LogE.isLog) {
                        Log.e("wjjj", "schedule error！");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);// 停止前台服务--参数：表示是否移除之前的通知

        // From API 26 a background app must use startForegroundService, and the new instance must
        // then call startForeground soon; it does so in onStartCommand because isCreate is true in
        // a fresh instance.
        if (Build.VERSION.SDK_INT > 25) {
            startForegroundService(new Intent(this, MyService.class));
        } else {
            startService(new Intent(this, MyService.class));
        }
        if (handler != null) {
            // Stops the static animation, which would otherwise keep reposting frames through the
            // shared builder after this instance is gone.
            handler.removeCallbacks(runnable);
        }
        // The next instance registers its own receivers.
        unregisterReceiver(receiver);
        unregisterReceiver(screenReceiver);
    }

    /**
     * Posts a prompt under id 0xFEED, distinct from SERVICE_ID, so it does not replace the
     * resident notification; it ignores the notification preference and has no content intent, so
     * tapping it opens nothing.
     */
    public static void displayNotificationPermission(Context context) {
        if (LogE.isLog) {
            LogE.e("testnoti", "没有权限常驻通知");
        }


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder1 = new NotificationCompat.Builder(context);

        try {
            if (Build.VERSION.SDK_INT >= 21) {
                builder1.setSmallIcon(R.drawable.recording_3);
            } else {
                builder1.setSmallIcon(R.drawable.icon_notifi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder1.setContentTitle(context.getApplicationContext().getString(R.string.Please_give_Record_audio_permission_to_Showcaller));


        // From API 26 a notification needs a channel to be shown; the channel is only created, and
        // the builder only given its id, when a manager was obtained.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "com.prilavio.acr_notfication_N";
            NotificationChannel notificationChannel =
                    new NotificationChannel(CHANNEL_ID, "Call Block", NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationChannel.setShowBadge(false);
                notificationChannel.enableVibration(false);
                // A pattern of one zero-length delay holds no vibration segment.
                long[] vibrationPattern = {0};
                notificationChannel.setVibrationPattern(vibrationPattern);
                notificationManager.createNotificationChannel(notificationChannel);
                builder1.setChannelId(CHANNEL_ID);
            }
        }


        if (null != notificationManager) {
            try {
                notificationManager.notify(0xFEED, builder1.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the static resident notification under SERVICE_ID, first cancelling the animation
     * runnable so a pending frame cannot overwrite it 500 ms later; with the preference off the
     * animation still stops but nothing is posted or removed.
     */
    public static void setNotification(Context context) {
        if (LogE.isLog) {
            LogE.e("testnoti", "常驻通知");
        }

        if (handler != null) {
            handler.removeCallbacks(runnable);
        }

        if (AppPreferences.isNotificationEnabled()) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            try {
                if (Build.VERSION.SDK_INT >= 21) {
                    builder.setSmallIcon(R.drawable.recording_3);
                } else {
                    builder.setSmallIcon(R.drawable.icon_notifi);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.setContentTitle(context.getString(R.string.app_name));
            if (AppPreferences.isRecordingEnabled(context)) {
                builder.setContentText(context.getString(R.string.Enabled));
            } else {
                builder.setContentText(context.getString(R.string.Disabled));
            }

            // Ongoing and not auto-cancelling: the user cannot swipe it away and tapping it leaves
            // it in place.
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            Intent i = new Intent(context, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 970 and this intent recur in setRecordingNotification, so with
            // FLAG_UPDATE_CURRENT both notifications share one PendingIntent updated in place.
            PendingIntent pi = PendingIntent.getActivity(context, 970, i, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pi);

            if (Build.VERSION.SDK_INT >= 26) {
                String CHANNEL_ID = "com.prilavio.acr_notfication_N";
                NotificationChannel notificationChannel =
                        new NotificationChannel(CHANNEL_ID, "Call Block", NotificationManager.IMPORTANCE_DEFAULT);
                if (notificationManager != null) {
                    notificationChannel.setShowBadge(false);
                    notificationChannel.enableVibration(false);
                    long[] vibrationPattern = {0};
                    notificationChannel.setVibrationPattern(vibrationPattern);
                    notificationManager.createNotificationChannel(notificationChannel);
                    builder.setChannelId(CHANNEL_ID);
                }
            }

            if (null != notificationManager) {
                try {
                    notificationManager.notify(SERVICE_ID, builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Set by setRecordingNotification and read by the runnable for its string lookups.
     */
    private static Context mContext;
    /**
     * The last recording notification's builder; updateNotification mutates and reposts it instead
     * of building anew.
     */
    static NotificationCompat.Builder builder;
    static NotificationManager notificationManager;

    /**
     * Never reset, so a restarted animation resumes at whatever frame the last one reached.
     */
    private static int animationFrame = 1;
    /**
     * Frame 1 gives rec1 with recording_1, then 2 gives recording_2, then 3 (3 % 3 = 0) gives
     * recording_3, one frame per 500 ms, a full cycle every 1.5 s; it reposts itself until
     * removeCallbacks.
     */
    static Runnable runnable = new Runnable() {
        public void run() {
            update();
            animationFrame++;
            handler.postDelayed(this, 500);
        }

        void update() {
            switch (animationFrame % 3) {
                case 0:
                    updateNotification(mContext.getResources().getString(R.string.rec3), R.drawable.recording_3);
                    break;
                case 1:
                    updateNotification(mContext.getResources().getString(R.string.rec1), R.drawable.recording_1);
                    break;
                case 2:
                    updateNotification(mContext.getResources().getString(R.string.rec2), R.drawable.recording_2);
                    break;
            }

        }
    };

    /**
     * Builds the recording notification, posts it under SERVICE_ID, and starts the animation 500
     * ms later; with the preference off nothing is posted and no animation starts, but mContext is
     * still replaced.
     */
    public static void setRecordingNotification(Context context, String text, int recording) {
        mContext = context;
        if (AppPreferences.isNotificationEnabled()) {
            notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            builder = new NotificationCompat.Builder(context);

            try {
                builder.setSmallIcon(recording);
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.setContentTitle(context.getString(R.string.app_name));
            if (AppPreferences.isRecordingEnabled(context)) {
                // The caller's text shows only while recording is enabled; otherwise Disabled
                // shows.
                builder.setContentText(text);
            } else {
                builder.setContentText(context.getString(R.string.Disabled));
            }

            builder.setAutoCancel(false);
            builder.setOngoing(true);
            Intent i = new Intent(context, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pi = PendingIntent.getActivity(context, 970, i, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pi);

            if (Build.VERSION.SDK_INT >= 26) {
                String CHANNEL_ID = "com.prilavio.acr_notfication_N";
                NotificationChannel notificationChannel =
                        new NotificationChannel(CHANNEL_ID, "Call Block", NotificationManager.IMPORTANCE_DEFAULT);
                if (notificationManager != null) {
                    notificationChannel.setShowBadge(false);
                    notificationChannel.enableVibration(false);
                    long[] vibrationPattern = {0};
                    notificationChannel.setVibrationPattern(vibrationPattern);
                    notificationManager.createNotificationChannel(notificationChannel);
                    builder.setChannelId(CHANNEL_ID);
                }
            }

            notificationManager.notify(SERVICE_ID, builder.build());
            handler.postDelayed(runnable, 500);
        }
    }

    /**
     * Changes text and icon on the shared builder and reposts under SERVICE_ID, replacing the
     * previous frame; any exception is dropped, so a failed frame leaves the last one on screen.
     */
    private static void updateNotification(String text, int recording) {
        try {
            builder.setContentText(text);
            builder.setSmallIcon(recording);
            notificationManager.notify(SERVICE_ID, builder.build());
        } catch (Exception ignored) {
        }
    }

    /**
     * Goes foreground under the same SERVICE_ID with a blank Notification, leaves foreground at
     * once removing its notification, and stops itself; MyService starts it only on API 18 to 25.
     */
    public static class InnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(SERVICE_ID, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (LogE.isLog) {
            LogE.e("tony", "onStartCommand");
        }
        if (isCreate) {
            // Below 18 a blank Notification is used; 18 to 25 also start InnerService; from 26
            // startForeground needs a notification on a valid channel, so one is built.
            if (Build.VERSION.SDK_INT < 18) {
                startForeground(SERVICE_ID, new Notification());
            } else if (Build.VERSION.SDK_INT < 26) {
                startForeground(SERVICE_ID, new Notification());
                startService(new Intent(this, MyService.InnerService.class));
            } else {
                if (LogE.isLog) {
                    LogE.e("tony", "NotificationManager");
                }
                NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                if (manager != null) {
                    NotificationChannel channel =
                            new NotificationChannel("com.prilavio.acr_notfication_N",
                                                    getString(R.string.app_name),
                                                    NotificationManager.IMPORTANCE_MIN);
                    channel.setShowBadge(false);
                    channel.enableVibration(false);
                    channel.setVibrationPattern(new long[]{0L});
                    manager.createNotificationChannel(channel);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.prilavio.acr_notfication_N");
                    Intent intent1 = new Intent(this, MainActivity.class);
                    // NEW_TASK and request code 0 make this PendingIntent distinct from the
                    // code-970 one used by the other notifications.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(pendingIntent);
                    builder.setContentTitle(getString(R.string.app_name));
                    builder.setSmallIcon(R.drawable.recording_3);
                    builder.setColor(getResources().getColor(R.color.colorPrimary));
                    startForeground(SERVICE_ID, builder.build());
                    // The foreground notification has no text; the resident one posted in onCreate
                    // is put back over it so it shows Enabled/Disabled.
                    setNotification(this);
                }
            }
            isCreate = false;
        }

        // START_STICKY makes the system recreate the service after killing it and call
        // onStartCommand, possibly with a null intent, which is harmless because the intent is not
        // read.
        return Service.START_STICKY;
    }
}
