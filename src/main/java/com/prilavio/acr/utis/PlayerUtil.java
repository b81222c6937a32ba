/*
 * Plays one recording at a time and keeps a SeekBar, a time label and a play/pause button in step
 * with it. playButtonVideo is the entry point: it pauses, resumes, or, when nothing is loaded,
 * calls playUrl. playUrl builds the MediaPlayer lazily in initPlay and prepares the file, and
 * playback itself begins in onPrepared, which also starts a one-second Timer. The timer task runs
 * on the Timer thread and only posts a message; PlayHandler, on the constructing thread's Looper,
 * reads the position and updates the views. Two flags carry the state: isPauseButton is true while
 * playback is wanted, and isStart is true from prepare until stop, mediaPlayerStop or completion.
 */
package com.prilavio.acr.utis;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilavio.acr.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音播放类
 */
public class PlayerUtil implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener{

    /**
     * Formats a millisecond count as mm:ss in UTC, so the zone adds nothing; hours go in front, so
     * 3,725,000 ms (62 min 5 s) shows as 1:02:05.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss",Locale.ENGLISH);
    {
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Null until the first playUrl and again after stop, which releases it; initPlay creates a new
     * one when needed.
     */
    private MediaPlayer mediaPlayer;

    // 播放按钮
    private ImageView mDetailPalyButton;
    /**
     * Created once in onPrepared to run timerTask every second, and cleared by destroyPlay.
     */
    private Timer mTimer = null;
    // 播放进度条
    private SeekBar seekBar;
    // 播放时间
    private TextView time;
    // 播放暂停按钮播放状态
    private boolean isPauseButton = false;

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mediaPlayer);
    }

    private OnCompletionListener listener;

    /**
     * True once a file is prepared and started; while it is set, the play button resumes with
     * play() instead of reloading through playUrl.
     */
    private boolean isStart;

    /**
     * The handler field is built along with this object and uses the Looper of the constructing
     * thread, so that thread must have a Looper; since handleMessage touches the views, it should
     * be the UI thread.
     */
    public PlayerUtil(SeekBar seekBar, TextView time, ImageView mDetailPalyButton) {
        this.seekBar = seekBar;
        this.time = time;
        this.mDetailPalyButton = mDetailPalyButton;
    }

    /**
     * The body runs only when no player exists, so the seek listener is set again each time a new
     * player is created after stop; any exception is printed and swallowed.
     */
    private void initPlay() {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags update the label here; the player seeks when the drag
                        // ends, and the timer skips updates while the bar is pressed, so the two
                        // do not fight.
                        if (fromUser) {
                            int duration = mediaPlayer == null ? 0 : mediaPlayer.getDuration();
                            if (duration > 0) {
                                // Hours come from integer division by HOUR_IN_MILLIS, and minutes
                                // wrap at 60 in the mm:ss formatter, so 7,384,000 ms reads
                                // 2:03:04.
                                String progress_ = (progress >= DateUtils.HOUR_IN_MILLIS ? progress / DateUtils.HOUR_IN_MILLIS + ":" : "") + simpleDateFormat.format(progress);
                                String duration_ = (duration >= DateUtils.HOUR_IN_MILLIS ? duration / DateUtils.HOUR_IN_MILLIS + ":" : "") + simpleDateFormat.format(duration);
                                time.setText(progress_+"/"+duration_);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Progress is in milliseconds because onPrepared set the maximum to the
                        // duration, so it passes straight to seekTo.
                        if (mediaPlayer != null) mediaPlayer.seekTo(seekBar.getProgress());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The class is static and holds only a WeakReference, so queued messages do not keep the
     * PlayerUtil and its views alive; if the PlayerUtil has been collected, the message is
     * dropped.
     */
    private static class PlayHandler extends Handler{

        private final WeakReference<PlayerUtil> playerUtilWeakReference;
        private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss",Locale.ENGLISH);

        public PlayHandler(PlayerUtil playerUtil){
            playerUtilWeakReference = new WeakReference<>(playerUtil);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void handleMessage(Message msg) {
            if (playerUtilWeakReference.get() != null){
                PlayerUtil playerUtil = playerUtilWeakReference.get();
                if(playerUtil.mediaPlayer != null){
                    int curPosition = playerUtil.mediaPlayer.getCurrentPosition();
                    int duration = playerUtil.mediaPlayer.getDuration();
                    // A duration of zero or less leaves the bar and the label as they were.
                    if (duration > 0) {
                        // 进度条以毫秒为刻度，直接设置当前播放位置
                        playerUtil.seekBar.setProgress(curPosition);
                        String progress_ = (curPosition >= DateUtils.HOUR_IN_MILLIS ? curPosition / DateUtils.HOUR_IN_MILLIS + ":" : "") + simpleDateFormat.format(curPosition);
                        String duration_ = (duration >= DateUtils.HOUR_IN_MILLIS ? duration / DateUtils.HOUR_IN_MILLIS + ":" : "") + simpleDateFormat.format(duration);
                        playerUtil.time.setText(progress_+"/"+duration_);
                    }
                }
            }
        }
    }

    private PlayHandler handler = new PlayHandler(this);

    /**
     * Cancels the timer and its task and drops the handler before releasing the player, so no poll
     * posts to the views afterwards.
     */
    public void destroyPlay() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
        if(handler != null){
            handler = null;
        }
        stop();
    }

    /**
     * Reports isPauseButton, which is true from playUrl or play until pause, stop, mediaPlayerStop
     * or completion.
     */
    public boolean isPlay(){
        return isPauseButton;
    }

    public boolean isStart(){
        return isStart;
    }

    /**
     * Stops without releasing, so the player stays allocated; with isStart cleared, the next
     * button press goes through playUrl, whose reset makes the stopped player usable again.
     */
    public void mediaPlayerStop(){
        isPauseButton = false;
        if(mediaPlayer != null){
            mediaPlayer.stop();
            seekBar.setProgress(0);
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("mm:ss",Locale.ENGLISH);
            simpleDateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
            String allTime = (mediaPlayer.getDuration() >= DateUtils.HOUR_IN_MILLIS ? mediaPlayer.getDuration() / DateUtils.HOUR_IN_MILLIS + ":" : "") + simpleDateFormat1.format(mediaPlayer.getDuration());
            time.setText("00:00"+"/"+allTime);
            mDetailPalyButton.setImageResource(R.drawable.play_blue);
            isStart = false;
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // 设置缓冲进度
        seekBar.setSecondaryProgress(percent);
    }

    /**
     * Fills the bar and shows total/total, then resets both flags so the next press reloads the
     * file. Finally it forwards to the external listener if one is set.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        seekBar.setProgress(mp.getDuration());
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("mm:ss",Locale.ENGLISH);
        simpleDateFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
        String allTime = (mp.getDuration() >= DateUtils.HOUR_IN_MILLIS ? mp.getDuration() / DateUtils.HOUR_IN_MILLIS + ":" : "") + simpleDateFormat1.format(mp.getDuration());
        time.setText(allTime+"/"+allTime);
        mDetailPalyButton.setImageResource(R.drawable.play_blue);
        isPauseButton = false;
        isStart = false;
        if(LogE.isLog){
            LogE.e("wbb","播放完成");
        }
        if(listener != null){
            listener.onCompletion(mp);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isStart = true;
        // 记录音乐总时长
        seekBar.setMax(mp.getDuration());
        mp.start();
        // The one-second poll starts at most once per instance, with no initial delay. After
        // destroyPlay clears timerTask, no timer is made.
        if (mTimer == null && timerTask != null) {
            mTimer = new Timer();
            // 每一秒触发一次
            if(timerTask != null){
                mTimer.schedule(timerTask, 0, 1000);
            }
        }
    }

    /**
     * Both methods need an existing player; they only flip the state flag and leave the button
     * icon to playButtonVideo.
     */
    public void pause() {
        mediaPlayer.pause();
        isPauseButton = false;
    }

    public void play() {
        mediaPlayer.start();
        isPauseButton = true;
    }

    /**
     * Toggles playback: while playing it pauses; otherwise it resumes a prepared player or loads
     * url from the start, and it sets the icon to match.
     */
    public void playButtonVideo(String url) {
        if (isPauseButton) {
            pause();
            mDetailPalyButton.setImageResource(R.drawable.play_blue);
        } else {
            if (isStart) {
                // 执行开始播放操作
                play();
            } else {
                // 执行播放操作
                playUrl(url);
            }
            mDetailPalyButton.setImageResource(R.drawable.pause_blue);
        }
    }

    /**
     * reset returns a reused player to the idle state so a new data source can be set; prepare()
     * loads on the calling thread, and any error is printed and swallowed.
     */
    public void playUrl(String path) {
        try {
            initPlay();
            isPauseButton = true;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.listener = onCompletionListener;
    }

    public void stop() {
        isPauseButton = false;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer = null;
        }
        // The released player cannot resume, so the next play loads the file again.
        isStart = false;
    }

    /**
     * Runs on the Timer's own thread, so it touches no views and only sends message 0 to the
     * handler, which applies the update on its Looper thread; nothing is sent while playback is
     * paused or while the user holds the bar.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            if(mediaPlayer == null)
                return;
            try {
                if (mediaPlayer != null && mediaPlayer.isPlaying() && !seekBar.isPressed()) {
                    handler.sendEmptyMessage(0);
                    // 发送空消息到主线程
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
