/*
 * Reacts to phone-call events: a caller starts the service with an int scene code and a phone
 * number in the intent extras, and onStartCommand hands them to a switch that runs one handler per
 * call state (ringing, outgoing off-hook, answered, missed, hang-up after answering, outgoing
 * hang-up), then stops the service. The handlers share the static MyApplication.isStartRecord
 * flag: ringing and off-hook set it, the three hang-up paths clear it. Recording checks run in
 * AsyncTasks, and their main-thread callbacks re-read the flag so a call that ended during the
 * check does not start recording. Recording is started and stopped through RecordCallService, and
 * the floating window is shown or hidden through OverlayView when the call-switch preference is
 * on.
 */
package com.prilavio.acr.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.RecordUtil;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.utis.UmengUtils;
import com.prilavio.acr.utis.Utils;
import com.prilavio.acr.view.OverlayView;

public class PhoneSceneService extends Service{

    /**
     * Set true only in the ringing callback, when RecordUtil.isCanRecording returned false for a
     * call still in progress and overlay permission is granted.
     */
    private boolean isShowFloat = false;
    /**
     * Holds the scene code from the last start intent; the dispatcher resets it to 0 before
     * acting.
     */
    private int whereSence;
    private String incomingNumber;
    private long internalDate = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        if(LogE.isLog){
            LogE.e("wbb","来电操作服务onCreate");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra gives 0, which the check below treats as "no action".
        whereSence = intent.getIntExtra("telephonering_sence",0);
        incomingNumber = intent.getStringExtra("telephonering_num");
        if(LogE.isLog){
            LogE.e("wbb","来电操作服务");
        }
        // With code 0 nothing runs and the service is not stopped here.
        if (whereSence!=0)
            whtaToDo(whereSence,incomingNumber);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Codes map as 1 ringing, 2 outgoing off-hook, 3 answered, 4 missed, 5 hang-up after
     * answering, 6 outgoing hang-up. Each case calls stopSelf() right after its handler; the
     * AsyncTasks started by handlers hold the application context, so their callbacks still run
     * after the service stops. A code outside 1 to 6 matches no case and leaves the service
     * running.
     */
    private void whtaToDo(int status,String number){
        whereSence = 0;
        switch (status){
            case 1://来电铃响
                if(LogE.isLog){
                    LogE.e("loudswitch","来电响铃");
                }
                // Raised before the handler so the recording check it starts sees a live call; a
                // later hang-up event clears it.
                MyApplication.isStartRecord = true;
                inComingRingingToDo(getApplicationContext(),number);
                stopSelf();
                break;
            case 2:
                if(LogE.isLog){
                    LogE.e("loudswitch","去电摘机");
                }
                makeAcallToDo(getApplicationContext(),number);
                stopSelf();
                break;
            case 3:
                if(LogE.isLog){
                    LogE.e("loudswitch","来电接听");
                }
                incomingAnswing(getApplicationContext(),number);
                stopSelf();
                break;
            case 4:
                if(LogE.isLog){
                    LogE.e("loudswitch","未接挂断");
                }
                incomingMissColled(getApplicationContext(),number);
                stopSelf();
                break;
            case 5:
                if(LogE.isLog){
                    LogE.e("loudswitch","来电接通后的挂断");
                }
                incomingAnsweredHangUp(getApplicationContext(),number);
                stopSelf();
                break;
            case 6:
                if(LogE.isLog){
                    LogE.e("loudswitch","去电的挂断");
                }
                makeCallHangUp(getApplicationContext(),number);
                stopSelf();
                break;
        }
    }

    private void closeWindow(Context context){
        OverlayView.hide(context);
    }

    /**
     * 来电铃响
     */
    private void inComingRingingToDo(Context context,String phoneNumber){
        MyApplication.isStartRecord = true;
        LogE.e("wbb", "检测到来电");

        //umeng统计：来电总数
        MyApplication.getInstance();
        String umengEvent = UmengUtils.INCOMINGCALL;
        // A null or empty contact name counts as a stranger here.
        String contactName = RecordUtil.getContactName(MyApplication.getInstance(),phoneNumber);
        if(contactName==null || "".equals(contactName)){
            LogE.e("searchNumber","来电--->陌生人");
            MyApplication.getInstance();
            String detailEvent = UmengUtils.INCOMING_STRANGE;
        }else{
            LogE.e("searchNumber","来电--->联系人");
            MyApplication.getInstance();
            String detailEvent = UmengUtils.INCOMING_CONTACT;
        }
        // Audio permission is checked first; only with it does the recording-enabled preference
        // matter.
        if(Utils.isAudioPermission()){
            if (AppPreferences.isRecordingEnabled(context)) {
                // doInBackground runs the number check off the main thread; onPostExecute runs
                // back on the main thread with its result.
                new AsyncTask<Boolean, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Boolean... params) {
                        return RecordUtil.isCanRecording(phoneNumber);
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        // Only when the call is still marked active and recording is not allowed
                        // for this number; a hang-up that arrived first has cleared the flag and
                        // skips this.
                        if (MyApplication.isStartRecord && aBoolean == false) {
                            if (Utils.isOpenWindowPermission(context)) {
                                isShowFloat = true;
                            }
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else {
                LogE.e("testumeng", "来电-->没有开录音开关");
                MyApplication.getInstance();
                String detailEvent = UmengUtils.RECSWITCHOFF;
            }
        }else{
            // Without audio permission the user is prompted through a notification instead of
            // checking the number.
            MyService.displayNotificationPermission(context);
            LogE.e("testumeng", "来电-->没有开录音权限");
            MyApplication.getInstance();
            String detailEvent = UmengUtils.NORECPERMISSION;
        }
        // The ringing window (status 1) is shown independently of the recording branches, so it
        // can appear before the background check finishes.
        if (SharedPreferencesConfig.getCallSwitch(MyApplication.getInstance())) {
            showWindow(context,phoneNumber, 1);
        }
    }

    /**
     * 来电接听
     */
    private void incomingAnswing(Context context,String phoneNumber){
        // Removes the window left from the ringing stage once the call is picked up.
        if(OverlayView.mOverlay!=null){
            closeWindow(MyApplication.getInstance());
        }

        LogE.e("testumeng","来电接听总数");
        MyApplication.getInstance();
        String umengEvent = UmengUtils.INCOMINGANSWER;
        String name = RecordUtil.getContactName(MyApplication.getInstance(),phoneNumber);
        // Only null is treated as a stranger here, so an empty name falls into the contact branch,
        // unlike the ringing handler.
        if(name!=null){
            LogE.e("testumeng","来电接听--->联系人");
            MyApplication.getInstance();
            String detailEvent = UmengUtils.INCOMINGANSWERCONTACT;
        }else{
            LogE.e("testumeng","来电接听--->陌生人");
            MyApplication.getInstance();
            String detailEvent = UmengUtils.INCOMINGANSWERSTRANGE;
        }
        if(Utils.isAudioPermission()){
            if (AppPreferences.isRecordingEnabled(context)) {
                new AsyncTask<Boolean, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Boolean... params) {
                        return RecordUtil.isCanRecording(phoneNumber);
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        // Recording starts only if the call is still marked active and the number
                        // is allowed; code 110 marks an incoming call, against 111 for outgoing.
                        if (MyApplication.isStartRecord && aBoolean == true) {
                            if (LogE.isLog) {
                                LogE.e("wbb", "判断为真，开始录音");
                            }
                            RecordCallService.startRecordingService(context,phoneNumber,110);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else {
                LogE.e("testumeng", "来电接听-->没有开录音开关");
                MyApplication.getInstance();
                String detailEvent = UmengUtils.RECSWITCHOFF;
            }
        }else{
            // Lacking audio permission at answer time turns the recording preference off and
            // refreshes the notification.
            AppPreferences.setRecordingEnabled(false);
            MyService.setNotification(getApplicationContext());
            LogE.e("testumeng", "来电接听-->没有开录音权限");
            MyApplication.getInstance();
            String detailEvent = UmengUtils.NORECPERMISSION;
        }
    }

    /**
     * 接挂断
     */
    private void incomingAnsweredHangUp(Context context, final String phoneNumber){
        // Clearing the flag first stops any still-running recording check from starting a recorder
        // for this finished call.
        MyApplication.isStartRecord = false;
        // The post-call window (status 3) appears only when recording is switched off.
        if (!AppPreferences.isRecordingEnabled(context)){
            if (SharedPreferencesConfig.getCallSwitch(MyApplication.getInstance())) {
                showWindow(context,phoneNumber, 3);
            }
        }

        // Same stop call as the outgoing hang-up; the missed-call path differs only in passing
        // true as the third argument.
        RecordCallService.stopRecordingService(context,true,false,phoneNumber);
    }

    /**
     * 去电摘机
     */
    private void makeAcallToDo(Context context, final String phoneNumber){
        if(LogE.isLog){
            LogE.e("wbb","去电干的事情");
        }
        // Proceeds on API 28 and above even with a null number, or below 28 only when a number was
        // given. Example: API 26 with a null number goes straight to stopSelf and nothing else
        // runs.
        if(Build.VERSION.SDK_INT>=28 || phoneNumber!=null){
            MyApplication.getInstance();
            String umengEvent = UmengUtils.OUTGOINGNUM;
            String contactName = RecordUtil.getContactName(MyApplication.getInstance(),phoneNumber);
            if(contactName==null || "".equals(contactName)){
                LogE.e("searchNumber","陌生人去电");
                MyApplication.getInstance();
                String detailEvent = UmengUtils.OUTGOING_STRANGE;
            }

            // The outgoing window (status 0) is shown before the recording flag is raised.
            if (SharedPreferencesConfig.getCallSwitch(MyApplication.getInstance())) {
                showWindow(context,phoneNumber, 0);
            }
            // Raised before the AsyncTask starts so that an outgoing hang-up arriving during the
            // check can clear it.
            MyApplication.isStartRecord = true;
                if(Utils.isAudioPermission()){
                    if (AppPreferences.isRecordingEnabled(context)) {
                        new AsyncTask<Boolean, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Boolean... params) {
                                return RecordUtil.isCanRecording(phoneNumber);
                            }

                            @Override
                            protected void onPostExecute(Boolean aBoolean) {
                                super.onPostExecute(aBoolean);

                                if (MyApplication.isStartRecord) {
                                    if (aBoolean == true) {
                                        if (LogE.isLog) {
                                            LogE.e("wbb", "判断为真，开始录音");
                                        }
                                        // Code 111 marks an outgoing call for the recording
                                        // service.
                                        RecordCallService.startRecordingService(context, phoneNumber, 111);
                                    } else {
                                        if (LogE.isLog) {
                                            LogE.e("wbb", "判断为假，手动点击录音");
                                        }
                                        if (Utils.isOpenWindowPermission(context)) {
                                        }
                                    }
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }else{
                        LogE.e("testumeng", "去电-->没有开录音开关");
                        MyApplication.getInstance();
                        String detailEvent = UmengUtils.RECSWITCHOFF;
                    }
                }else{
                    MyService.displayNotificationPermission(context);
                    LogE.e("testumeng", "去电-->没有开录音权限");
                    MyApplication.getInstance();
                    String detailEvent = UmengUtils.NORECPERMISSION;
                }
        }else{
            stopSelf();
        }
    }

    /**
     * 去电挂断
     */
    private void makeCallHangUp(Context context, final String phoneNumber){
        // Hides any window from the dialing stage before stopping the recorder.
        if(OverlayView.mOverlay!=null){
            closeWindow(MyApplication.getInstance());
        }

        // Cleared before the stop call so pending recording checks from off-hook do not start a
        // recorder afterwards.
        MyApplication.isStartRecord = false;
        RecordCallService.stopRecordingService(context,true,false,phoneNumber);
    }

    /**
     * 未接电话
     */
    private void incomingMissColled(Context context, final String phoneNumber){
        if(OverlayView.mOverlay!=null){
            closeWindow(MyApplication.getInstance());
        }

        MyApplication.isStartRecord = false;
        // Passes true as the third argument, unlike both hang-up paths, which pass false.
        RecordCallService.stopRecordingService(context,true,true,phoneNumber);
    }


    /**
     * 显示悬浮窗
     */
    private void showWindow(Context context,final String phoneNumber, int status){
        // The status argument is 0 for outgoing, 1 for ringing and 3 for hang-up after answering.
        // A non-null, non-empty name picks the contact branch, which calls OverlayView.show with 0
        // and the name; any other name shows it with 1 and an empty string.
        String name = RecordUtil.getContactName(MyApplication.getInstance(),phoneNumber);
        if(name!=null && !("".equals(name))){
            // Status 0 gets no event lookup here in the contact branch; only 1 and 3 do.
            if(status!=0){
                if(status == 1){
                    if(LogE.isLog){
                        LogE.e("searchNumber","来电悬浮窗：联系人");
                    }
                    //友盟数据统计
                    MyApplication.getInstance();
                    String umengEvent = UmengUtils.INCOMING_CONTACT_WINDOW;
                }else if(status ==3 ){
                    if(LogE.isLog){
                        LogE.e("searchNumber","已接挂断悬浮窗：联系人");
                    }
                    MyApplication.getInstance();
                    String umengEvent = UmengUtils.ANSWER_HANGUP_CONTACT;
                }
            }
            // Shows the window for every status in the contact branch, including any value other
            // than 0, 1 or 3.
            OverlayView.show(MyApplication.getInstance(), phoneNumber, status,0,name);
            if(status==0){
                if(LogE.isLog){
                    LogE.e("searchNumber","来电悬浮窗：联系人");
                }
            }
        }else{
            // The stranger branch picks an event per status; any other status still reaches the
            // show call below.
            if(status==1){
                if(LogE.isLog){
                    LogE.e("searchNumber","来电悬浮窗：陌生人");
                }
                //友盟数据统计
                MyApplication.getInstance();
                String umengEvent = UmengUtils.INCOMING_STRANGE_WINDOW;
            }else if(status ==3){
                if(LogE.isLog){
                    LogE.e("searchNumber","已接挂断悬浮窗：陌生人");
                }
                MyApplication.getInstance();
                String umengEvent = UmengUtils.ANSWER_HANGUP_STRANGE;
            }else if(status ==0){
                if(LogE.isLog){
                    LogE.e("searchNumber","去电悬浮窗：陌生人");
                }
                MyApplication.getInstance();
                String umengEvent = UmengUtils.OUTGOING_STRANGE_WINDOW;
            }

            // Strangers get an empty name, so the window has only the number to display.
            OverlayView.show(MyApplication.getInstance(), phoneNumber, status,1,"");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
