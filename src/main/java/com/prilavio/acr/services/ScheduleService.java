/*
 * Checks whether MyService is running and starts it again if it is not. onStartJob hands the check
 * to a shared thread pool and returns true to keep the job open. The worker posts the result, with
 * the JobParameters, to mJobHandler on the main thread, which starts MyService if needed and then
 * calls jobFinished. onStopJob drops any result message still waiting.
 */
package com.prilavio.acr.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.Utils;

/**
 * 定时服务启动
 * 定时服务只在 android 5.0 以上运行
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScheduleService extends JobService {

    /**
     * The Handler is created with the service on the main thread, so the restart and jobFinished
     * run there.
     */
    private Handler mJobHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            try {
                if (!msg.getData().getBoolean("isWork")) {
                    if (LogE.isLog) LogE.e("wjjj", "ScheduleService：onStartJob():MyService死掉了");
                    // Above Android 7.1, that is from Android 8 on, a service started from the
                    // background must go through startForegroundService.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                        startForegroundService(new Intent(getApplicationContext(),
                                MyService.class));
                    } else {
                        startService(new Intent(getApplicationContext(),
                                MyService.class));
                    }
                }
                // jobFinished runs whether or not a restart happened; false means the job is not
                // rescheduled.
                jobFinished((JobParameters) msg.obj, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (LogE.isLog) LogE.e("wjjj", "onDestroy");
    }

    /**
     * 调度任务开始
     * 只要在这里判断MyService是否开启，没有开启就开启就好了
     *
     * @param params
     * @return
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        if (LogE.isLog) Log.e("wjjj", "ScheduleService：onStartJob():job已开启");
        Utils.fixedThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                boolean isWork = Utils.isServiceWork(getApplicationContext(),
                        MyService.class.getName());

                // What 1 is the code that onStopJob removes; params travel in obj so the handler
                // finishes the right job.
                Message message = Message.obtain(mJobHandler, 1, params);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isWork", isWork);

                message.setData(bundle);

                mJobHandler.sendMessage(message);
            }

        });
        // true keeps the job running until the handler calls jobFinished.
        return true;
    }

    /**
     * 任务结束(被系统强制停止)
     *
     * @param params
     * @return
     */
    @Override
    public boolean onStopJob(final JobParameters params) {


        if (LogE.isLog) Log.e("wjjj", "onStopJob():job已结束 params = [" + params + "]");
        mJobHandler.removeMessages(1);    //去掉以前的job结束消息
        // false tells the scheduler not to reschedule this stopped job.
        return false;
    }

}
