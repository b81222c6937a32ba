/*
 * Asks an existing user, after an upgrade, to grant notification listener access. The skip button
 * records the installed version name as the old current version and goes to MainActivity. The open
 * button sends the user to the access settings on API 21 to 24, or, if access is already on,
 * cycles the NLService component and goes on. onRestart checks access again when the user comes
 * back and leaves for MainActivity once it is granted, and onDestroy records the version name
 * again, whichever way the screen closes.
 */
package com.prilavio.acr.activitys;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.services.NLService;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.UmengUtils;
import com.prilavio.acr.utis.Utils;

/**
 * 老用户升级的提示页
 */
public class NotificationActivity extends BaseActivity {

    private Typeface typeface;//字体

    private FrameLayout skipLayout;
    private TextView skipText;

    private LinearLayout mPageThree;
    private TextView mTitle;
    private TextView mContent;
    private FrameLayout mOpenLayout;
    private TextView mOPenTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // Loaded before initView, which applies it to the title, content, open and skip text.
        typeface = TypeUtils.getRegular();

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferencesConfig.SetOldCurrentVersion(MyApplication.getInstance(),
                Utils.getVersionName(MyApplication.getInstance()));
    }

    private void initView() {
        skipLayout = (FrameLayout) findViewById(R.id.guide_tips_skip);
        skipText = (TextView) findViewById(R.id.tv_guide_skip);

        mPageThree = (LinearLayout) findViewById(R.id.ll_page3);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mContent = (TextView) findViewById(R.id.tv_content);
        mOpenLayout = (FrameLayout) findViewById(R.id.fl_open);
        mOPenTv = (TextView)findViewById(R.id.tv_open);

        mTitle.setTypeface(typeface);
        mContent.setTypeface(typeface);
        mOPenTv.setTypeface(typeface);
        skipText.setTypeface(typeface);

        skipLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //忽略点击次数
                MyApplication.getInstance();
                String eventName = UmengUtils.OLD_USER_CLICK_SKIP;
                // The version is written here before leaving and again in onDestroy.
                SharedPreferencesConfig.SetOldCurrentVersion(MyApplication.getInstance(),
                        Utils.getVersionName(MyApplication.getInstance()));
                enterMain();
            }
        });

        mOpenLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //前往设置点击量
                MyApplication.getInstance();
                String eventName = UmengUtils.OLD_USER_CLICK_ENABLE;

                // Only API 21 to 24 take this path, API 23 for example; on API 25 or later, or API
                // 20 or earlier, the click does nothing.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH
                        && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                    if (!Utils.notificationListenerEnable(NotificationActivity.this)) {
                        Log.e("NLService", "没有权限");
                        Utils.gotoNotificationAccessSetting(NotificationActivity.this);
                        // After the settings screen, onRestart decides whether to continue to
                        // MainActivity.
                        Utils.showTips(NotificationActivity.this, true, true, true);
                    } else {
                        Log.e("NLService", "有权限");
                        toggleNotificationListenerService();
                        enterMain();
                    }
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Dismisses the shared dialog held in Utils, if one is set, before access is checked.
        if (Utils.dialog_per != null) {
            Utils.dialog_per.dismiss();
        }
        if (Utils.notificationListenerEnable(this)) {
            //老用户开通了通知栏权限
            MyApplication.getInstance();
            String eventName = UmengUtils.OLD_USER_OPEN_NOTIFICATION;
            enterMain();
        }
    }

    /**
     * Opens MainActivity with no extras and finishes this screen, so back from MainActivity does
     * not return here.
     */
    private void enterMain() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        finish();
    }

    /**
     * Disables and then re-enables the NLService component; DONT_KILL_APP keeps the app process
     * running across both changes.
     */
    private void toggleNotificationListenerService() {
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(this, NLService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(this, NLService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

    }
}
