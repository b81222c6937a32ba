/*
 * A floating record button that starts, stops and restarts call recording through
 * RecordCallService and shows the elapsed time. Each tap advances status from the idle ball to
 * recording, then alternates between stopped and recording; only the first start applies the
 * configured delay and opens the drawer animation. initTime drives a one-second ticker through the
 * shared handler and runnable fields, which the stop branch and removeView cancel. The view can
 * also be placed in its own overlay window with addView, moved with updateViewLayout and taken
 * down with removeView, which detaches it only after a successful add.
 */
package com.prilavio.acr.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.services.RecordCallService;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.Utils;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.github.florent37.viewanimator.ViewAnimator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RecordBallView extends RelativeLayout {
    /**
     * The three values of status: the click handler moves BALLSTATUS to STARTRECORDINGSTATUS, then
     * toggles between STARTRECORDINGSTATUS and STOPRECORDSTATUS on each later tap.
     */
    public static final int BALLSTATUS = 10001;
    public static final int STARTRECORDINGSTATUS = 10002;
    public static final int STOPRECORDSTATUS = 10003;
    private LinearLayout record_ripple_fl;
    private ImageView record_ripple_iv;
    private WindowManager wm;
    /**
     * Overlay window parameters built in initview and reused by addView and updateViewLayout.
     */
    public WindowManager.LayoutParams wmParams;
    private Context context;
    private float mTouchStartX, mTouchStartY;
    private float Paramx, Paramy;
    private int x, y;
    private FrameLayout mRecordBallStartFl;
    private FrameLayout mRecordBallStartStopFl;
    private TextView mRecordBallStartTime;
    private ImageView mRecordBallStartStop;
    /**
     * Both fields are replaced by each initTime call and by the delayed-start branch, so a cancel
     * through them reaches only the task they hold at that moment.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * 62 dp in pixels, computed from the application context before the constructor body runs, so
     * it is ready when initview sets the starting y.
     */
    private int dp62 = Utils.dip2px(MyApplication.getInstance(), 62);
    private boolean isonTouch = true;
    private int status = BALLSTATUS;
    private String tel_phone;
    /**
     * Selects which delay setting the first start uses: 0 reads the outgoing delay, 1 the incoming
     * delay, and any other value starts the timer at once.
     */
    private int phonestatus;
    /**
     * True only after wm.addView succeeded; removeView checks it so the view is not taken out of a
     * window it was never added to.
     */
    private boolean isAdded = false;

    public String getTel_phone() {
        return tel_phone;
    }

    public void setTel_phone(String tel_phone) {
        this.tel_phone = tel_phone;
    }

    public void setPhonestatus(int phonestatus) {
        this.phonestatus = phonestatus;
    }

    public int getPhonestatus() {
        return phonestatus;
    }

    public RecordBallView(Context context) {
        super(context);
        this.context = context;
        initview();
    }

    public RecordBallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initview();
    }

    public RecordBallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initview();
    }

    public void setIsonTouch(boolean isonTouch) {
        this.isonTouch = isonTouch;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public RecordBallView(Context context, int x, int y) {
        super(context);
        this.context = context;
        this.x = x;
        this.y = y;
        initview();
    }

    /**
     * Seconds shown on the timer; it is incremented before each display, so the first tick shows
     * 00:01, and it is reset to zero only in the stop branch.
     */
    private long Count = 0L;

    /**
     * Creates a fresh Handler on the calling thread's Looper and posts the ticker at once; each
     * run shows the next second and reposts itself 1000 ms later until its callbacks are removed.
     */
    private void initTime() {
        handler = new Handler();
        //创建Runnable实例，重写run()方法
        runnable = new Runnable() {

            @Override
            public void run() {
                Count++;
                //handler自带方法实现定时器
                String time = showTimeCount(Count);
                mRecordBallStartTime.setText(time);
                handler.postDelayed(this, 1000);
            }
        };
        handler.post(runnable);
    }



    private void initview() {


        // Inflates the layout into this view and attaches the click listener to this view itself,
        // so a tap anywhere on it advances the recording state.
        final View view = inflate(context, R.layout.recording_ball, this);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LogE.isLog) {
                    LogE.e("wbb", "点击小球");
                }
                // On Android 9 and later a stored caller number, when non-empty, replaces
                // tel_phone before it is handed to the recording service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                    String callerNumber = SharedPreferencesConfig.getCallerNumber(context);
                    if (!TextUtils.isEmpty(callerNumber)) {
                        RecordBallView.this.tel_phone = callerNumber;
                        Log.e("PhoneStateReceiver", "onReceive: 读取存储的号码 " + callerNumber);
                    }
                }
                // Stays 0 unless phonestatus is 0 or 1, in which case the matching delay setting,
                // in seconds, decides whether the timer start is postponed.
                int delayTime = 0;
                if (status == BALLSTATUS) {
                    mRecordBallStartStop.setImageResource(R.drawable.pause_white);
                    status = STARTRECORDINGSTATUS;
                    RecordCallService.startRecordingService(context, tel_phone, phonestatus);
                    if (phonestatus == 0) {
                        delayTime = AppPreferences.getOutDelayEnabled();
                    } else if (phonestatus == 1) {
                        delayTime = AppPreferences.getInDelayEnabled();
                    }
                    if (delayTime != 0) {
                        handler = new Handler();
                        final int finalDelayTime = delayTime;
                        // The delay is in seconds, so a setting of 3 holds the first tick for 3000
                        // ms. Recording itself has already been started above. The wait is the
                        // view's handler and runnable, so a stop or removeView cancels it.
                        handler.postDelayed(runnable = new Runnable() {
                            @Override
                            public void run() {
                                initTime();

                            }
                        }, finalDelayTime * 1000);
                    } else {
                        initTime();
                    }
                    openDrawerAnimation();

                } else if (status == STARTRECORDINGSTATUS) {
                    if (LogE.isLog) {
                        LogE.e("wbb", "点击停止录音");
                    }
                    status = STOPRECORDSTATUS;

                    // Stopping calls both the stop and the pause service entries, then resets the
                    // display to 00:00 and cancels the ticker, so the next start counts from 1
                    // again.
                    RecordCallService.stopRecordingService(context, false, false, "");
                    RecordCallService.pauseRecordingService(context, true);
                    mRecordBallStartStop.setImageResource(R.drawable.play_white);
                    mRecordBallStartTime.setText("00:00");
                    Count = 0l;
                    if (handler != null && runnable != null) {
                        handler.removeCallbacks(runnable);
                    }
                    handler = null;
                    runnable = null;
                } else if (status == STOPRECORDSTATUS) {
                    if (LogE.isLog) {
                        LogE.e("wbb", "又开始录音");
                    }
                    // A restart after a stop starts the service and the timer straight away, with
                    // no delay setting and no drawer animation.
                    status = STARTRECORDINGSTATUS;
                    mRecordBallStartStop.setImageResource(R.drawable.pause_white);
                    RecordCallService.startRecordingService(context, tel_phone, phonestatus);
                    initTime();
                }


            }
        });
        wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wmParams = new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;  //窗口高度
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;   //窗口宽度
        // With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner of the screen.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.format = PixelFormat.RGBA_8888;
        //设置初始位置
        wmParams.y = y + dp62;   //y轴坐标
        wmParams.x = Utils.dip2px(MyApplication.getInstance(), 294);    //x轴坐标
        //添加表示，表示该窗口不占用任何焦点，不拦截事件
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

        mRecordBallStartFl = (FrameLayout) view.findViewById(R.id.record_ball_start_fl);
        mRecordBallStartStopFl = (FrameLayout) findViewById(R.id.record_ball_start_stop_fl);
        mRecordBallStartTime = (TextView) view.findViewById(R.id.record_ball_start_time);
        mRecordBallStartStop = (ImageView) view.findViewById(R.id.record_ball_start_stop);
        record_ripple_iv = (ImageView) view.findViewById(R.id.record_ripple_iv);
        record_ripple_fl = (LinearLayout) view.findViewById(R.id.record_ripple_fl);
        // When recording is turned off in preferences the view is still built but hidden.
        if (!AppPreferences.isRecordingEnabled(context)) {
            setVisibility(GONE);
        } else {
            if (status == STARTRECORDINGSTATUS) {
                initTime();
            }

        }


    }

    /**
     * Turns Count seconds into mm:ss by formatting, in UTC, a Date that many seconds after the
     * epoch. For example, 75 gives "01:15". Hours go in front, so 3600 gives "1:00:00".
     */
    private String showTimeCount(long time) {
        SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(time * 1000);
        // 3725 seconds formats as 02:05 in UTC with the hour prefix 1:, giving 1:02:05.
        return (time >= 3600 ? time / 3600 + ":" : "") + format.format(date);
    }

    /**
     * 显示悬浮视图
     */
    public void addView() {

        // Exceptions from the window manager are printed and leave isAdded false.
        try {
            if (wm != null) {

                wm.addView(this, wmParams);
                isAdded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除悬浮视图
     */
    public void removeView() {
        // The ticker is cancelled before the view leaves the window, so no tick updates a detached
        // view.
        if (handler != null) {

            if (runnable != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }
            handler = null;
        }
        if (wm != null) {
            if (isAdded) {
                wm.removeView(this);

                isAdded = false;
            }

        }
    }

    /**
     * @param x 直接设置在某个位置
     * @param y 直接设置在某个位置
     */
    public void updateViewLayout(int x, int y) {

        // Absolute position from the top-left corner; the view must already be in the window,
        // since WindowManager.updateViewLayout rejects a view it does not hold.
        wmParams.x = x;
        wmParams.y = y;

        wm.updateViewLayout(this, wmParams);
    }

    /**
     * 设置开始录音时使用
     */
    public void setInitTime() {
        // Starts only the timer; status and the recording service are left as they are.
        initTime();
    }

    public void openDrawerAnimation() {

        // Swaps the ripple area for the start frame and the time text, then runs the two-step
        // animation.
        record_ripple_fl.setVisibility(GONE);
        mRecordBallStartFl.setVisibility(VISIBLE);
        mRecordBallStartTime.setVisibility(VISIBLE);
        startPropertyAnim(mRecordBallStartTime);
    }

    /**
     * 属性动画
     */
    private void startPropertyAnim(View ivShape) {
        // Fades the start/stop frame in over 800 ms, then moves the given view's translationX from
        // 0 to 1 pixel over another 800 ms, about 1.6 s in total.
        ViewAnimator
                .animate(mRecordBallStartStopFl)
                .alpha(0.0f, 1.0f)
                .duration(800)
                .thenAnimate(ivShape)
                .translationX(0.0f, 1.0f)
                .duration(800)
                .start();

    }

}
