/*
 * Builds the call-recording settings screen: it loads stored preferences into switches, checkboxes
 * and labels, then writes user changes back to AppPreferences or SharedPreferencesConfig. onCreate
 * runs initView (finds views, applies one typeface, fills the delay labels), then initData (copies
 * stored values into the widgets), then initEvent (attaches listeners), so loading values does not
 * trigger the write-back listeners. onClick handles row taps: some toggle a switch or checkbox,
 * some open popups or a dialog, and the rest start other activities. A local broadcast receiver
 * lives from onCreate to onDestroy and refreshes the call-delay labels, and onResume refreshes the
 * file-path label.
 */
package com.prilavio.acr.activitys;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.popwindow.TextPopupWindow;
import com.prilavio.acr.services.MyService;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.DialogUitl;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.Utils;
import com.prilavio.acr.view.ExpandLayout;

/**
 * Serves as the click listener for every settings row, the menu icon and the language row; onClick
 * tells them apart by view id.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout mMainBarLl;
    private ImageView mMainMenu;
    private TextView mMainTitle;
    private FrameLayout mSettingNotificationFl;
    private FrameLayout mSettingLoudFl;
    private FrameLayout mSettingOutFl;

    /**
     * Language row: tv_default_language shows the current language's name as chosen by
     * showLanguageName, and ib_set_language opens the language picker.
     */
    private TextView tv_language,tv_default_language;
    private FrameLayout ib_set_language;
    private FrameLayout mSettingInFl;
    private TextView mSettingNotificationTitle;
    private TextView mSettingLoudTitle;
    private TextView mSettingOutTitle;
    private TextView mSettingInTitle;
    private TextView mSettingNotificationMassage;
    /**
     * Message views under each title; the outgoing and incoming ones are rewritten by
     * updateMessage with the current delay values.
     */
    private TextView mSettingLoudMassage;
    private TextView mSettingOutMassage;
    private TextView mSettingInMassage;

    //通知开关
    private SwitchCompat mSettingNotificationSwitch;
    //扬声器开关
    private SwitchCompat mSettingLoudSwitch;
    /**
     * Record-mode row; mSettingRecordTip shows "auto" or "jog" text to match the stored record
     * mode (0 or 1).
     */
    private FrameLayout mSettingRecordFl;
    private TextView mSettingRecordTitle;
    private TextView mSettingRecordTip;
    private FrameLayout mSettingBlacklistFl;
    private TextView mSettingBlacklistTitle;
    private TextView mSettingBlacklistMassage;
    private FrameLayout mSettingFilepathFl;
    private TextView mSettingFilepathTitle;
    private TextView mSettingFilepathMassage;
    private FrameLayout mSettingSourceFl;
    private TextView mSettingSourceTitle;
    private TextView mSettingSourceMassage;
    private FrameLayout mSettingFormatFl;
    private TextView mSettingFormatTitle;
    private TextView mSettingFormatMassage;
    private FrameLayout mSettingTipFl;
    private TextView mSettingTipTitle;
    private TextView mSettingTipMassage;

    /**
     * Clickable part of the record-mode row that opens the mode popup, with the triangle icon used
     * as the popup anchor.
     */
    private FrameLayout mSettingRecordTipLl;
    private ImageView mSettingRecordTipTriangle;
    /**
     * Anchor views for the format and tip popups; onClick passes them to settingFileFormat and
     * settingTip.
     */
    private ImageView mSettingFormatTriangle;
    private ImageView mSettingTipTriangle;

    /**
     * The unknown-call and contact-call checkboxes are mutually exclusive: checking either one
     * unchecks the other and stores false for it.
     */
    private FrameLayout mSettingRecordUnknownLl;
    private TextView mSettingRecordUnknownText;
    private CheckBox mSettingRecordUnknownCb;

    private  FrameLayout mSettingRecordContactLl;
    private TextView mSettingRecordContactText;
    private CheckBox mSettingRecordContactCb;

    private FrameLayout mSettingRecordDiyLl;
    private TextView mSettingRecordDiyText;
    private ImageView mSettingRecordDiyImage;
    /**
     * Expanded only when the record mode is 1; initData sets its starting state and
     * settingRecordTip expands or collapses it when the mode changes.
     */
    private ExpandLayout mSettingRecordEx;
    private FrameLayout mSettingClearFl;
    private TextView mSettingClearTitle;
    private TextView mSettingClearMassage;
    /**
     * Auto-clear switch; it is made non-clickable in initEvent, so its state changes only through
     * the clear row handler and the day-count dialog.
     */
    private SwitchCompat mSettingClearSwitch;
    /**
     * Single typeface from TypeUtils.getRegular, set on every text view in initView; the title
     * alone also gets Typeface.BOLD.
     */
    private Typeface typeface;

    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private UpdateMyssageBroad updateMyssageBroad;
    /**
     * Row and switch for the boolean stored via SharedPreferencesConfig.setCallSwitch /
     * getCallSwitch.
     */
    private FrameLayout mSettingFlowFl;
    private SwitchCompat mSettingFlowSwitch;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // For Arabic, the whole window is mirrored right-to-left; setLayoutDirection and
        // LAYOUT_DIRECTION_RTL exist only from API 17, so older devices skip it.
        if (Utils.isArabic(getApplicationContext())){
            if (Build.VERSION.SDK_INT >= 17) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
        // Order matters: initData sets widget states before initEvent attaches the change
        // listeners, so restoring saved values does not write them back or post or cancel the
        // notification.
        initView();
        initData();
        initEvent();
        showLanguageName();
        // Listens only for the "com.prilavio.acr.update" action on the app-local broadcast bus and
        // refreshes the delay messages when it arrives.
        updateMyssageBroad = new UpdateMyssageBroad();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prilavio.acr.update");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(updateMyssageBroad,intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate did not reach the registration line.
        if (updateMyssageBroad != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(updateMyssageBroad);
        }
    }

    /**
     * 接收广播后更新信息
     */
    public class UpdateMyssageBroad extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (LogE.isLog) {
                LogE.e("group","接收到广播："+intent.getAction());
            }
            // The action is checked again here even though the filter already limits it, so only
            // this exact action string leads to a refresh.
            if (intent != null && "com.prilavio.acr.update".equals(intent.getAction())) {
                updateMessage();
            }
        }
    }

    /**
     * Looks up every view by id, swaps in the mirrored back icon for Arabic, applies the shared
     * typeface, and ends by filling the delay messages through updateMessage.
     */
    private void initView() {
        typeface = TypeUtils.getRegular();
        mSettingRecordTipLl = (FrameLayout) findViewById(R.id.setting_record_tip_ll);
        mSettingRecordTipTriangle = (ImageView) findViewById(R.id.setting_record_tip_triangle);
        mSettingRecordEx = (ExpandLayout) findViewById(R.id.setting_record_ex);
        ib_set_language = (FrameLayout) findViewById(R.id.ib_set_language);
        tv_language = (TextView) findViewById(R.id.tv_language);
        tv_default_language = (TextView) findViewById(R.id.tv_default_language);
        ib_set_language.setOnClickListener(this);
        mSettingRecordUnknownLl = (FrameLayout) findViewById(R.id.setting_record_unknown_ll);
        mSettingRecordUnknownText = (TextView) findViewById(R.id.setting_record_unknown_text);
        mSettingRecordUnknownCb = (CheckBox) findViewById(R.id.setting_record_unknown_cb);
        mSettingRecordContactLl = (FrameLayout) findViewById(R.id.setting_record_contact_ll);
        mSettingRecordContactText = (TextView)findViewById(R.id.setting_record_contact_text);
        mSettingRecordContactCb = (CheckBox) findViewById(R.id.setting_record_contact_cb);
        mSettingRecordDiyLl = (FrameLayout) findViewById(R.id.setting_record_diy_ll);
        mSettingRecordDiyText = (TextView) findViewById(R.id.setting_record_diy_text);
        mSettingRecordDiyImage = (ImageView) findViewById(R.id.setting_record_diy_image);
        mSettingFormatTriangle = (ImageView) findViewById(R.id.setting_format_triangle);
        mSettingTipTriangle = (ImageView) findViewById(R.id.setting_tip_triangle);

        mMainBarLl = (LinearLayout)findViewById(R.id.main_bar_ll);

        mMainMenu = (ImageView) findViewById(R.id.setting_menu);
        // Same Arabic check as onCreate; with the layout mirrored, the back icon is replaced with
        // its right-to-left drawable.
        if (Utils.isArabic(getApplicationContext())){
            mMainMenu.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_ar));
        }
        mMainTitle = (TextView) findViewById(R.id.setting_title);
        mSettingNotificationFl = (FrameLayout) findViewById(R.id.setting_notification_fl);
        mSettingLoudFl = (FrameLayout) findViewById(R.id.setting_loud_fl);
        mSettingOutFl = (FrameLayout) findViewById(R.id.setting_out_fl);
        mSettingInFl = (FrameLayout) findViewById(R.id.setting_in_fl);
        mSettingNotificationTitle = (TextView) findViewById(R.id.setting_notification_title);
        mSettingLoudTitle = (TextView) findViewById(R.id.setting_loud_title);
        mSettingOutTitle = (TextView) findViewById(R.id.setting_out_title);
        mSettingInTitle = (TextView) findViewById(R.id.setting_in_title);
        mSettingNotificationMassage = (TextView) findViewById(R.id.setting_notification_massage);
        mSettingLoudMassage = (TextView) findViewById(R.id.setting_loud_massage);
        mSettingOutMassage = (TextView) findViewById(R.id.setting_out_massage);
        mSettingInMassage = (TextView) findViewById(R.id.setting_in_massage);
        mSettingNotificationSwitch = (SwitchCompat) findViewById(R.id.setting_notification_switch);
        mSettingLoudSwitch = (SwitchCompat) findViewById(R.id.setting_loud_switch);
        mSettingRecordFl = (FrameLayout) findViewById(R.id.setting_record_fl);
        mSettingRecordTitle = (TextView) findViewById(R.id.setting_record_title);
        mSettingRecordTip = (TextView) findViewById(R.id.setting_record_tip);
        mSettingBlacklistFl = (FrameLayout) findViewById(R.id.setting_blacklist_fl);
        mSettingBlacklistTitle = (TextView) findViewById(R.id.setting_blacklist_title);
        mSettingBlacklistMassage = (TextView) findViewById(R.id.setting_blacklist_massage);
        mSettingFilepathFl = (FrameLayout)findViewById(R.id.setting_filepath_fl);
        mSettingFilepathTitle = (TextView) findViewById(R.id.setting_filepath_title);
        mSettingFilepathMassage = (TextView) findViewById(R.id.setting_filepath_massage);
        mSettingSourceFl = (FrameLayout) findViewById(R.id.setting_source_fl);
        mSettingSourceTitle = (TextView) findViewById(R.id.setting_source_title);
        mSettingSourceMassage = (TextView) findViewById(R.id.setting_source_massage);
        mSettingFormatFl = (FrameLayout) findViewById(R.id.setting_format_fl);
        mSettingFormatTitle = (TextView) findViewById(R.id.setting_format_title);
        mSettingFormatMassage = (TextView) findViewById(R.id.setting_format_massage);
        mSettingTipFl = (FrameLayout) findViewById(R.id.setting_tip_fl);
        mSettingTipTitle = (TextView) findViewById(R.id.setting_tip_title);
        mSettingTipMassage = (TextView) findViewById(R.id.setting_tip_massage);
        mSettingClearFl = (FrameLayout) findViewById(R.id.setting_clear_fl);
        mSettingFlowFl = (FrameLayout) findViewById(R.id.setting_flow);
        mSettingClearTitle = (TextView) findViewById(R.id.setting_clear_title);
        mSettingClearMassage = (TextView) findViewById(R.id.setting_clear_massage);
        mSettingClearSwitch = (SwitchCompat) findViewById(R.id.setting_clear_switch);
        mSettingFlowSwitch = (SwitchCompat) findViewById(R.id.setting_flow_switch);
        tv_language.setTypeface(typeface);
        tv_default_language.setTypeface(typeface);

        mMainTitle.setTypeface(typeface, Typeface.BOLD);
        mSettingNotificationTitle.setTypeface(typeface);
        mSettingLoudTitle.setTypeface(typeface);
        mSettingOutTitle.setTypeface(typeface);
        mSettingInTitle.setTypeface(typeface);
        mSettingNotificationMassage.setTypeface(typeface);
        mSettingLoudMassage.setTypeface(typeface);
        mSettingOutMassage.setTypeface(typeface);
        mSettingInMassage.setTypeface(typeface);

        mSettingRecordTitle.setTypeface(typeface);
        mSettingRecordTip.setTypeface(typeface);
        mSettingBlacklistTitle.setTypeface(typeface);
        mSettingBlacklistMassage.setTypeface(typeface);
        mSettingFilepathTitle.setTypeface(typeface);
        mSettingFilepathMassage.setTypeface(typeface);
        mSettingSourceTitle.setTypeface(typeface);
        mSettingSourceMassage.setTypeface(typeface);
        mSettingFormatTitle.setTypeface(typeface);
        mSettingFormatMassage.setTypeface(typeface);
        mSettingTipTitle.setTypeface(typeface);
        mSettingTipMassage.setTypeface(typeface);
        mSettingRecordUnknownText.setTypeface(typeface);
        mSettingRecordContactText.setTypeface(typeface);
        mSettingRecordDiyText.setTypeface(typeface);
        mSettingClearTitle.setTypeface(typeface);
        mSettingClearMassage.setTypeface(typeface);
        // The flow row's title has no field and is only looked up here to set its typeface.
        TextView openSetting = (TextView)findViewById(R.id.setting_flow_title);
        openSetting.setTypeface(typeface);
        // Filled here so the delay labels are correct from the first frame; the broadcast receiver
        // repeats this later on updates.
        updateMessage();
    }

    /**
     * Copies each stored setting into its widget; it runs before initEvent, so none of these
     * setChecked calls reach a change listener.
     */
    private void initData() {
        // 获取数据设置开关
        boolean callSwitch = SharedPreferencesConfig.getCallSwitch(MyApplication.getInstance());
        mSettingFlowSwitch.setChecked(callSwitch);
        if (LogE.isLog) {
            LogE.e("status","开关状态："+callSwitch);
        }
        // The if/else pairs in this method are equivalent to setChecked(value); each widget ends
        // up showing the stored boolean exactly.
        boolean notificationEnabled = AppPreferences.isNotificationEnabled();
        if (notificationEnabled) {
            mSettingNotificationSwitch.setChecked(true);
        }else {
            mSettingNotificationSwitch.setChecked(false);
        }
        boolean loudEnabled = AppPreferences.getLoudEnabled();
        if (loudEnabled) {
            mSettingLoudSwitch.setChecked(true);
        }else {
            mSettingLoudSwitch.setChecked(false);
        }
        String recordingFormat = AppPreferences.getRecordingFormat();
        mSettingFormatMassage.setText(recordingFormat);
        // Tip mode mapping: 0 shows the dialog text, 1 the push text, -1 the "no tip" text; any
        // other value leaves the message as the layout defines it. settingTip stores the same
        // three numbers.
        int recordedTip = AppPreferences.getRecordedTip();
        if (recordedTip == 0) {
            mSettingTipMassage.setText(getString(R.string.setting_tip_massage_dialog));
        }else if (recordedTip == 1) {
            mSettingTipMassage.setText(getString(R.string.setting_tip_massage_push));
        }else if (recordedTip == -1) {
            mSettingTipMassage.setText(getString(R.string.setting_tip_massage_no));
        }
        // Mode 0 (auto) starts with the expandable section closed and mode 1 (jog) starts with it
        // open; other values change neither the text nor the section.
        int recordMode = AppPreferences.getRecordMode();
        if (recordMode == 0) {
            mSettingRecordTip.setText(getString(R.string.setting_record_massage_auto));
            mSettingRecordEx.initExpand(false);
        }else if (recordMode == 1) {
            mSettingRecordTip.setText(getString(R.string.setting_record_massage_jog));
            mSettingRecordEx.initExpand(true);
        }
        boolean recordUnknownCall = AppPreferences.getRecordUnknownCall();
        if (recordUnknownCall) {
            mSettingRecordUnknownCb.setChecked(true);
        }else {
            mSettingRecordUnknownCb.setChecked(false);
        }
        boolean recordContactCall = AppPreferences.getRecordContactCall();
        if (recordContactCall) {
            mSettingRecordContactCb.setChecked(true);
        }else {
            mSettingRecordContactCb.setChecked(false);
        }
        // The clear setting is a day count stored as a string; null or empty means off. The
        // resource text contains "$$", which is replaced by the count, e.g. stored "7" puts "7"
        // where "$$" was, while off puts "X" there.
        String clearRecordDataString = AppPreferences.getClearRecordDataString();
        String massage = getString(R.string.setting_clear_massage);
        if (clearRecordDataString == null || "".equals(clearRecordDataString)) {
            massage = massage.replace("$$","X");
            mSettingClearMassage.setText(massage);
            mSettingClearSwitch.setChecked(false);
        }else {
            massage = massage.replace("$$",clearRecordDataString);
            mSettingClearMassage.setText(massage);
            mSettingClearSwitch.setChecked(true);
        }
    }

    /**
     * Wires row taps to onClick and attaches change listeners; each listener writes the new state
     * to preferences, so a tap on the widget itself and a tap on its row both end in the same
     * stored value.
     */
    private void initEvent() {
        mMainMenu.setOnClickListener(this);
        mSettingNotificationFl.setOnClickListener(this);
        mSettingLoudFl.setOnClickListener(this);
        mSettingOutFl.setOnClickListener(this);
        mSettingInFl.setOnClickListener(this);
        mSettingRecordFl.setOnClickListener(this);
        mSettingBlacklistFl.setOnClickListener(this);
        mSettingFilepathFl.setOnClickListener(this);
        mSettingSourceFl.setOnClickListener(this);
        mSettingFormatFl.setOnClickListener(this);
        mSettingTipFl.setOnClickListener(this);
        mSettingRecordTipLl.setOnClickListener(this);
        mSettingRecordContactLl.setOnClickListener(this);
        mSettingRecordUnknownLl.setOnClickListener(this);
        mSettingRecordDiyLl.setOnClickListener(this);
        mSettingClearFl.setOnClickListener(this);
        mSettingFlowFl.setOnClickListener(this);

        // Turning notifications on stores true and asks MyService to post its notification;
        // turning them off stores false and cancels the notification with id MyService.SERVICE_ID.
        mSettingNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    AppPreferences.setNotificationEnabled(true);
                    MyService.setNotification(MyApplication.getInstance());
                }else {
                    AppPreferences.setNotificationEnabled(false);
                    NotificationManager nm = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                    // getSystemService may return null, so the cancel only runs when a
                    // NotificationManager is available.
                    if (nm != null) {
                        nm.cancel(MyService.SERVICE_ID);
                    }
                }
            }
        });

        // Stores the loud (speaker) preference from the switch; the log line reads it back to show
        // the value that was saved.
        mSettingLoudSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    AppPreferences.setLoudEnabled(true);
                    MyApplication.getInstance();
                    if (LogE.isLog) {
                        LogE.e("testumeng","自动免提选项开启数");
                    }
                }else {
                    AppPreferences.setLoudEnabled(false);
                }
                if (LogE.isLog) {
                    LogE.e("loudswitch","点击开关:"+AppPreferences.getLoudEnabled());
                }
            }
        });

        // Every change of the flow switch is saved via setCallSwitch, both from a direct switch
        // tap and from the row handler in onClick.
        mSettingFlowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 存储开关和数据并保存到SharedPreferences中
                SharedPreferencesConfig.setCallSwitch(MyApplication.getInstance(),isChecked);
                if (!isChecked) {
                    if (LogE.isLog) {
                        LogE.e("searchNumber","开关关闭");
                    }
                    MyApplication.getInstance();
                }

            }
        });

        // Checking "unknown" also unchecks "contact"; that setChecked(false) runs the contact
        // listener below, which stores false for contact as well.
        mSettingRecordUnknownCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    AppPreferences.setRecordUnknownCall(true);
                    mSettingRecordContactCb.setChecked(false);
                    AppPreferences.setRecordContactCall(false);
                    MyApplication.getInstance();
                }else {
                    AppPreferences.setRecordUnknownCall(false);
                }
            }
        });

        // The mirror of the rule above: checking "contact" unchecks "unknown" and clears its
        // preference; in every case the contact preference is stored as the new checked state.
        mSettingRecordContactCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    mSettingRecordUnknownCb.setChecked(false);
                    AppPreferences.setRecordUnknownCall(false);
                }
                AppPreferences.setRecordContactCall(checked);
            }
        });
        // With the switch not clickable, touches on it are not consumed and reach the clear row,
        // so the only way to turn it on is the day-count dialog opened by settingClearDate.
        mSettingClearSwitch.setClickable(false);
    }

    @SuppressLint("PrivateResource")
    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; ids without a case fall to the empty default.
        switch (v.getId()) {
            case R.id.setting_clear_fl:
                // Turning auto-clear off stores null, which initData reads as off, and restores
                // the "X" placeholder in the message; turning it on opens the dialog, which alone
                // sets the switch and saves a value.
                if (mSettingClearSwitch.isChecked()) {
                    mSettingClearSwitch.setChecked(false);
                    AppPreferences.setClearRecordDataString(null);
                    String massage = getString(R.string.setting_clear_massage);
                    massage = massage.replace("$$","X");
                    mSettingClearMassage.setText(massage);
                    mSettingClearSwitch.setChecked(false);
                }else {
                    settingClearDate();
                }
                break;
            case R.id.setting_flow:
                // Row tap toggles the flow switch; setChecked also runs the flow listener, which
                // saves the same value that the next line saves.
                if (!mSettingFlowSwitch.isChecked()) {
                    mSettingFlowSwitch.setChecked(true);
                    SharedPreferencesConfig.setCallSwitch(MyApplication.getInstance(),true); // 存储状态

                } else {
                    mSettingFlowSwitch.setChecked(false); // 设置为关
                    SharedPreferencesConfig.setCallSwitch(MyApplication.getInstance(),false); //存储状态
                    if (LogE.isLog) {
                        LogE.e("searchNumber","开关关闭");
                    }
                    MyApplication.getInstance();

                }
                break;
            // The language screen is opened and this activity is finished, so the settings screen
            // is rebuilt, with new strings and direction, when the user comes back.
            case R.id.ib_set_language:
                startActivity(new Intent(getApplicationContext(),SwitchLanguageActivity.class));
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
             break;
			case R.id.setting_menu:
                // Utils.isChange is a shared static flag: when it is set, it is cleared and
                // MainActivity is started before finishing; otherwise the screen just closes.
                // onKeyDown applies the same rule to the back key.
                if (Utils.isChange) {
                    Utils.isChange = false;
                    startActivity(new Intent(SettingsActivity.this,MainActivity.class));
                    finish();
                }else{
                    finish();
                }
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            case R.id.setting_notification_fl:
                // Row tap flips the notification switch; setChecked also runs its listener, so the
                // preference and the posted or cancelled notification match the new switch state.
                if (mSettingNotificationSwitch.isChecked()) {
                    mSettingNotificationSwitch.setChecked(false);
                    AppPreferences.setNotificationEnabled(false);
                    NotificationManager nm = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm != null) {
                        nm.cancel(MyService.SERVICE_ID);
                    }
                }else {
                    mSettingNotificationSwitch.setChecked(true);
                    AppPreferences.setNotificationEnabled(true);
                    MyService.setNotification(MyApplication.getInstance());
                }
                break;
            case R.id.setting_loud_fl:
                // Row tap flips the loud switch and stores the new value; the switch listener
                // fires too and stores the same value.
                if (mSettingLoudSwitch.isChecked()) {
                    mSettingLoudSwitch.setChecked(false);
                    AppPreferences.setLoudEnabled(false);
                }else {
                    mSettingLoudSwitch.setChecked(true);
                    AppPreferences.setLoudEnabled(true);
                }
                if (LogE.isLog) {
                    LogE.e("loudswitch","点击item:"+AppPreferences.getLoudEnabled());
                }
                break;
            case R.id.setting_out_fl:
                MyApplication.getInstance();
                if (LogE.isLog) {
                    LogE.e("testumeng","点击去电延迟");
                }
                // Opens the delay editor in "outgoing" mode; the "incoming" case below uses the
                // same screen. The delay labels here are refreshed through the update broadcast.
                DelayTimeActivity.actionStart(this,"outgoing");
                break;
            case R.id.setting_in_fl:
                MyApplication.getInstance();
                if (LogE.isLog) {
                    LogE.e("testumeng","点击来电延迟");
                }
                DelayTimeActivity.actionStart(this,"incoming");
                break;
            // Opens the file-path screen; onResume reloads the path label, so a new choice shows
            // once this screen returns to the front.
            case R.id.setting_filepath_fl:
                startActivity(new Intent(MyApplication.getInstance(), GetFilepathActivity.class));
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            case R.id.setting_source_fl:
                startActivity(new Intent(MyApplication.getInstance(), RecordProblemActivity.class));
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            case R.id.setting_format_fl:
                settingFileFormat(mSettingFormatTriangle);
                break;
            case R.id.setting_tip_fl:
                settingTip(mSettingTipTriangle);
                break;
            // The record-mode row opens a popup anchored on its triangle icon; picking a mode also
            // opens or closes the expandable section.
            case R.id.setting_record_tip_ll:
                settingRecordTip(mSettingRecordTipTriangle);
                break;

            case R.id.setting_record_unknown_ll:
                // Same exclusivity rule as the checkbox listeners, applied to a tap on the whole
                // row; checking unknown clears contact both on screen and in preferences.
                if (mSettingRecordUnknownCb.isChecked()) {
                    mSettingRecordUnknownCb.setChecked(false);
                    AppPreferences.setRecordUnknownCall(false);
                }else {
                    mSettingRecordUnknownCb.setChecked(true);
                    AppPreferences.setRecordUnknownCall(true);
                    mSettingRecordContactCb.setChecked(false);
                    AppPreferences.setRecordContactCall(false);
                    MyApplication.getInstance();
                }
                break;
            case R.id.setting_record_contact_ll:
                // Checking contact from the row clears unknown, matching the contact checkbox
                // listener.
                if (mSettingRecordContactCb.isChecked()) {
                    mSettingRecordContactCb.setChecked(false);
                    AppPreferences.setRecordContactCall(false);
                }else {
                    mSettingRecordContactCb.setChecked(true);
                    AppPreferences.setRecordContactCall(true);
                    mSettingRecordUnknownCb.setChecked(false);
                    AppPreferences.setRecordUnknownCall(false);
                }
                break;
            // Both custom-list rows open CustomActivity; the "customType" extra picks the list, 1
            // for the blacklist row and 0 for the custom-record row.
            case R.id.setting_blacklist_fl:
                Intent intent = new Intent(this, CustomActivity.class);
                intent.putExtra("customType", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

                break;
            case R.id.setting_record_diy_ll:
                Intent intent1 = new Intent(this,CustomActivity.class);
                intent1.putExtra("customType", 0);
                startActivity(intent1);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                break;
            default:break;
        }
    }


    /**
     * Shows a dialog asking for the number of days for auto-clear. Only the save button acts: a
     * value other than empty or "0" turns the switch on, puts the text into the "$$" slot of the
     * message and stores it; other input just closes the dialog with the switch still off.
     */
    private void settingClearDate() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_setting_clear, null);
        final EditText dialogSettingClearNumber = (EditText) inflate.findViewById(R.id.dialog_setting_clear_number);
        dialogSettingClearNumber.setTypeface(typeface);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.Numbwe_of_days);
        alertDialogBuilder.setView(inflate);
        alertDialogBuilder.setPositiveButton(R.string.SAVE, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String clearNumber = dialogSettingClearNumber.getText().toString();
                // The check compares the raw text, so only an empty field or exactly "0" is
                // rejected; for example "14" is accepted and saved as the string "14".
                if (!"".equals(clearNumber) && !"0".equals(clearNumber)) {
                    mSettingClearSwitch.setChecked(true);
                    String massage = getString(R.string.setting_clear_massage);
                    massage = massage.replace("$$",clearNumber);
                    mSettingClearMassage.setText(massage);

                    AppPreferences.setClearRecordDataString(clearNumber);

                }
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    /**
     * Popup with three formats; each branch stores the lowercase extension, shows the uppercase
     * label and closes the popup. initData later displays whatever getRecordingFormat returns.
     */
    private void settingFileFormat(View view) {

        final TextPopupWindow popupWindow = new TextPopupWindow(this);
        popupWindow.setText(new String[]{"3GP", "AMR", "M4A"});
        popupWindow.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each popup id is paired with the label at the same position in the array given
                // to setText: first 3GP, second AMR, third M4A.
                switch (view.getId()) {
                    case R.id.popuwindow_layout_st:
                        AppPreferences.setRecordingFormat("3gp");
                        mSettingFormatMassage.setText("3GP");
                        popupWindow.dismiss();
                        break;
                    case R.id.popuwindow_layout_nd:
                        AppPreferences.setRecordingFormat("amr");
                        mSettingFormatMassage.setText("AMR");
                        popupWindow.dismiss();
                        break;
                    case R.id.popuwindow_layout_th:
                        AppPreferences.setRecordingFormat("m4a");
                        mSettingFormatMassage.setText("M4A");
                        popupWindow.dismiss();
                        break;
                }

            }
        });
        popupWindow.show(view);
    }

    /**
     * Popup for the tip mode; the three ids store 0, 1 and -1, the same codes initData maps back
     * to text.
     */
    private void settingTip(View view) {
        final TextPopupWindow popupWindow = new TextPopupWindow(this);
        popupWindow.setText(new String[]{
                getString(R.string.setting_tip_massage_dialog),
                getString(R.string.setting_tip_massage_push),
                getString(R.string.setting_tip_massage_no)});
        popupWindow.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.popuwindow_layout_st:
                        AppPreferences.setRecordedTip(0);
                        mSettingTipMassage.setText(getString(R.string.setting_tip_massage_dialog));
                        popupWindow.dismiss();
                        break;
                    case R.id.popuwindow_layout_nd:
                        AppPreferences.setRecordedTip(1);
                        mSettingTipMassage.setText(getString(R.string.setting_tip_massage_push));
                        popupWindow.dismiss();
                        break;
                    case R.id.popuwindow_layout_th:
                        AppPreferences.setRecordedTip(-1);
                        mSettingTipMassage.setText(getString(R.string.setting_tip_massage_no));
                        popupWindow.dismiss();
                        break;
                }

            }
        });

        popupWindow.show(view);
    }

    /**
     * Popup for the record mode, shown as a drop-down under the anchor. Mode 0 collapses the
     * expandable section if it is open; mode 1 expands it if it is closed and then opens the
     * permission dialog.
     */
    private void settingRecordTip(final View view) {
        final TextPopupWindow popupWindow = new TextPopupWindow(this);
        popupWindow.setText(new String[]{
                getString(R.string.setting_record_massage_auto),
                getString(R.string.setting_record_massage_jog)});
        popupWindow.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // The click parameter is named clicked so that the outer view, the anchor used for
                // postDelayed below, stays reachable inside the listener.
                switch (clicked.getId()) {
                    case R.id.popuwindow_layout_st:
                        AppPreferences.setRecordMode(0);
                        mSettingRecordTip.setText(getString(R.string.setting_record_massage_auto));
                        if (mSettingRecordEx.isExpand()) {
                            mSettingRecordEx.collapse();
                        }
                        popupWindow.dismiss();
                        break;
                    case R.id.popuwindow_layout_nd:
                        AppPreferences.setRecordMode(1);
                        mSettingRecordTip.setText(getString(R.string.setting_record_massage_jog));
                        if (!mSettingRecordEx.isExpand()) {
                            mSettingRecordEx.expand();
                        }
                        popupWindow.dismiss();
                        // The permission dialog is posted on the anchor view with a 300 ms delay,
                        // so it opens after the popup has been dismissed instead of in the same
                        // click handler.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DialogUitl.openDialogPermissionDialog(SettingsActivity.this);
                            }
                        },300);
                        break;
                }
            }
        });
        popupWindow.showAsDropDown(view);
    }

    /**
     * Reloads the record file path each time the screen comes to the front, which picks up a path
     * changed in GetFilepathActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String recordFilePath = AppPreferences.getRecordFilePath();
        mSettingFilepathMassage.setText(recordFilePath);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown;
        // The back key follows the same isChange rule as the menu icon, and returning true marks
        // the key as handled, so the default back behavior does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Utils.isChange) {
                Utils.isChange = false;
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                finish();
            }else{
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
            onKeyDown = true;
        } else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows the native name of the stored language code. Codes are matched exactly, so "zh-TW" and
     * "zh" are different entries, and a code not in this list leaves the text as the layout sets
     * it.
     */
    private void showLanguageName(){
        if (SharedPreferencesConfig.GetSwitchLanguage(getApplicationContext()).equals("en")){
            tv_default_language.setText("English");
        } else if(SharedPreferencesConfig.GetSwitchLanguage(getApplicationContext()).equals("hi")) {
            tv_default_language.setText("हिन्दी");
        } else if(SharedPreferencesConfig.GetSwitchLanguage(getApplicationContext()).equals("bn")) {
            tv_default_language.setText("বাংলা ভাষা");
        } else if(SharedPreferencesConfig.GetSwitchLanguage(getApplicationContext()).equals("fa")) {
            tv_default_language.setText("\u0641\u0627\u0631\u0633\u06cc");
        } else if(SharedPreferencesConfig.GetSwitchLanguage(getApplicationContext()).equals("ru")) {
            tv_default_language.setText("русский");
        } else if(SharedPreferencesConfig.GetSwitchLanguage(getApplicationContext()).equals("tr")) {
            tv_default_language.setText("Türk");
        } else if(SharedPreferencesConfig.GetSwitchLanguage(getApplicationContext()).equals("in")) {
            tv_default_language.setText("Indonesia");
        } else if(SharedPreferencesConfig.GetSwitchLanguage(getApplicationContext()).equals("ms")) {
            tv_default_language.setText("Melayu");
        } else if(SharedPreferencesConfig.GetSwitchLanguage(getApplicationContext()).equals("zh")) {
            tv_default_language.setText("简体中文");
        }  else if(SharedPreferencesConfig.GetSwitchLanguage(getApplicationContext()).equals("ar")) {
            tv_default_language.setText("\u0627\u0644\u0639\u0631\u0628\u064a\u0629");
        }  else if(SharedPreferencesConfig.GetSwitchLanguage(getApplicationContext()).equals("es")) {
            tv_default_language.setText("Espanol");
        }  else if(SharedPreferencesConfig.GetSwitchLanguage(getApplicationContext()).equals("pt")) {
            tv_default_language.setText("Português");
        }  else if(SharedPreferencesConfig.GetSwitchLanguage(getApplicationContext()).equals("th")) {
            tv_default_language.setText("ภาษาไทย");
        }  else if(SharedPreferencesConfig.GetSwitchLanguage(getApplicationContext()).equals("iw")) {
            tv_default_language.setText("\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea");
        } else if(SharedPreferencesConfig.GetSwitchLanguage(getApplicationContext()).equals("de")) {
            tv_default_language.setText("Deutsch");
        } else if(SharedPreferencesConfig.GetSwitchLanguage(getApplicationContext()).equals("zh-TW")) {
            tv_default_language.setText("繁体中文");
        }else if(SharedPreferencesConfig.GetSwitchLanguage(getApplicationContext()).equals("fr")) {
            tv_default_language.setText("Franc\u0327ais");
        }else if(SharedPreferencesConfig.GetSwitchLanguage(getApplicationContext()).equals("ko")) {
            tv_default_language.setText("한국어");
        }else if(SharedPreferencesConfig.GetSwitchLanguage(getApplicationContext()).equals("vi")) {
            tv_default_language.setText("Ti\u1ebfng Vi\u1ec7t");
        }
    }

    /**
     * Fills the outgoing and incoming delay messages: each template's "X" is replaced by the
     * stored value, e.g. a stored 5 turns every "X" in the outgoing template into "5". Because
     * String.replace changes all occurrences, a template must have no other capital X.
     */
    private void updateMessage() {
        String outDelayEnabled = String.valueOf(AppPreferences.getOutDelayEnabled());
        String inDelayEnabled = String.valueOf(AppPreferences.getInDelayEnabled());
        String outText = getResources().getString(R.string.out_delay_des);
        String inText = getResources().getString(R.string.in_delay_des);
        mSettingOutMassage.setText(outText.replace("X",outDelayEnabled));
        mSettingInMassage.setText(inText.replace("X",inDelayEnabled));
    }
}
