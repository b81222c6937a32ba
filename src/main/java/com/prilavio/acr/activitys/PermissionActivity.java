/*
 * Walks the user through three grants and then leaves for the main flow. The first grant is a
 * bundle of runtime permissions (phone state, storage read and write, audio recording, calling),
 * the second is contacts, and the third is notification listener access. onCreate first checks
 * what is already granted with checkPermission, which sets the three step flags. If every step is
 * done it goes straight to MainActivity; otherwise it shows the screen. The grant callbacks and
 * onResume then set the flags, show check marks and call ifAllOk, which enables the blue next
 * button once all three flags are true.
 */
package com.prilavio.acr.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.Utils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class PermissionActivity extends BaseActivity implements View.OnClickListener {
    private Button bt1;
    private Button bt2;
    private TextView title1;
    private TextView contnet1;
    private TextView title2;
    private TextView contnet2;
    private TextView title3;
    private TextView contnet3;
    private TextView title;
    private Button bt3;
    private Button bt_nextbule;
    private Button btNext;
    private ImageView iv_gou1;
    private ImageView iv_gou2;
    private ImageView iv_gou3;
    private LinearLayout ll;
    private Animation abc_fade_in;
    /**
     * Read from the "isfirst" intent extra in onCreate. It decides whether the guide-skip shortcut
     * applies and where the next button leads.
     */
    private boolean isfirst = false;
    /**
     * Completion flags for steps one to three. They are only ever set to true, by checkPermission,
     * the grant callbacks and onResume, and ifAllOk reads all three together.
     */
    private boolean btone = false;
    private boolean bttwo = false;
    private boolean btthree = false;

    /**
     * Only raises flags and never clears them, so an earlier true survives a later check.
     */
    private void checkPermission() {
        int btOne = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        int btOne1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int btOne2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int btOne3 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        int btOne4 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE);
        // Step one counts as done only when all five permissions are granted; a single missing one
        // leaves btone false.
        if (btOne == PackageManager.PERMISSION_GRANTED && btOne1 == PackageManager.PERMISSION_GRANTED &&
                btOne2 == PackageManager.PERMISSION_GRANTED && btOne3 == PackageManager.PERMISSION_GRANTED
                && btOne4 == PackageManager.PERMISSION_GRANTED) {
            btone = true;
        }
        int bt2Two = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        if (bt2Two == PackageManager.PERMISSION_GRANTED) {
            bttwo = true;
        }
        // KITKAT_WATCH is API 20, so the notification listener check applies from API 21 up; on
        // older versions step three is treated as already done.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            if (Utils.notificationListenerEnable(this)) {
                btthree = true;
            }
        } else {
            btthree = true;
        }
    }

    private void getPermission1() {
        // Asks for the five step-one permissions in one request. On grant it fades in the first
        // check mark, hides the step button and re-checks completion. The deny callback does
        // nothing, so the button stays visible for another attempt.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CALL_PHONE)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        iv_gou1.setVisibility(View.VISIBLE);
                        iv_gou1.startAnimation(abc_fade_in);
                        bt1.setVisibility(View.INVISIBLE);
                        btone = true;
                        ifAllOk();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                    }
                })
                .start();
    }

    private void getPermission2() {
        // Same pattern as getPermission1, but for contacts alone, driving the second check mark
        // and the bttwo flag.
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.READ_CONTACTS)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        iv_gou2.setVisibility(View.VISIBLE);
                        iv_gou2.startAnimation(abc_fade_in);
                        bt2.setVisibility(View.INVISIBLE);
                        bttwo = true;
                        ifAllOk();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                    }
                })
                .start();
    }

    /**
     * The blue button gets its click listener only here, so it cannot advance until all three
     * steps are done. It replaces the grey btNext, which has no listener.
     */
    private void ifAllOk() {
        if (btone && bttwo && btthree) {
            btNext.setVisibility(View.GONE);
            bt_nextbule.setOnClickListener(this);
            bt_nextbule.setVisibility(View.VISIBLE);
            getApplicationContext();
        }
    }

    /**
     * Binds every view and applies the regular typeface, bold for the title. The three step
     * buttons route to onClick.
     */
    private void initView() {
        iv_gou1 = (ImageView) findViewById(R.id.iv_gou1);
        iv_gou2 = (ImageView) findViewById(R.id.iv_gou2);
        iv_gou3 = (ImageView) findViewById(R.id.iv_gou3);
        ll = (LinearLayout) findViewById(R.id.ll);
        ll.setVisibility(View.VISIBLE);
        Typeface typeface = TypeUtils.getRegular();
        //标题
        title = (TextView) findViewById(R.id.title);
        title.setTypeface(typeface, Typeface.BOLD);
        //第一个View
        title1 = (TextView) findViewById(R.id.title1);
        title1.setTypeface(typeface);
        contnet1 = (TextView) findViewById(R.id.contnet1);
        contnet1.setTypeface(typeface);
        bt1 = (Button) findViewById(R.id.bt1);
        bt1.setTypeface(typeface);
        bt1.setOnClickListener(this);
        //第二个View
        title2 = (TextView) findViewById(R.id.title2);
        title2.setTypeface(typeface);
        contnet2 = (TextView) findViewById(R.id.contnet2);
        contnet2.setTypeface(typeface);
        bt2 = (Button) findViewById(R.id.bt2);
        bt2.setTypeface(typeface);
        bt2.setOnClickListener(this);
        //第三个View
        title3 = (TextView) findViewById(R.id.title3);
        title3.setTypeface(typeface);
        contnet3 = (TextView) findViewById(R.id.contnet3);
        contnet3.setTypeface(typeface);
        bt3 = (Button) findViewById(R.id.bt3);
        bt3.setTypeface(typeface);
        bt3.setOnClickListener(this);

        //下一步
        btNext = (Button) findViewById(R.id.bt_next);
        btNext.setTypeface(typeface);
        bt_nextbule = (Button) findViewById(R.id.bt_nextbule);
        bt_nextbule.setTypeface(typeface);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt1://第一步权限
                getPermission1();
                break;
            case R.id.bt2://第二步权限
                getPermission2();
                break;
            case R.id.bt3://第三步权限
                // Step three cannot be granted through a runtime dialog, so this opens the system
                // notification access settings and shows a tips overlay. The result is picked up
                // in onResume when the user returns.
                Utils.gotoNotificationAccessSetting(this);
                Utils.showTips(this, true, true, false);
                break;
            case R.id.bt_nextbule://下一页
                // A first run continues to GuideTipsActivity with a "first" extra and a fade
                // transition. Other runs go straight to MainActivity.
                if (isfirst) {
                    Intent intent = new Intent();
                    intent.putExtra("first", true);
                    intent.setClass(getApplicationContext(), GuideTipsActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    finish();
                } else {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            isfirst = getIntent().getBooleanExtra("isfirst", false);
        }
        // When not a first run and SharedPreferencesConfig.isShowGuide reports true, the screen is
        // skipped entirely. The early return avoids inflating a layout for an activity that is
        // already finishing.
        if (!isfirst) {
            if (SharedPreferencesConfig.isShowGuide(this)) {//不是第一次进入，直接跳转到主页
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
                return;
            }
        }
        // Below API 23 permissions are granted at install time, so only API 23 and up shows this
        // screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = getApplicationContext();
            // Loaded before any callback can run, because the grant callbacks and onResume fade
            // check marks in with it.
            abc_fade_in = AnimationUtils.loadAnimation(context, R.anim.abc_fade_in);
            setContentView(R.layout.activity_permisson);//6.0的权限
            // 如果手机是6.0以后的，每个权限都需要手动去赋予
            checkPermission();
            // When everything is already granted, the screen is skipped.
            if (btone && bttwo && btthree) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
                return;
            } else {
                // In this branch at least one flag is false, so ifAllOk leaves the views
                // untouched. That is why it can run before initView assigns them.
                ifAllOk();//判断这三步是否都OK了
                initView();
            }
        } else {
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!btone || !bttwo || !btthree) {
            getApplicationContext();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again after returning from notification settings. This makes
        // it the point where step three completes, since no callback reports that grant.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            if (Utils.notificationListenerEnable(this)) {
                iv_gou3.setVisibility(View.VISIBLE);
                bt3.setVisibility(View.INVISIBLE);
                btthree = true;
                ifAllOk();
            }
        } else {
            iv_gou3.setVisibility(View.VISIBLE);
            iv_gou3.startAnimation(abc_fade_in);
            bt3.setVisibility(View.INVISIBLE);
            btthree = true;
            ifAllOk();
        }
    }
}
