/*
 * Records phone calls in a started service driven by intents. Static helpers send start and stop
 * intents, and onStartCommand sends them to startRecording or stopRecording. A start looks up or
 * creates a RecordCall for the number and may wait a delay set per call direction. It then creates
 * a temp file and records into it, with MediaRecorder below Jelly Bean and AudioRecorder from
 * Jelly Bean on. A stop ends the recorder; a background thread then fills in size, duration and
 * contact data, saves the record, shows the chosen prompt, and starts broadcast, cleanup and
 * upload. The phoneCall and isRecording fields carry one call across these steps, so a stop only
 * saves after a start has set them.
 */
package com.prilavio.acr.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.Formatter;

import com.prilavio.acr.R;
import com.prilavio.acr.activitys.MainActivity;
import com.prilavio.acr.activitys.RecordSuccessActivity;
import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.cloudstorage.googledrive.manager.upload.UploadManager;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.javabean.RecordCall;
import com.prilavio.acr.manager.RecordBallManager;
import com.prilavio.acr.receivers.LocalBroadcastActions;
import com.prilavio.acr.utis.AmrEncoder;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.AudioRecorder;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.LoudUtil;
import com.prilavio.acr.utis.RecordUtil;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.view.OverlayView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 使用 MediaRecorder 录制通话功能
 * 继承OnErrorListener OnInfoListener
 */
public class RecordCallService extends Service implements MediaRecorder.OnErrorListener,
        MediaRecorder.OnInfoListener {

    /**
     * 标示是否正在录音
     */
    boolean isRecording = false;

    /**
     * 暂停录音
     */
    static boolean isPause;

    /**
     * onStartCommand never compares against this value: any intent whose action is not
     * ACTION_STOP_RECORDING is handled as a start request.
     */
    public final static String ACTION_START_RECORDING = "com.prilavio.acr.ACTION_CLEAN_UP";
    public final static String ACTION_STOP_RECORDING = "com.prilavio.acr.ACTION_STOP_RECORDING";

    public final static String EXTRA_PHONE_CALL = "com.prilavio.acr.EXTRA_PHONE_CALL";

    /**
     * Record for the current call: set on start, filled in when the call ends, and set back to
     * null by saveDataToDb or by a failed start. It is read from both the main thread and the save
     * thread.
     */
    private RecordCall phoneCall;

    /**
     * Only one recorder is used per call, chosen by SDK level: mediaRecorder below Jelly Bean,
     * audioRecorder from Jelly Bean on.
     */
    MediaRecorder mediaRecorder;
    AudioRecorder audioRecorder;

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding returns no interface.
        return null;
    }


    /**
     * Only sets the static flag. stopRecording reads it when nothing is recording, to choose
     * between the paused-recording success prompt and the missed-call window, and clears it when
     * the call ends.
     */
    public static void pauseRecordingService(Context context, boolean pause) {
        if (LogE.isLog) LogE.e("wbb", "startRecordingService-->暂停:" + pause);
        isPause = pause;
    }

    /**
     * 打开录音服务
     *
     * @param context
     * @param telphone 电话号码
     * @param status   不同通话
     */
    public static void startRecordingService(Context context, String telphone, int status) {

        if (LogE.isLog) LogE.e("delay", "startRecordingService-->telphone:" + telphone + ", status:" + status);
        // A null or empty number starts the service only on Android 9 and later; below that the
        // request is dropped. Example: status 1 with a null number on Android 8 starts nothing.
        if (telphone != null && !"".equals(telphone)) {
            if (LogE.isLog) LogE.e("wbb", "是否要录音");
            Intent intent = new Intent(context, RecordCallService.class);
            intent.setAction(RecordCallService.ACTION_START_RECORDING);
            intent.putExtra("phonestatus", status);
            intent.putExtra("telphone", telphone);
            context.startService(intent);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //如果是9.0 则为空话也 打开服务
                Intent intent = new Intent(context, RecordCallService.class);
                intent.setAction(RecordCallService.ACTION_START_RECORDING);
                intent.putExtra("phonestatus", status);
                intent.putExtra("telphone", telphone);
                context.startService(intent);
            }
        }
    }

    /**
     * 停止录音服务
     *
     * @param context
     * @param isCallEnd 是否结束通话
     * @param ismiss    是否未接电话，挂电话|| 拒接电话
     * @param number    电话号码
     */
    public static void stopRecordingService(Context context, boolean isCallEnd, boolean ismiss, String number) {
        // A null number sends no stop intent at all; an empty string still sends one.
        if (number != null) {
            Intent intent = new Intent(context, RecordCallService.class);
            intent.setAction(ACTION_STOP_RECORDING);
            intent.putExtra("isCallEnd", isCallEnd);
            intent.putExtra("number", number);
            intent.putExtra("ismiss", ismiss);
            context.startService(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        if (intent != null) {
            final String action = intent.getAction();
            //结束录音
            if (ACTION_STOP_RECORDING.equals(action)) {
                boolean isCallEnd = intent.getBooleanExtra("isCallEnd", false);
                String number = intent.getStringExtra("number");
                boolean ismiss = intent.getBooleanExtra("ismiss", false);
                // stopSelf is called as soon as stopRecording returns; the save itself carries on
                // in the recorder callback or on the worker thread it started.
                stopRecording(isCallEnd, number, ismiss);
                stopSelf();
            } else {
                //开始录音
                final String telphone = intent.getStringExtra("telphone");
                // && binds tighter than ||, so on Android 9 and later a start goes ahead even with
                // no number, and phoneCall then gets a null number.
                if (telphone != null && !"".equals(telphone) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (LogE.isLog) LogE.e("wbb", "开始录音");
                    // An existing database record for the same number is reused, so its other
                    // fields stay; the upload state is reset so the new recording counts as not
                    // yet uploaded.
                    RecordCall queryRecord = RecordCallDb.get().getRecordByNum(telphone);
                    if (queryRecord != null) {
                        phoneCall = queryRecord;
                    } else {
                        phoneCall = new RecordCall();
                    }
                    phoneCall.setIsupload(0);
                    phoneCall.setUploaddate("");
                    phoneCall.setNumber(telphone);
                    phoneCall.setPhonestatus(intent.getIntExtra("phonestatus", 0));
                    int status = intent.getIntExtra("phonestatus", 0);
                    int delay = 0;
                    // Statuses 0 and 111 use the outgoing delay and 1 and 110 the incoming delay;
                    // any other status records with no delay. Example: status 110 with an incoming
                    // delay of 3 starts recording 3000 ms later.
                    switch (status) {
                        case 0:
                        case 111:
                            delay = AppPreferences.getOutDelayEnabled();
                            break;
                        case 1:
                        case 110:
                            delay = AppPreferences.getInDelayEnabled();
                            break;
                    }
                    if (LogE.isLog) LogE.e("delay", "准备录音：" + delay);
                    if (delay != 0) {
                        //如果设置了延迟 按照延迟时间 计时几秒后再执行召唤录音机录音 的方法
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startRecording();
                            }
                        }, delay * 1000);
                    } else {
                        startRecording();
                    }
                }
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * 保存录音数据到数据库
     *
     * @param isCallEnd
     * @param number
     */
    private void saveDataToDb(final boolean isCallEnd, final String number) {
        // The work runs on a new thread because contact lookup, reading the file duration and the
        // database write can be slow. The thread reads the shared phoneCall field and clears it at
        // the end.
        if (LogE.isLog) LogE.e("delay", "保存进数据库");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Number type 101 marks a number found in contacts, 100 one that is not.
                String contactName = RecordUtil.getContactName(MyApplication.getInstance(), phoneCall.getNumber());
                if (contactName != null) {
                    phoneCall.setName(contactName);
                    phoneCall.setNumbertype(101);
                } else {
                    phoneCall.setNumbertype(100);
                }
                if (phoneCall.getFilepath() != null) {
                    File fileRecord = new File(phoneCall.getFilepath());
                    phoneCall.setFilesize(fileRecord.length());
                    phoneCall.setFilesizestring(Formatter.formatFileSize(MyApplication.getInstance(), fileRecord.length()));

                }
                // The wall-clock span is the fallback duration; below, it is replaced by the
                // duration read from the file when that is positive.
                long timespan = phoneCall.getEndtime()
                        - phoneCall.getStarttime();
                phoneCall.setTimespan(timespan);
                if (LogE.isLog)
                    LogE.e("delay", "getFilesize:" + phoneCall.getFilesize());
                // A missing path or a file of 1024 bytes or less counts as an empty recording: it
                // is deleted and nothing is saved. Example: a 900-byte file goes to the else
                // branch.
                if (phoneCall.getFilepath() != null
                        && phoneCall.getFilesize() > 1024) {
                    //根据文件路径获取录音时间
                    int duration = RecordUtil.getAudioDuration(phoneCall.getFilepath());
                    if (duration > 0) {
                        phoneCall.setTimespan(duration);
                    }
                    if (LogE.isLog) LogE.e("delay", "保存到数据库内");
                    RecordCall record = RecordCallDb.get().getRecordByNum(number);
                    if (record != null) {
                        //判断通话记录是否存在
                    }
                    phoneCall.setIsread(false);
                    RecordCallDb.get().saveRecordData(phoneCall);
                    // The prompt only follows a real call end. Tip 0 opens RecordSuccessActivity,
                    // tip 1 posts a notification, and any other value shows nothing.
                    if (isCallEnd) {
                        int tipInt = AppPreferences.getRecordedTip();
                        if (tipInt == 0) {
                            if (LogE.isLog) LogE.e("delay", "保存到数据库内tipInt == 0");
                            Intent intent = new Intent(RecordCallService.this, RecordSuccessActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("record_call", phoneCall);
                            intent.putExtra("pause_rec", false);
                            intent.putExtra("number", number);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        } else if (tipInt == 1) {
                            displayNotification(phoneCall);
                        }
                    }

                    // After the save, listeners are told about the new recording, then cleanup and
                    // automatic upload are started, in that order.
                    LocalBroadcastManager.getInstance(MyApplication.getInstance()
                            .getApplicationContext())
                            .sendBroadcast(new Intent(
                                    LocalBroadcastActions.NEW_RECORDING_BROADCAST));
                    CleanupService.sartCleaning(getApplicationContext());

                    UploadManager.startAutoUpload(MyApplication.getInstance());
                } else {
                    try {
                        File fileRecord = new File(phoneCall.getFilepath());
                        fileRecord.delete();  //如果没有通话记录将忽略不计
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Clearing both fields marks the service idle, so a later start can begin a new
                // recording.
                phoneCall = null;
                isRecording = false;
            }
        }).start();
    }

    /**
     * 开始录音
     */
    private void startRecording() {


        if (LogE.isLog) LogE.e("delay", "startRecording-->isRecording:" + isRecording);
        File file = null;
        // The isRecording guard makes a second start during a recording do nothing.
        if (!isRecording) {
            isRecording = true;
            LoudUtil.checkLoudSwitch();
            try {
                MyService.setRecordingNotification(this, "", R.drawable.recording_3);

                Calendar now = Calendar.getInstance();
                SimpleDateFormat dateFormat = new SimpleDateFormat(
                        "_yyyyMMdd_HHmmss");
                File path = AppPreferences.getFilesDirectory();
                // The prefix is the number plus a _yyyyMMdd_HHmmss stamp with any '+' removed; a
                // null number becomes the text null. createTempFile adds random characters before
                // the extension, so two calls in the same second still get separate files.
                String tmpFn = phoneCall.getNumber() + dateFormat.format(now.getTime());
                if (null != tmpFn) {
                    tmpFn = tmpFn.replace("+", "");
                }
                file = File.createTempFile(tmpFn,
                        "." + AppPreferences.getRecordingFormat(), path);

                // The filename keeps only the prefix, without the random part or the extension,
                // while the filepath names the real file.
                phoneCall.setFilepath(file.getAbsolutePath());
                phoneCall.setFilename(tmpFn);
                if (LogE.isLog) LogE.e("testnoti", "sss: " + AppPreferences.getAudioSource());
                // Below Jelly Bean MediaRecorder writes AMR-NB into a 3GP container; from Jelly
                // Bean on, AudioRecorder with AmrEncoder does the capture.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    setMediaRcorder();
                }else{
                    setAudioRcorder();
                }

                if (LogE.isLog) LogE.e("delay", "开始：" + System.currentTimeMillis());
                // The start time is taken after the recorder has started, so the fallback timespan
                // leaves out setup time.
                phoneCall.setStarttime(System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
                //如果无法经过麦克风采集音频则发送广播 录音失败
                sendBroadcast(new Intent("com.rec.fail"));
                if (LogE.isLog) LogE.e("searchNumber", "录音错误： " + e.getLocalizedMessage());
                MyApplication.getInstance();
                // Any setup failure undoes the start: it restores the idle notification, removes
                // the floating record ball, deletes the file and clears phoneCall.
                MyService.setNotification(this);
                RecordBallManager.get().removeView();
                isRecording = false;
                // file is still null if createTempFile itself threw, so there is nothing to delete
                // then.
                if (file != null) {
                    file.delete();
                }
                phoneCall = null;
                isRecording = false;
                // 提醒关掉其他录音机
                displayNotificationErro();
            }
        }
    }

    private void setAudioRcorder() {
        // AudioRecorder takes the file name and path from phoneCall, so this must run after both
        // are set.
        audioRecorder = new AudioRecorder(new AmrEncoder(), phoneCall.getFilename(), phoneCall.getFilepath(), AppPreferences.getAudioSource());
        audioRecorder.startRecord();
    }

    /**
     * MediaRecorder needs its source before the output format, the format before the encoder, and
     * prepare before start. An IOException from prepare lands in the catch of startRecording.
     */
    private void setMediaRcorder() throws IOException {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(AppPreferences.getAudioSource());

        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioEncodingBitRate(96000);
        // 声音输出格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        // 声音编码格式
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);


        // 保存录音文件
        mediaRecorder.setOutputFile(phoneCall.getFilepath());
        mediaRecorder.prepare();
        mediaRecorder.setOnInfoListener(this);// 设置录音信息回调
        mediaRecorder.setOnErrorListener(this);// 设置录音错误回调
        // 开始录音
        mediaRecorder.start();
    }

    /**
     * 停止录音
     *
     * @param isCallEnd
     * @param number
     * @param ismiss
     */
    private void stopRecording(final boolean isCallEnd, final String number, boolean ismiss) {
        // With no recording running, the else branch below decides which call-end screen, if any,
        // to show.
        if (isRecording) {
            LoudUtil.closeSpeaker(MyApplication.getInstance());
            try {
                // The flag is cleared before stopping, so a failure below still leaves the service
                // idle.
                isRecording = false;

                if (LogE.isLog) LogE.e("delay", "结束：" + System.currentTimeMillis());
                // The end time is taken before the recorder stops, so it marks the end of the call
                // rather than the end of file writing.
                phoneCall.setEndtime(System.currentTimeMillis());
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {

                    // stop, reset and release run in that order; the recorder cannot be used after
                    // release and is dropped.
                    mediaRecorder.stop();
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;
                    saveDataToDb(isCallEnd, number);

                } else {
                    // Saving waits for the finish callback, so file size and duration are read
                    // from a completed file.
                    audioRecorder.stop(new AudioRecorder.RecorderFinishCallback() {
                        @Override
                        public void finish() {
                            saveDataToDb(isCallEnd, number);
                        }
                    });

                }

                if (LogE.isLog) LogE.e("delay", "保存录音文件。。。。。：");
                // Switches back to the idle notification and removes the runnable that MyService
                // posted on its handler.
                MyService.setNotification(this);
                MyService.handler.removeCallbacks(MyService.runnable);
            } catch (Exception e) {
                e.printStackTrace();
                // A recorder whose stop failed is still released.
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            }

        } else {
            if (LogE.isLog) LogE.e("delay", "没有录音");
            // An empty number shows nothing. Only missed calls reach the prompts: if recording was
            // paused, the tip setting picks the prompt; otherwise the missed-call overlay appears
            // when the call-popup setting is on.
            if (number != null && !"".equals(number)) {

                if (ismiss) {
                    if (isPause) {
                        if (isCallEnd) {
                            int tipInt = AppPreferences.getRecordedTip();
                            if (tipInt == 0) {
                                Intent intent = new Intent(this, RecordSuccessActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // phoneCall may be null here, since no recording holds it;
                                // pause_rec is true, unlike in the saved-recording path.
                                intent.putExtra("record_call", phoneCall);
                                intent.putExtra("pause_rec", true);
                                intent.putExtra("number", number);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                );
                                startActivity(intent);
                            } else if (tipInt == 1) {
                                displayNotification(phoneCall);
                            }
                        }
                    } else {
                        if (SharedPreferencesConfig.getCallSwitch(MyApplication.getInstance())) {//是否开启来电弹窗
                            // Type 2 is passed through to OverlayView unchanged.
                            showMissWindow(number, 2);
                        }

                    }


                }
            }
        }
        // A pause from the record ball belongs to this call only.
        if (isCallEnd) {
            isPause = false;
        }
    }


    /**
     * A contact with a name is shown only when type is not 0, while an unknown number is always
     * shown. The fourth argument is 0 for a contact and 1 for an unknown number.
     */
    private void showMissWindow(String number, int type) {
        MyApplication.getInstance();
        //获取联系人 姓名
        String contactName = RecordUtil.getContactName(MyApplication.getInstance(), number);
        if (contactName != null && !"".equals(contactName)) {
            LogE.e("searchNumber", "未接--->联系人");
            if (type != 0) {
                OverlayView.show(MyApplication.getInstance(), number, type, 0, contactName);
            }
        } else {
            LogE.e("searchNumber", "未接---->陌生人");
            OverlayView.show(MyApplication.getInstance(), number, type, 1, contactName);
        }
    }

    /**
     * Both listeners are registered on MediaRecorder but do nothing.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 录音完成 显示通知构建
     *
     * @param pc
     */
    public void displayNotification(RecordCall pc) {
        // A null record has nothing to show, so no notification is posted.
        if (pc == null) {
            return;
        }
        NotificationManager n = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder build = new NotificationCompat.Builder(this);
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                build.setSmallIcon(R.drawable.recording_3);
            } else {
                build.setSmallIcon(R.drawable.icon_notifi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        build.setContentTitle(getApplicationContext()
                .getString(R.string.notification_title));
        build.setContentText(getApplicationContext().getString(
                R.string.notification_text));
        build.setSubText(getApplicationContext().getString(
                R.string.notification_more_text));
        build.setAutoCancel(true);
        Intent resultIntent = new Intent(getApplicationContext(),
                MainActivity.class);
        // A time-based action makes each intent compare unequal to earlier ones, so the
        // PendingIntent carries this recording's id and not one from an earlier PendingIntent.
        resultIntent.setAction(Long.toString(System.currentTimeMillis()));
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        resultIntent.putExtra("RecordingId", pc.getId());
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                65261, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        build.setContentIntent(resultPendingIntent);
        if (n != null) {
            // Id 65261 is shared with the failure notification, so each one replaces the other.
            n.notify(65261, build.build());
        }
    }

    /**
     * 录音失败通知
     */
    public void displayNotificationErro() {
        // No content intent is set, so tapping the notification only dismisses it through
        // auto-cancel.
        NotificationManager n = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder build = new NotificationCompat.Builder(this);
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                build.setSmallIcon(R.drawable.recording_3);
            } else {
                build.setSmallIcon(R.drawable.icon_notifi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        build.setAutoCancel(true);
        build.setContentTitle(getApplicationContext()
                .getString(R.string.Recording_failed));
        build.setContentText(getApplicationContext().getString(
                R.string.Because_you_installed_other_recording_apps));
        if (n != null) {
            n.notify(65261, build.build());
        }
    }
}
