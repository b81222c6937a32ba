/*
 * Shows the start screen with a pulsing DiffuseView and, after the first layout pass, loads the
 * country-code list on a background thread. When no country name is stored yet, getCode matches
 * the device's country against that list, and a match is written into the "sharekey" preferences.
 * onCreate must create the preferences editor before initConfig runs, because the async result
 * writes through that shared editor field. Tapping the start area opens PermissionActivity on API
 * 23 and up, or GuideTipsActivity below that, and finishes this screen. A broadcast receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.prilavio.acr.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.javabean.EZCountryCode;
import com.prilavio.acr.utis.DiffuseView;
import com.prilavio.acr.utis.EZSingletonHelper;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class StartActivityTest extends NormalBaseActivity {

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    DiffuseView mDiffuseView;
    private HomeWatcherReceiver mHomeWatcherReceiver;
    /**
     * Raw list of EZCountryCode entries. GetCountryCodeAsyncTask.onPostExecute fills it and
     * getCode scans it; it stays null until that task finishes.
     */
    private List allCountryCode;
    int flag;
    /**
     * Entry that getCode matched. It stays null when no entry matches, and then nothing is saved.
     */
    private EZCountryCode currentCode;
    private TextView tv1;
    private TextView tv4;
    private TextView fl_btn;
    private FrameLayout start_start;

    /**
     * Static nested task that holds the activity only through a WeakReference, so a pending load
     * does not keep a destroyed activity alive. Both callbacks skip all work once the reference
     * has been cleared.
     */
    static class GetCountryCodeAsyncTask extends AsyncTask<Void, Void, List> {

        private WeakReference<Context> weakReference;

        GetCountryCodeAsyncTask(Context context) {
            super();
            weakReference = new WeakReference<>(context);
        }

        @Override
        protected List doInBackground(Void... voids) {
            // The reference may already be cleared, and the list then stays empty.
            StartActivityTest startActivityTest = (StartActivityTest) weakReference.get();
            List list = new ArrayList();
            if (startActivityTest != null) {
                // A failing load is printed and swallowed, so onPostExecute gets the empty list
                // instead of an exception.
                try {
                    list = EZSingletonHelper.getCountryCode(startActivityTest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List s) {
            super.onPostExecute(s);
            final StartActivityTest startActivityTest = (StartActivityTest) weakReference.get();
            if (startActivityTest != null) {
                // Must be stored before getCode is called below, because getCode iterates this
                // field.
                startActivityTest.allCountryCode = s;
                if (LogE.isLog) {
                    LogE.e("country", "allCountryCode:" + startActivityTest.allCountryCode.size());
                }
                String countryName = EZSingletonHelper
                        .getCurrentCode(startActivityTest.getApplicationContext()).getCountry_name();
                if (LogE.isLog) {
                    LogE.e("country", "default_country_name:" + countryName);
                }
                {
                    // Country detection runs only when no country name is stored yet, so an
                    // existing choice is kept.
                    if (countryName == null || "".equals(countryName)) {
                        // getCode returns 1 and sets currentCode on a match. It returns 2 when
                        // nothing matches or an error occurs, and 0 when no country source is
                        // available.
                        int flag = startActivityTest.getCode();
                        if (LogE.isLog) {
                            LogE.e("country", "flag:" + flag);
                        }
                        switch (flag) {
                            case 0:
                            case 1:
                                startActivityTest.getApplicationContext();
                                break;
                            case 2:
                                startActivityTest.getApplicationContext();
                                break;
                        }
                        if (LogE.isLog) {
                            LogE.e("country", "currentCode:" + startActivityTest.currentCode);
                        }
                        // Only a successful match (result 1) sets currentCode, so results 0 and 2
                        // save nothing.
                        if (startActivityTest.currentCode != null) {
                            startActivityTest.editor.putString("country_code",
                                    startActivityTest.currentCode.getCountry_code());
                            startActivityTest.editor.putString("country_iso",
                                    startActivityTest.currentCode.getIso_code());
                            startActivityTest.editor.putString("country_name",
                                    startActivityTest.currentCode.getCountry_name());
                            // Saving a detected country also clears user_number. apply writes in
                            // the background and does not block the UI thread.
                            startActivityTest.editor.putString("user_number", "");
                            startActivityTest.editor.apply();
                        }
                    }
                }
            }
        }
    }

    /**
     * Posting to the decor view delays the animation and the load until the view has been attached
     * and laid out.
     */
    private void initConfig() {
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (mDiffuseView != null) {
                    mDiffuseView.start();
                }
                // THREAD_POOL_EXECUTOR runs this load in parallel instead of queueing it behind
                // other AsyncTasks on the default serial executor.
                new GetCountryCodeAsyncTask(StartActivityTest.this)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    private void initView() {
        tv1 = (TextView) findViewById(R.id.tv1);
        tv4 = (TextView) findViewById(R.id.tv4);
        fl_btn = (TextView) findViewById(R.id.fl_btn);
        start_start = (FrameLayout) findViewById(R.id.start_start);
        Typeface Regular = TypeUtils.getRegular();
        tv1.setTypeface(Regular);
        tv4.setTypeface(Regular);
        fl_btn.setTypeface(Regular);
        mDiffuseView = (DiffuseView) findViewById(R.id.diffuseView);
        // Lets links inside tv4's text respond to taps.
        tv4.setMovementMethod(LinkMovementMethod.getInstance());
        start_start.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("PrivateResource")
            @Override
            public void onClick(View view) {
                // API 23 is where runtime permissions begin. The two targets also use different
                // extra keys, "isfirst" and "first".
                if (Build.VERSION.SDK_INT >= 23) {
                    Intent intent = new Intent();
                    intent.putExtra("isfirst", true);
                    intent.setClass(StartActivityTest.this, PermissionActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    {
                        // Finishing removes the start screen from the back stack, so Back from the
                        // next screen does not return here.
                        finish();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("first", true);
                    intent.setClass(StartActivityTest.this, GuideTipsActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    {
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS and checks whether the reason extra equals
     * "homekey".
     */
    public class HomeWatcherReceiver extends BroadcastReceiver {
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY =
                "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                }
            }
        }
    }

    /**
     * Must be paired with unregisterReceiver in onDestroy. The instance is kept in
     * mHomeWatcherReceiver so that the same object is unregistered.
     */
    private void registerReceiver() {
        mHomeWatcherReceiver = new HomeWatcherReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mHomeWatcherReceiver, intentFilter);
    }

    /**
     * Tries three country sources in order: the ISO code from EZSingletonHelper, then the default
     * Locale's country, then the network country. Only the first non-empty source is compared, and
     * a later source is never tried after an earlier one fails to match. Each entry's iso code is
     * cut at the first "/", so "AB/ABC" compares as "AB".
     */
    public int getCode() {
        int flag = 0;
        EZCountryCode ezCountryCode;
        try {
            String countryISO = EZSingletonHelper.getCountryISO(MyApplication.getInstance());
            if (LogE.isLog) {
                LogE.e("country", "countryISO=" + countryISO);
            }
            if (countryISO != null && !"".equals(countryISO)) {
                String tempISO;
                for (Iterator iterator = this.allCountryCode.iterator(); iterator.hasNext(); ) {
                    ezCountryCode = (EZCountryCode) iterator.next();
                    tempISO = ezCountryCode.getIso_code().split("/")[0];
                    if (countryISO.equals(tempISO)) {
                        if (LogE.isLog) {
                            LogE.e("country", "countryISO:" + countryISO + "    tempISO:" + tempISO);
                        }
                        currentCode = ezCountryCode;
                        return 1;
                    }
                }
                // A non-empty ISO that matches no entry ends the search here with 2, and the
                // locale is not consulted.
                return 2;
            }
            Locale locale = Locale.getDefault();
            if (LogE.isLog) {
                LogE.e("country", "locale1=" + locale.toString());
            }
            String country = locale.getCountry();
            if (LogE.isLog) {
                LogE.e("country", "country=" + country);
            }
            if (country == null || "".equals(country)) {
                String networkCountry = Utils.getNetworkCountry(this.getApplicationContext());
                if (networkCountry == null || "".equals(networkCountry)) {
                    // The locale country and the network country are both empty, so this returns 0
                    // and leaves currentCode untouched.
                    return flag;
                }
                for (Iterator iterator = this.allCountryCode.iterator(); iterator.hasNext(); ) {
                    ezCountryCode = (EZCountryCode) iterator.next();
                    String tempISO = ezCountryCode.getIso_code().split("/")[0];
                    if (networkCountry.equals(tempISO)) {
                        if (LogE.isLog) {
                            LogE.e("country", "countryISO:" + country + "    tempISO:" + tempISO);
                        }
                        currentCode = ezCountryCode;
                        return 1;
                    }
                }
                flag = 2;
                return flag;
            }
            for (Iterator iterator = this.allCountryCode.iterator(); iterator.hasNext(); ) {
                ezCountryCode = (EZCountryCode) iterator.next();
                String tempISO = ezCountryCode.getIso_code().split("/")[0];
                if (country.equals(tempISO)) {
                    if (LogE.isLog) {
                        LogE.e("country", "countryISO:" + country + "    tempISO:" + tempISO);
                    }
                    currentCode = ezCountryCode;
                    return 1;
                }
            }
            return 2;
        } catch (Exception e) {
            if (LogE.isLog) {
                LogE.e("country", "erroe:" + e.getMessage());
            }
            e.printStackTrace();
            return 2;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.start_layout);
        initView();
        // A stored non-empty channel is passed to Utils.SetChannel each time this screen is
        // created.
        if (!"".equals(SharedPreferencesConfig.GetChannel(MyApplication.getInstance()))) {
            Utils.SetChannel(MyApplication.getInstance(), SharedPreferencesConfig.GetChannel(MyApplication.getInstance()));
        }
        registerReceiver();
        // The editor is created before initConfig, so it already exists when the posted task's
        // onPostExecute writes through it.
        sharedPreferences = StartActivityTest.this.getSharedPreferences("sharekey", Activity.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        initConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate never reached registerReceiver.
        if (mHomeWatcherReceiver != null) {
            unregisterReceiver(mHomeWatcherReceiver);
        }
        if (mDiffuseView != null) {
            // Stops the animation started in initConfig.
            mDiffuseView.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
