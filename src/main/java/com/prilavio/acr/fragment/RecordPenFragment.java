/*
 * Records voice memos from a start, pause, stop and cancel button row and saves each finished take
 * as a database entry. A start tap runs startRecord, which creates a temporary file in the
 * recordings folder and records into it. It uses MediaRecorder below API 16 and AudioRecorderTest
 * from API 16 on, while initTime drives a one-second counter on screen. Stop ends the recorder and
 * hands the phoneCall entry to SaveDataThread, which measures the file, stores or deletes it and
 * broadcasts so the list reloads; cancel releases the recorder and deletes the file. isRecording,
 * canclickstart, Count and the static lastSavedFilePath carry the state between these steps.
 */
package com.prilavio.acr.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.dialog.TipsDialogTy;
import com.prilavio.acr.javabean.RecordPenCall;
import com.prilavio.acr.receivers.LocalBroadcastActions;
import com.prilavio.acr.utis.AmrEncoder;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.AudioRecorderTest;
import com.prilavio.acr.utis.Utils;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.RecordUtil;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.utis.TypeUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RecordPenFragment extends Fragment implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, View.OnClickListener {
    private View view;
    private TextView mTimetext;//时间
    private ImageView mCancelImg;//取消录音
    private ImageView mStartImg;//开始录音按钮
    private ImageView mStopImg;//停止录音按钮
    private ImageView mPauseImg;//暂停录音按钮
    private LinearLayout mRecLayout;//录音中布局
    private TextView mRecTitle;//录音文件标号

    /**
     * Seconds shown on the timer; pause keeps the value so a resumed take counts on, while stop
     * and cancel set it back to 0.
     */
    private long Count = 0;
    private AudioRecorderTest audioRecorder;//录音工具类对象
    private RecordPenCall recordPenCall;
    /**
     * Entry for the take in progress: startRecord fills its file path, name and start time,
     * stopRecord sets its end time, and SaveDataThread reads it and then sets it to null, after
     * which the next start creates a new one.
     */
    private RecordPenCall phoneCall = new RecordPenCall();
    private TipsDialogTy tipsDialogTy;//提示对话框
    private MediaRecorder mediaRecorder;

    public RecordPenFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept, so returning to this fragment reuses the same buttons
        // and listeners instead of inflating again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_record_penragment, container, false);
            Typeface regular = TypeUtils.getRegular();
            mTimetext = (TextView) view.findViewById(R.id.tv_time);
            mCancelImg = (ImageView) view.findViewById(R.id.iv_cancle);
            mStartImg = (ImageView) view.findViewById(R.id.iv_start);
            mPauseImg = (ImageView) view.findViewById(R.id.iv_pause);
            mStopImg = (ImageView) view.findViewById(R.id.iv_stop);
            mRecLayout = (LinearLayout) view.findViewById(R.id.ll_rec);
            mRecTitle = (TextView) view.findViewById(R.id.tv_rec_title);
            mTimetext.setTypeface(regular);
            mRecTitle.setTypeface(regular);
            mStartImg.setOnClickListener(this);
            mPauseImg.setOnClickListener(this);
            mCancelImg.setOnClickListener(this);
            mStopImg.setOnClickListener(this);
            // While idle only the start button shows; the other three appear once a take starts.
            mCancelImg.setVisibility(View.GONE);
            mStopImg.setVisibility(View.GONE);
            mPauseImg.setVisibility(View.GONE);

        }
        return view;
    }

    /**
     * Leaving the screen for good ends a take in progress as Back does, with its timer and
     * microphone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRecording) doCancle();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {

    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {

    }

    /**
     * Blocks a second start tap from starting twice; pause, doCancle and SaveDataThread set it
     * back to true.
     */
    private boolean canclickstart = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start://开始录音按钮
                    // After a pause this flag is true again, so the same branch resumes the take:
                    // startRecord sees isRecording still true and restarts the paused recorder,
                    // and initTime starts a fresh ticker that continues from the kept Count.
                    if (canclickstart) {
                        mCancelImg.setVisibility(View.VISIBLE);
                        mStopImg.setVisibility(View.VISIBLE);
                        mPauseImg.setVisibility(View.VISIBLE);
                        mStartImg.setVisibility(View.GONE);
                        mRecTitle.setVisibility(View.VISIBLE);
                        startRecord();
                        /***start定时器**/
                        initTime();
                        canclickstart = false;
                        // Nothing started (no permission, or the recorder failed): back to idle.
                        if (!isRecording) doCancle();
                    }
                break;
            case R.id.iv_pause://暂停录音按钮
                if (LogE.isLog)
                    LogE.e("record", "暂停录音");
                mStartImg.setVisibility(View.VISIBLE);
                mPauseImg.setVisibility(View.GONE);
                // Only the recorder and the ticker stop; isRecording stays true, so a stop tap
                // after a pause still saves the take.
                pauseRecord();
                pauseTime();
                canclickstart = true;
                break;
            case R.id.iv_cancle://取消录音按钮
                if (LogE.isLog)
                    LogE.e("record", "取消录音");
                doCancle();
                break;
            case R.id.iv_stop://结束录音按钮
                if (LogE.isLog)
                    LogE.e("record", "停止录音");
                /**Visible**/
                mCancelImg.setVisibility(View.GONE);
                mStopImg.setVisibility(View.GONE);
                mPauseImg.setVisibility(View.GONE);
                mStartImg.setVisibility(View.VISIBLE);
                mRecTitle.setVisibility(View.INVISIBLE);
                mTimetext.setText("00:00");
                // stopRecord only starts the save; the entry is written later on SaveDataThread,
                // possibly after the dialog below has already appeared.
                stopRecord();
                stopTime();
                // A paused timer has no handler, so stopTime leaves Count untouched in that case,
                // and it is cleared here as well.
                Count = 0;
                /**createDialog**/
                createDialog();
                break;
        }
    }


    private void createDialog() {
        try {
            // When this stored preference is true, the rename dialog is skipped entirely.
            boolean isIgnoreChecked = SharedPreferencesConfig.getAskFor(getContext());
            if (isIgnoreChecked) return;
            // The dialog is created on the first stop and reused on later ones.
            if (tipsDialogTy == null) {//提示对话框
                tipsDialogTy = new TipsDialogTy(getContext(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {

                            case R.id.lb_right://右边按钮
                                /***update filenanme**/
                                String newName = tipsDialogTy.getRemane();
                                // The rename applies only when a save has set lastSavedFilePath
                                // and the user typed a non-empty name; the path is then cleared so
                                // a second tap cannot rename the same entry again.
                                if (lastSavedFilePath != null && !"".equals(lastSavedFilePath) && newName != null && !"".equals(newName)) {
                                    RecordCallDb.get().updateRecordPenNewName(lastSavedFilePath, newName);
                                    lastSavedFilePath = null;
                                    if (getActivity() != null){
                                        // Sends the global "loadata" action, which the list
                                        // fragment's MyReceive listens for to reload.
                                        getActivity().sendBroadcast(new Intent("loadata"));
                                    }
                                }
                                tipsDialogTy.dismiss();
                                break;
                        }
                    }
                });
            }
            tipsDialogTy.show();

        } catch (Exception e) {

        }

    }

    /**
     * Saves the finished take away from the UI thread. It holds the fragment weakly so a pending
     * save does not keep a destroyed fragment alive, and it does nothing once the fragment is
     * gone.
     */
    private static class SaveDataThread extends Thread {
        WeakReference<RecordPenFragment> mFragmentRef;

        SaveDataThread(RecordPenFragment recordPenFragment) {
            mFragmentRef = new WeakReference<RecordPenFragment>(recordPenFragment);
        }

        @Override
        public void run() {
            super.run();
            if (mFragmentRef == null) {
                return;
            }
            RecordPenFragment fragment = mFragmentRef.get();
            if (fragment == null) {
                return;
            }
            try {
                File file = null;
                String filePath = fragment.phoneCall.getFilepath();
                if (filePath != null) {
                    file = new File(fragment.phoneCall.getFilepath());
                    // Kept in a static field so the rename dialog can find this entry in the
                    // database by its path.
                    lastSavedFilePath = fragment.phoneCall.getFilepath();
                    fragment.phoneCall.setFilesize(file.length());
                    fragment.phoneCall.setFilesizestring(Formatter.formatFileSize(MyApplication.getInstance(), file.length()));
                }

                if (LogE.isLog)
                    LogE.e("lyy", "filepath:" + filePath + "-->size:" + fragment.phoneCall.getFilesize());
                // The start-to-stop wall-clock span is the fallback length; it includes any paused
                // time, and RecordUtil.getAudioDuration's result replaces it below when that
                // result is positive.
                long elapsedMillis = fragment.phoneCall.getEndtime() - fragment.phoneCall.getStarttime();

                fragment.phoneCall.setTimespan(elapsedMillis);
                // Files of 1024 bytes or less are deleted instead of saved; for example, an
                // 800-byte file goes to the else branch.
                if (fragment.phoneCall.getFilepath() != null && fragment.phoneCall.getFilesize() > 1024) {
                    int audioDuration = RecordUtil.getAudioDuration(fragment.phoneCall.getFilepath());
                    if (audioDuration > 0) {
                        fragment.phoneCall.setTimespan(audioDuration);
                    }
                    if (LogE.isLog)
                        LogE.e("lyy", "保存到数据库内");

                    RecordCallDb.get().saveRecordData(fragment.phoneCall);

                    if (LogE.isLog)
                        LogE.e("lyy", "保存成功");

                    MyApplication.getInstance();
                    Intent intent = new Intent("com.prilavio.acr.rec_ok");
                    // Two local broadcasts: "com.prilavio.acr.rec_ok", and
                    // NEW_RECORDING_BROADCAST, which makes the list fragment reload.
                    LocalBroadcastManager.getInstance(fragment.getContext()).sendBroadcast(intent);
                    LocalBroadcastManager.getInstance(fragment.getContext()).sendBroadcast(new Intent(LocalBroadcastActions.NEW_RECORDING_BROADCAST));
                } else {
                    if (LogE.isLog)
                        LogE.e("lyy", "不保存,删除本地文件");
                    try {
                        File recordedFile = new File(fragment.phoneCall.getFilepath());
                        recordedFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Clearing phoneCall and isRecording ends the take, so the next start tap builds a
                // fresh entry.
                fragment.phoneCall = null;
                fragment.isRecording = false;

                if (LogE.isLog)
                    LogE.e("lyy", " phoneCall = null");
            } catch (Exception e) {
                if (LogE.isLog)
                    LogE.e("lyy", "保入库失败：" + e.getMessage());
            }
            // This sits outside the try, so the start button is unlocked even when saving throws.
            fragment.canclickstart = true;
        }
    }

    private void saveDataToDb() {
        new SaveDataThread(this).start();
    }

    public void stopRecord() {
        if (LogE.isLog)
            LogE.e("lyy", "结束录音：" + (audioRecorder == null ? null : audioRecorder.getStatus()) + "-->isrecord:" + isRecording);
        // Neither recorder was ever created, so there is nothing to stop or save.
        if (audioRecorder == null && mediaRecorder == null) {
            return;
        }
        // For example, after a failed start isRecording is false and no recorder is paused, so
        // this returns without saving.
        if (!isRecording && (audioRecorder == null || audioRecorder.getStatus() != AudioRecorderTest.Status.STATUS_PAUSE)) {//暂停录音后直接结束录音
            return;
        }
        try {
            phoneCall.setEndtime(System.currentTimeMillis());
            // The API level test must match the one in startRecord, because only that branch's
            // recorder exists.
            if (Build.VERSION.SDK_INT < 16) {
                if (LogE.isLog)
                    LogE.e("lyy", "小于16");
                mediaRecorder.stop();
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
                saveDataToDb();
            } else {

                // Saving waits for the recorder's finish callback, so the database step runs only
                // after AudioRecorderTest reports it is done with the file.
                audioRecorder.stop(new AudioRecorderTest.RecorderFinishCallback() {
                    @Override
                    public void finish() {
                        if (LogE.isLog)
                            LogE.e("lyy", "大于16,保存进数据库");
                        saveDataToDb();
                    }
                });
            }
            // Cleared here before the save completes; SaveDataThread sets it to false again when
            // it finishes.
            isRecording = false;
        } catch (Exception e) {
            e.printStackTrace();
            LogE.e("lyy", "Exception: " + e.getLocalizedMessage());
        }


    }

    //下次录音前获取最后一次保存的文件名
    private static String lastSavedFilePath = null;

    //倒计时
    private Handler handler;
    private Runnable runnable;

    /**
     * A new Handler is created on every start or resume, bound to the calling UI thread. The first
     * post runs without delay, so from 0 the text reads "00:01" right away and then goes up by one
     * each second.
     */
    private void initTime() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                //每1秒  +1
                Count++;
                String countTime = showTimeCount(Count);
                mTimetext.setText(countTime);
                handler.postDelayed(this, 1000);
            }
        };
        handler.post(runnable);
    }

    /**
     * Seconds to "mm:ss" in UTC: 75 gives "01:15". Hours go in front, so 3600 shows "1:00:00".
     */
    private String showTimeCount(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return (time >= 3600 ? time / 3600 + ":" : "") + dateFormat.format(new Date(time * 1000));
    }

    /***
     * 暂停录音操作
     */

    private void pauseRecord() {
        // Only a running AudioRecorderTest is paused; the MediaRecorder path below API 16 has no
        // pause here.
        if (audioRecorder != null && audioRecorder.getStatus() == AudioRecorderTest.Status.STATUS_START) {
            audioRecorder.pauseRecord();
        }
    }

    /***
     * 取消，结束录音
     */

    public void doCancle() {
        /**Visibility**/
        canclickstart = true;
        mCancelImg.setVisibility(View.GONE);
        mStopImg.setVisibility(View.GONE);
        mPauseImg.setVisibility(View.GONE);
        mStartImg.setVisibility(View.VISIBLE);
        mRecTitle.setVisibility(View.INVISIBLE);
        mTimetext.setText("00:00");
        // cancleRecord also deletes the temporary file, so a cancelled take leaves no file behind.
        cancleRecord();
        stopTime();
        // As in the stop branch, a paused timer has no handler, so stopTime does not reset Count
        // and it is cleared here.
        Count = 0;

    }

    private void stopTime() {
        if (LogE.isLog)
            LogE.e("lyy", "停止时间");
        if (handler != null) {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }
            // A null handler is what stopTime and pauseTime test to see whether the ticker is
            // running.
            handler = null;
            Count = 0;
        }
    }

    /**
     * Same as stopTime except that Count is kept, which lets a resumed take count on from where it
     * paused.
     */
    private void pauseTime() {
        if (handler != null) {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }
            handler = null;
        }
    }

    public void cancleRecord() {
        if (audioRecorder != null) audioRecorder.release();
        isRecording = false;
        // file is the temporary output of the last startRecord.
        if (file != null) file.delete();
        if (LogE.isLog)
            LogE.e("searchNumber", "取消录音");
        MyApplication.getInstance();
        recordPenCall = null;
    }

 public boolean isRecording = false;


       File file;


    /**
     * Recording path below API 16: AMR narrowband audio in a 3GPP container at 44100 Hz and 96000
     * bit/s, written straight to the take's file. prepare throws IOException when setup fails, and
     * startRecord catches it to drop the take.
     */
    private void setMediaRcorder() throws IOException {//media
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(AppPreferences.getAudioSource());
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioEncodingBitRate(96000);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(phoneCall.getFilepath());
        mediaRecorder.prepare();
        mediaRecorder.setOnInfoListener(this);
        mediaRecorder.setOnErrorListener(this);
        mediaRecorder.start();
    }

    /**
     * A failure is logged and passed on, so startRecord drops the take.
     */
    private void setAudioRcorder() {
        try {
            audioRecorder = new AudioRecorderTest(new AmrEncoder(), phoneCall.getFilename(), phoneCall.getFilepath(), AppPreferences.getAudioSource());
            audioRecorder.startRecord();
        } catch (Exception e) {
            if (LogE.isLog)
                LogE.e("lyy", "setAudioRcorder出错: " + e.getMessage());
            throw e;
        }
    }

    private void startRecord() {
        // Without the audio permission nothing starts and isRecording stays false, so onClick
        // falls back to doCancle.
        if (!Utils.isAudioPermission()) return;
        if (LogE.isLog)
            LogE.e("lyy", "录音-->isRecording:" + isRecording);
        if (!isRecording) {

            // Set before the try so the catch block can clear it again on any failure.
            isRecording = true;
            file = null;
            try {

                if (phoneCall == null) {
                    phoneCall = new RecordPenCall();
                }
                Calendar now = Calendar.getInstance();

                SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");
                File directory = AppPreferences.getFilesDirectory();//文件夹
                String prefix = ft.format(now.getTime());
                String suffix = "." + AppPreferences.getRecordingFormat();

                // createTempFile inserts generated characters between the timestamp prefix and the
                // suffix, so the real path differs from the title shown; the entry keeps the full
                // path, and the bare prefix as its name.
                file = File.createTempFile(prefix, suffix, directory);

                if (LogE.isLog)
                    LogE.e("lyy", "开始录音时文件名：" + prefix + "-->文件路径：" + file.getAbsolutePath());
                phoneCall.setFilepath(file.getAbsolutePath());
                phoneCall.setFilename(prefix);
                mRecTitle.setText(prefix + suffix);

                if (LogE.isLog) LogE.e("lyy", "SDK_INT: " + Build.VERSION.SDK_INT);

                if (Build.VERSION.SDK_INT < 16) {
                    setMediaRcorder();
                } else {
                    setAudioRcorder();
                }

                // Set only after the recorder has started, so setup time is not counted in the
                // wall-clock span SaveDataThread computes.
                phoneCall.setStarttime(System.currentTimeMillis());

            } catch (Exception e) {
                e.printStackTrace();
                if (LogE.isLog)
                    LogE.e("lyy", "录音错误： " + e.getLocalizedMessage());
                // A failure undoes everything the try did: the flag, the file, a half-built
                // MediaRecorder and the entry, which the next start recreates.
                isRecording = false;
                if (file != null) {
                    file.delete();
                }
                if (mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
                phoneCall = null;
                isRecording = false;

            }


        } else {
            if (LogE.isLog)
                LogE.e("lyy", "继续录音：status:" + (audioRecorder == null ? null : audioRecorder.getStatus()));
            // Resume branch: only a paused AudioRecorderTest is restarted, and a tap while it is
            // running does nothing here.
            if (audioRecorder != null && audioRecorder.getStatus() == AudioRecorderTest.Status.STATUS_PAUSE) {
                audioRecorder.startRecord();
            }


        }

    }
}
