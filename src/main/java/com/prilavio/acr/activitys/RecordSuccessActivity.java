/*
 * Shows one finished call recording: its contact or number, duration, location, remark, a player,
 * a delete action and a one-time rating prompt. onCreate takes the RecordCall either from the
 * database by phone number or from a serialized intent extra. It then runs initView, showRateAnim,
 * initData and initEvent in that order. The recordCall and player fields are shared by the click
 * handlers, the remark editor and onDestroy. player is created only when recordCall is non-null,
 * so every use checks it for null. Remarks are stored on the record at once and written to the
 * database on a background thread, keyed by the recording's file path.
 */
package com.prilavio.acr.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavio.acr.R;
import com.prilavio.acr.database.LocationBean;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.javabean.RecordCall;
import com.prilavio.acr.model.DefaultAvatar;
import com.prilavio.acr.model.RoundImageView;
import com.prilavio.acr.popwindow.TextPopupWindow;
import com.prilavio.acr.receivers.LocalBroadcastActions;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.PlayerUtil;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.UmengUtils;
import com.prilavio.acr.utis.Utils;
import com.prilavio.acr.view.ExpandLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 录音成功界面
 * */
public class RecordSuccessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "pause_rec" extra; when true the record is looked up in the database by number
     * instead of being taken from the intent.
     */
    private boolean isPause;
    /**
     * From the "number" extra. It is used both for the database lookup in onCreate and for the
     * location lookup in initData, whichever source supplied recordCall.
     */
    private String number;
    /**
     * Can be null if the database lookup finds nothing or the extra is absent; initData then fills
     * nothing and leaves player null.
     */
    private RecordCall recordCall;
    /**
     * Created in initData, driven by onClick and released in onDestroy.
     */
    private PlayerUtil player;
    /**
     * Created with the activity on the main thread, so the runnables posted to it for the star
     * animations run on the UI thread.
     */
    private Handler handler = new Handler();
    private Typeface typeface;//设置字体
    private LinearLayout mMainBarLl;
    private ImageView mRecordSuccessBack;
    private TextView mRecordSuccessTitle;
    private ImageView mRecordSuccessSetting;
    private LinearLayout mRecordSuccessPalyLl;
    private ImageView mRecordSuccessPalyButton;
    private AppCompatSeekBar mRecordSuccessPalySb;
    private TextView mRecordSuccessPalyTime;
    private LinearLayout mRecordSuccessInfoLl;
    private RoundImageView mRecordSuccessInfoIcon;
    private TextView mRecordSuccessInfoName;
    private TextView mRecordSuccessInfoDate;
    private TextView mRecordSuccessInfoTime;
    private TextView mRecordSuccessInfoLocation;
    private TextView mRecordSuccessInfoNotes;
    private TextView mRecordSuccessPlay;
    private TextView mDetailNotes;
    private ExpandLayout mDetailNotesEl;
    private EditText mDialogRemarkEt;
    private TextView mDialogRemarkNumber;
    private TextView mDialogRemarkClose;//关闭
    private TextView mDialogRemarkSubmit;//提交
    private TextView mRecordSuccessDelete;
    private LinearLayout mRateLayout;
    /**
     * The five stars of the rating prompt, animated in sequence by showRateAnim.
     */
    private ImageView iv_star1, iv_star2, iv_star3, iv_star4, iv_star5;
    private FrameLayout mLaterLayout;
    private FrameLayout mOkLayout;
    /**
     * All ten star animations are loaded only inside showRateAnim, and only while the
     * first-recorder flag is set; otherwise they stay null.
     */
    private Animation animation_up;//向上五角星
    private Animation animation_down;//向下五角星
    private Animation animation_2;
    private Animation animation_down2;
    private Animation animation_3;
    private Animation animation_down3;
    private Animation animation_4;
    private Animation animation_down4;
    private Animation animation_5;
    private Animation animation_down5;

    /**
     * Starts the launcher's home screen and closes this screen, so Back leaves the app instead of
     * returning to the previous activity.
     */
    private void gotoHome() {
        try {
            Intent in = new Intent(Intent.ACTION_MAIN);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            in.addCategory(Intent.CATEGORY_HOME);
            startActivity(in);
            finish();
        } catch (Exception e) {
            LogE.e("testcomplete", "error:" + e.getMessage());
        }
    }

    /**
     * Fills the labels, remark editor and player from recordCall. It needs initView to have run
     * first, because every view field is assigned there.
     */
    private void initData() {
        // Starts with the remark editor collapsed; tapping detail_notes opens it.
        mDetailNotesEl.initExpand(false);//设置收缩
        // The timespan is shown as minutes and seconds in UTC, hours in front. For example, 95000
        // ms reads "01:35" and 3695000 ms "1:01:35".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (recordCall != null) {
            // The "mm" pattern wraps every 60 minutes, so whole hours come from integer division
            // and are prefixed separately. For example, 3695000 / 3600000 = 1 gives "1:". Anything
            // under one hour gets no prefix.
            String hours = recordCall.getTimespan() >= DateUtils.HOUR_IN_MILLIS ? recordCall.getTimespan() / DateUtils.HOUR_IN_MILLIS + ":" : "";
            // For a named contact, the name goes on top, the duration goes in the date field and
            // the number in the time field.
            if (recordCall.getName() != null && !"".equals(recordCall.getName())) {//联系人
                mRecordSuccessInfoName.setText(recordCall.getName());
                Date d = new Date(recordCall.getTimespan());
                mRecordSuccessInfoDate.setText(hours + simpleDateFormat.format(d));
                mRecordSuccessInfoTime.setText(recordCall.getNumber());
                mRecordSuccessInfoDate.setVisibility(View.VISIBLE);
            } else {//非联系人
                Date d = new Date(recordCall.getTimespan());
                mRecordSuccessInfoName.setText(recordCall.getNumber());
                if (TextUtils.isEmpty(recordCall.getNumber())) {
                    mRecordSuccessInfoName.setText("Unknow");
                }
                mRecordSuccessInfoTime.setText(hours + simpleDateFormat.format(d));
                mRecordSuccessInfoDate.setVisibility(View.GONE);
            }
            // The progress label starts at zero over the full duration, for example "00:00/01:35".
            // The same TextView is then handed to PlayerUtil.
            mRecordSuccessPalyTime.setText("00:00/" + hours + simpleDateFormat.format(new Date(recordCall.getTimespan())));
            // The avatar is picked from the phone number, so it comes out the same for a number
            // without a contact name.
            mRecordSuccessInfoIcon.setImageDrawable(DefaultAvatar.getDefaultDrawable(recordCall.getNumber(), this));

            // The lookup uses the intent's number, not recordCall's. When a location is found, its
            // name replaces the name chosen above.
            LocationBean locationBean = RecordCallDb.get().getLocation(number);
            if (locationBean != null && !"".equals(locationBean)) {
                mRecordSuccessInfoLocation.setText(locationBean.getLocation());
                mRecordSuccessInfoName.setText(locationBean.getName());
            } else {
                mRecordSuccessInfoLocation.setVisibility(View.GONE);
            }
            // Prefills the editor with the saved remark. Placing the cursor at the end and then
            // selecting all means new typing replaces the old text. The counter is shown out of
            // 50.
            if (recordCall.getRemark() != null) {
                mDialogRemarkEt.setText(recordCall.getRemark());
                mDialogRemarkEt.setSelection(recordCall.getRemark().length());
                mDialogRemarkEt.selectAll();
                mDialogRemarkNumber.setText(mDialogRemarkEt.length() + "/50");
                mRecordSuccessInfoNotes.setText(recordCall.getRemark());
                mRecordSuccessInfoNotes.setVisibility(View.VISIBLE);
            } else {
                mRecordSuccessInfoNotes.setVisibility(View.GONE);
            }

            // The only place player is created. It receives the seek bar, time label and image
            // button it updates during playback.
            player = new PlayerUtil(mRecordSuccessPalySb, mRecordSuccessPalyTime, mRecordSuccessPalyButton);
            mDialogRemarkEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The counter is display only: it turns red past 50 characters. Saving checks
                    // its own limit of 200 characters.
                    mDialogRemarkNumber.setText(mDialogRemarkEt.length() + "/50");
                    if (mDialogRemarkEt.length() > 50) {
                        mDialogRemarkNumber.setTextColor(mDialogRemarkEt.getResources().getColor(R.color.red));
                    } else {
                        mDialogRemarkNumber.setTextColor(getResources().getColor(R.color.no_text));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            mDialogRemarkEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's Done action hides the keyboard and then validates and saves
                    // exactly as the submit button does.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager manager = ((InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE));
                        if (manager.isActive()) {
                            manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        final String text = mDialogRemarkEt.getText().toString();
                        // For empty text or more than 200 characters, a toast is shown and the
                        // editor stays as it is. Returning true marks the action as handled.
                        if ("".equals(text) || mDialogRemarkEt.length() > 200) {
                            Toast.makeText(RecordSuccessActivity.this, R.string.Take_notes_of_this_record, Toast.LENGTH_LONG).show();
                            return true;
                        }
                        // The record and the notes label are updated first, so the remark shows at
                        // once. The database write runs on a new thread, keyed by file path with
                        // the captured final text.
                        recordCall.setRemark(text);
                        mRecordSuccessInfoNotes.setText(recordCall.getRemark());
                        mRecordSuccessInfoNotes.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (recordCall != null) {
                                    RecordCallDb.get().updateRemarkData(recordCall.getFilepath(), text);
                                }
                            }
                        }).start();
                        // Toggles the remark panel, which closes it after the edit.
                        mDetailNotesEl.toggleExpand();
                        return true;
                    }
                    // Other editor actions are left to the default handling.
                    return false;
                }
            });

            // When playback finishes, the text button goes back to the Play icon and label so the
            // next tap starts playback again.
            player.setOnCompletionListener(new PlayerUtil.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Drawable draw = getResources().getDrawable(R.drawable.play_blue_24dp);
                    draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
                    mRecordSuccessPlay.setCompoundDrawables(draw, null, null, null);
                    mRecordSuccessPlay.setText(getString(R.string.Play));
                }
            });
        }
    }

    /**
     * 设置点击监听
     */
    private void initEvent() {
        mRecordSuccessBack.setOnClickListener(this);
        mRecordSuccessSetting.setOnClickListener(this);
        mRecordSuccessPalyButton.setOnClickListener(this);
        mRecordSuccessPlay.setOnClickListener(this);
        mDetailNotes.setOnClickListener(this);
        mDialogRemarkClose.setOnClickListener(this);
        mDialogRemarkSubmit.setOnClickListener(this);
        mRecordSuccessDelete.setOnClickListener(this);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_success_back://返回
                // The toolbar back arrow closes this screen with a fade. The system Back key goes
                // to the home screen through onBackPressed instead.
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            case R.id.record_success_setting://设置
                // Opens a popup anchored on the settings icon.
                settingTip(mRecordSuccessSetting);
                break;
            // The image button has three states. While playing, it pauses. When playback has
            // started but is paused, it resumes. Otherwise it plays the recording's file from the
            // start and switches the text button to Stop. Both non-pausing paths show the pause
            // icon.
            case R.id.record_success_paly_button://播放
                if (player != null) {
                    if (player.isPlay()) {
                        player.pause();
                        mRecordSuccessPalyButton.setImageResource(R.drawable.play_blue);
                    } else {
                        if (player.isStart()) {
                            player.play();
                        } else {
                            if (recordCall != null) {
                                player.playUrl(recordCall.getFilepath());
                                Drawable draw = getResources().getDrawable(R.drawable.stop_blue);
                                draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
                                mRecordSuccessPlay.setCompoundDrawables(draw, null, null, null);
                                mRecordSuccessPlay.setText(getString(R.string.Stop));
                            }
                        }
                        mRecordSuccessPalyButton.setImageResource(R.drawable.pause_blue);
                    }
                }
                break;
            case R.id.detail_notes://备注
                mDetailNotesEl.toggleExpand();
                break;
            case R.id.dialog_remark_close://取消
                // Cancel only collapses the editor. The typed text stays in the field and is not
                // saved.
                mDetailNotesEl.collapse();
                break;
            case R.id.dialog_remark_submit://提交
                // Uses the same validation and save as the editor's Done action, except that
                // nothing is saved when recordCall is null.
                final String text = mDialogRemarkEt.getText().toString();
                if ("".equals(text) || mDialogRemarkEt.length() > 200) {
                    Toast.makeText(RecordSuccessActivity.this, R.string.Take_notes_of_this_record, Toast.LENGTH_LONG).show();
                } else if (recordCall != null) {
                    recordCall.setRemark(text);
                    mRecordSuccessInfoNotes.setText(recordCall.getRemark());
                    mRecordSuccessInfoNotes.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (recordCall != null) {
                                RecordCallDb.get().updateRemarkData(recordCall.getFilepath(), text);
                            }
                        }
                    }).start();
                    mDetailNotesEl.toggleExpand();
                }
                break;
            // The delete asks for confirmation first. It removes the database row by file path and
            // the file, sends RECORDING_UPDATE_BROADCAST so other screens reload their lists, then
            // closes this screen.
            case R.id.record_success_delete://删除
                new AlertDialog.Builder(this).
                        setTitle(R.string.Delete).
                        setMessage(R.string.Are_you_sure_you_want_to_delete).
                        setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // With no record loaded, pressing Delete removes nothing and does
                                // not close the screen.
                                if (recordCall != null) {
                                    RecordCallDb.get().deleteDataFromPath(recordCall.getFilepath());
                                    new File(recordCall.getFilepath()).delete();
                                    Toast.makeText(RecordSuccessActivity.this, getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                                    LocalBroadcastManager.getInstance(RecordSuccessActivity.this).sendBroadcast(new Intent(LocalBroadcastActions.RECORDING_UPDATE_BROADCAST));
                                    dialog.dismiss();
                                    finish();
                                    return;
                                }
                            }
                        }).
                        setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).
                        show();
                break;
            // The text button is a start/stop toggle. If the player has started, playback stops
            // completely and both buttons reset to Play. Otherwise playback starts from the
            // beginning of the file and both buttons switch to their playing state.
            case R.id.record_success_play://播放
                if (player != null) {
                    if (player.isStart()) {
                        player.mediaPlayerStop();
                        mRecordSuccessPalyButton.setImageResource(R.drawable.play_blue);
                        Drawable draw = getResources().getDrawable(R.drawable.play_blue_24dp);
                        draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
                        mRecordSuccessPlay.setCompoundDrawables(draw, null, null, null);
                        mRecordSuccessPlay.setText(getString(R.string.Play));
                    } else {
                        if (recordCall != null) {
                            player.playUrl(recordCall.getFilepath());
                            mRecordSuccessPalyButton.setImageResource(R.drawable.pause_blue);
                            Drawable draw = getResources().getDrawable(R.drawable.stop_blue);
                            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
                            mRecordSuccessPlay.setCompoundDrawables(draw, null, null, null);
                            mRecordSuccessPlay.setText(getString(R.string.Stop));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows a two-option popup under the anchor. Each option writes its value, -1 or 1, to the
     * recorded-tip preference and closes the popup.
     */
    private void settingTip(View anchor) {
        String[] titles = {getString(R.string.setting_tip_massage_push), getString(R.string.setting_tip_massage_no)};
        final TextPopupWindow textPopupWindow = new TextPopupWindow(this);
        textPopupWindow.setText(titles);
        textPopupWindow.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.popuwindow_layout_nd:
                        AppPreferences.setRecordedTip(-1);
                        textPopupWindow.dismiss();
                        break;
                    case R.id.popuwindow_layout_st:
                        AppPreferences.setRecordedTip(1);
                        textPopupWindow.dismiss();
                        break;
                }
            }
        });
        textPopupWindow.show(anchor);
    }

    /**
     * 初始化控件及评价框
     */
    private void initView() {
        // One regular typeface is applied to the rating texts and the detail views below, with the
        // title drawn bold.
        typeface = TypeUtils.getRegular();

        mMainBarLl = (LinearLayout) findViewById(R.id.main_bar_ll);
        mRecordSuccessBack = (ImageView) findViewById(R.id.record_success_back);//返回
        // For Arabic, the back arrow is swapped for its mirrored image, matching the right-to-left
        // layout set in onCreate.
        if(Utils.isArabic(getApplicationContext())){//返回箭头
            mRecordSuccessBack.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_ar));
        }
        mRecordSuccessTitle = (TextView) findViewById(R.id.record_success_title);//标题
        mRecordSuccessSetting = (ImageView) findViewById(R.id.record_success_setting);//设置
        mRecordSuccessPalyLl = (LinearLayout) findViewById(R.id.record_success_paly_ll);//播放
        mRecordSuccessPalyButton = (ImageView) findViewById(R.id.record_success_paly_button);//播放按钮
        mRecordSuccessPalySb = (AppCompatSeekBar) findViewById(R.id.record_success_paly_sb);//进度条
        mRecordSuccessPalyTime = (TextView) findViewById(R.id.record_success_paly_time);//播放时间
        mRecordSuccessInfoLl = (LinearLayout) findViewById(R.id.record_success_info_ll);//录音信息
        mRecordSuccessInfoIcon = (RoundImageView) findViewById(R.id.record_success_info_icon);//图片
        mRecordSuccessInfoName = (TextView) findViewById(R.id.record_success_info_name);//名称
        mRecordSuccessInfoDate = (TextView) findViewById(R.id.record_success_info_date);//日期
        mRecordSuccessInfoTime = (TextView) findViewById(R.id.record_success_info_time);//时间
        mRecordSuccessInfoLocation = (TextView) findViewById(R.id.record_success_info_location);//位置
        mRecordSuccessInfoNotes = (TextView) findViewById(R.id.record_success_info_notes);//备注
        mRecordSuccessPlay = (TextView) findViewById(R.id.record_success_play);//播放功能
        mDetailNotes = (TextView) findViewById(R.id.detail_notes);//详细日志

        mDetailNotesEl = (ExpandLayout) findViewById(R.id.detail_notes_el);
        mDialogRemarkEt = (EditText) findViewById(R.id.dialog_remark_et);
        mDialogRemarkNumber = (TextView) findViewById(R.id.dialog_remark_number);
        mDialogRemarkClose = (TextView) findViewById(R.id.dialog_remark_close);
        mDialogRemarkSubmit = (TextView) findViewById(R.id.dialog_remark_submit);
        mRecordSuccessDelete = (TextView) findViewById(R.id.record_success_delete);

        mRateLayout = (LinearLayout) findViewById(R.id.ll_rate);
        mLaterLayout = (FrameLayout) findViewById(R.id.fl_later);
        mOkLayout = (FrameLayout) findViewById(R.id.fl_ok);
        iv_star1 = (ImageView) findViewById(R.id.iv_star1);
        iv_star2 = (ImageView) findViewById(R.id.iv_star2);
        iv_star3 = (ImageView) findViewById(R.id.iv_star3);
        iv_star4 = (ImageView) findViewById(R.id.iv_star4);
        iv_star5 = (ImageView) findViewById(R.id.iv_star5);

        ((TextView) findViewById(R.id.tv_rate_tips)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_rate_tips1)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_feedback)).setTypeface(typeface);
        ((TextView) findViewById(R.id.tv_ok)).setTypeface(typeface);

        mRecordSuccessTitle.setTypeface(typeface, Typeface.BOLD);//标题
        mRecordSuccessPalyTime.setTypeface(typeface);//播放时间

        mRecordSuccessInfoName.setTypeface(typeface);//名字
        mRecordSuccessInfoDate.setTypeface(typeface);//日期
        mRecordSuccessInfoTime.setTypeface(typeface);//时间
        mRecordSuccessInfoLocation.setTypeface(typeface);//位置
        mRecordSuccessInfoNotes.setTypeface(typeface);//备注
        mDetailNotes.setTypeface(typeface);//详细日志
        mDialogRemarkEt.setTypeface(typeface);//编辑备注
        mDialogRemarkNumber.setTypeface(typeface);//编辑备注的字数
        mDialogRemarkClose.setTypeface(typeface);//取消备注
        mDialogRemarkSubmit.setTypeface(typeface);//提交备注
        mRecordSuccessDelete.setTypeface(typeface);//删除录音

        //设置显示评论框
        if (SharedPreferencesConfig.getIsFirstRecorder(getApplicationContext())) {
            mRateLayout.setVisibility(View.VISIBLE);
        } else {
            mRateLayout.setVisibility(View.GONE);
        }

        mOkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK hides the prompt, clears the flag so it is not shown again, and opens the
                // store listing for this app's package.
                mRateLayout.setVisibility(View.GONE);
                SharedPreferencesConfig.setIsFirstRecorder(getApplicationContext(), false);
                Utils.showMarket(getApplicationContext(), getPackageName());
            }
        });
        mLaterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Later hides the prompt and clears the flag as well, so either choice ends the
                // prompt for good.
                mRateLayout.setVisibility(View.GONE);
                SharedPreferencesConfig.setIsFirstRecorder(getApplicationContext(), false);
            }
        });
    }

    /**
     * 评价动画
     */
    private void showRateAnim() {
        // Runs only under the same flag that made initView show the prompt. Clearing it right away
        // keeps later screens from showing the prompt again, even if neither button is pressed.
        if (SharedPreferencesConfig.getIsFirstRecorder(getApplicationContext())) {
            getApplicationContext();
            String content_ = UmengUtils.RATESHOWTIME;
            SharedPreferencesConfig.setIsFirstRecorder(getApplicationContext(), false);
            // Each star gets its own up and down Animation instance, so each can start at its own
            // time and carry its own listener.
            animation_up = AnimationUtils.loadAnimation(this, R.anim.animiation_up);
            animation_2 = AnimationUtils.loadAnimation(this, R.anim.animiation_up);
            animation_3 = AnimationUtils.loadAnimation(this, R.anim.animiation_up);
            animation_4 = AnimationUtils.loadAnimation(this, R.anim.animiation_up);
            animation_5 = AnimationUtils.loadAnimation(this, R.anim.animiation_up);

            animation_down = AnimationUtils.loadAnimation(this, R.anim.animiation_down);
            animation_down2 = AnimationUtils.loadAnimation(this, R.anim.animiation_down);
            animation_down3 = AnimationUtils.loadAnimation(this, R.anim.animiation_down);
            animation_down4 = AnimationUtils.loadAnimation(this, R.anim.animiation_down);
            animation_down5 = AnimationUtils.loadAnimation(this, R.anim.animiation_down);

            // The first star's animation is attached, not started, so it begins when the view is
            // next drawn. Its start callback then staggers the other four stars.
            iv_star1.setAnimation(animation_up);
            animation_up.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Delays are counted from the start of the first star: 200, 400, 500 and 600
                    // ms for stars two to five.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            iv_star2.startAnimation(animation_2);
                        }
                    }, 200);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            iv_star3.startAnimation(animation_3);
                        }
                    }, 400);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            iv_star4.startAnimation(animation_4);
                        }
                    }, 500);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            iv_star5.startAnimation(animation_5);
                        }
                    }, 600);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the first star's up animation ends, the down animation is attached to
                    // it with setAnimation rather than started directly.
                    iv_star1.setAnimation(animation_down);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            animation_2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Each of stars two to five starts its down animation as soon as its own up
                    // animation ends.
                    iv_star2.startAnimation(animation_down2);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            animation_3.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    iv_star3.startAnimation(animation_down3);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            animation_4.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    iv_star4.startAnimation(animation_down4);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animation_5.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    iv_star5.startAnimation(animation_down5);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        gotoHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_success);
        if (Utils.isArabic(getApplicationContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }

        // Both extras are optional: a missing "pause_rec" counts as false, and a missing "number"
        // leaves the field null.
        isPause = getIntent().getBooleanExtra("pause_rec", false);
        number = getIntent().getStringExtra("number");
        // After a paused recording, the newest data is read from the database by number. Otherwise
        // the serialized record from the intent is used as it is.
        if (isPause) {
            recordCall = RecordCallDb.get().getRecordByNum(number);
        } else {
            recordCall = (RecordCall) getIntent().getSerializableExtra("record_call");
        }
        initView();
        showRateAnim();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.destroyPlay();
        }
    }
}
