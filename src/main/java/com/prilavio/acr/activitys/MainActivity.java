/*
 * Hosts the main recordings screen: a four-page pager of RecordingFragment lists (all, incoming,
 * outgoing, favourites), a navigation drawer with a recording on/off switch, and a multi-select
 * bar that toggles favourites on picked recordings or deletes them. Fragments share state with it
 * through public fields. recordCalls holds the current list, selectedRecordCalls the picked items,
 * and isLongSelect together with showLongSelectLayout and showLongBarLayout swaps the title bar
 * for the selection bar and back. Selection, favouriting and deletion run in AsyncTasks that
 * change these lists off the main thread and then refresh the adapter or send
 * RECORDING_UPDATE_BROADCAST. onCreate must set the content view before any setup method runs; it
 * also starts a six-hourly unread check, a background service and an HTTP update ping whose JSON
 * reply reaches main-thread Handlers that show an update dialog.
 */
package com.prilavio.acr.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavio.acr.R;
import com.prilavio.acr.adapter.MyRecordingRecyclerViewAdapter;
import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.fragment.RecordingFragment;
import com.prilavio.acr.javabean.RecordCall;
import com.prilavio.acr.model.GameInfosVersionModel;
import com.prilavio.acr.receivers.LocalBroadcastActions;
import com.prilavio.acr.services.CleanupService;
import com.prilavio.acr.services.DaemonService;
import com.prilavio.acr.services.MyService;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.AudioSourceConfiguration;
import com.prilavio.acr.utis.DialogUitl;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.MyBounceInterpolator;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.UmengUtils;
import com.prilavio.acr.utis.Utils;
import com.prilavio.acr.view.CustomViewPager;
import com.prilavio.acr.view.ExpandLayout;
import com.prilavio.acr.view.LTabIndicator;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Implements OnClickListener so the title bar buttons registered in initView and the selection bar
 * buttons registered in initSelect all go through the single onClick switch near the end of the
 * class.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The what code that AutoUpdateThread posts and VersionHanlder tests; that handler ignores any
     * message with a different what value.
     */
    public static final int UPDATE_TAG = 0x234;

    //update ping address
    public static String UPDATE_URL = "http://update.example/gonglue_xilie/ping.php";

    //侧滑
    private DrawerLayout drawerLayout;
    /**
     * Regular font from TypeUtils, loaded in initView; initSelect reads this field, so initView
     * must run before initSelect or the count label gets a null typeface.
     */
    private Typeface typeface;
    /**
     * Adapter of the list being shown. It is never assigned in this class, yet every selection
     * task calls notifyDataSetChanged on it in onPostExecute, so it must be set before any
     * selection button is used.
     */
    public MyRecordingRecyclerViewAdapter adapter;

    /**
     * True while the selection bar is showing. onBackPressed then leaves selection mode instead of
     * going to the home screen, and showLongBarLayout resets it to false.
     */
    public boolean isLongSelect = false;
    /**
     * Records of the list currently shown. It is never assigned in this class, so it stays null
     * until set from outside; the select-all, clear and delete tasks do nothing while it is null
     * or empty.
     */
    public ArrayList<RecordCall> recordCalls;
    /**
     * Items picked in selection mode. Select-all fills it with the same RecordCall objects held in
     * recordCalls, and each object's own select flag is kept in step with membership here.
     */
    public ArrayList<RecordCall> selectedRecordCalls = new ArrayList<RecordCall>();

    //TIME 间隔6个小时提醒
    private PostHandler handler = new PostHandler(MainActivity.this);

    //update
    private String newVersionUrl = "";
    /**
     * Created while the activity is being constructed on the main thread, so the Handler's
     * implicit no-argument constructor binds it to the main looper and handleMessage may show
     * dialogs.
     */
    private VersionHanlder mVersionHandler = new VersionHanlder(MainActivity.this);
    /**
     * Made visible when the drawer's update item starts a manual check. UpdateHandler hides it
     * again when a result message arrives.
     */
    private ProgressBar mProgressView;
    /**
     * Last update model delivered to VersionHanlder; its update path is copied into newVersionUrl,
     * which UpdateRunnable opens as a fallback.
     */
    GameInfosVersionModel info;
    /**
     * Both status and in_control are written from the update worker threads with values from the
     * ping reply. An update is offered only when status is 1 and in_control is 0.
     */
    public int status;
    public int in_control;

    /**
     * Starts true on every new instance and is cleared by the notification-listener check in
     * onCreate the first time its conditions hold.
     */
    boolean isMain = true;
    /**
     * Read from the open extra in onCreate. When true, initView opens the drawer, which is why
     * setupDrawer must run before initView.
     */
    boolean isOpenSlide = false;

    //unreadnumber
    private int TIME = 6 * 60 * 60 * 1000;
    /**
     * Minimum unread count for the reminder: with 5, four unread recordings produce no
     * notification and five do.
     */
    private int UNREADCOUNT = 5;

    boolean doubleBackToExitPressedOnce = false;

    /**
     * Cached grant results for contacts and storage, set by checkPermissions and updated in
     * onRequestPermissionsResult. permissionWriteExternal is passed to SettingsActivity as the
     * write_external extra at the moment the settings item is tapped.
     */
    boolean permissionReadContacts = false;
    boolean permissionWriteExternal = false;

    /**
     * Label and switch in the drawer header. Every path shown here that changes the recording
     * setting also updates this label to Enabled or Disabled.
     */
    private TextView tv_switch;
    private SwitchCompat swith;

    /**
     * Schedules the first unread check one TIME interval away, which is 6 * 60 * 60 * 1000 =
     * 21,600,000 ms, so nothing is checked at launch. TimeCheckRunnable keeps the cycle going
     * after that, and onCreate calls this once per activity instance.
     */
    private void timecheck() {
        if (LogE.isLog) {
            LogE.e("testpush", "进入主页了");
        }
        handler.postDelayed(new TimeCheckRunnable(this), TIME);
    }

    /**
     * Holds the activity only weakly, so a pending six-hour post does not keep it reachable. Once
     * the activity has been collected, run finds null, stops rescheduling and the chain ends.
     */
    private static class TimeCheckRunnable implements Runnable {

        WeakReference<MainActivity> mActivity;

        TimeCheckRunnable(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void run() {
            if (mActivity != null) {
                MainActivity activity = mActivity.get();

                if (activity != null) {
                    try {
                        // Reschedules itself before starting the check, so an exception while
                        // starting CheckThread is caught and logged below without breaking the
                        // six-hour cycle.
                        activity.handler.postDelayed(this, activity.TIME);
                        // The handler runs this runnable on the main looper, so the database query
                        // is moved to a new thread.
                        new CheckThread(activity).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (LogE.isLog) {
                            LogE.e("testpush", "出错了：" + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the unread count off the main thread and raises the reminder at most once for as long
     * as the new-record flag stays set.
     */
    private static class CheckThread extends Thread {

        WeakReference<MainActivity> mActivity;

        CheckThread(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void run() {
            super.run();
            if (mActivity != null) {
                MainActivity activity = mActivity.get();

                if (activity != null) {
                    int unread = RecordCallDb.get().getRecordAllUnRead();
                    if (LogE.isLog) {
                        LogE.e("testpush", "未读数据：" + unread + "-->notificaiton:" +
                            SharedPreferencesConfig.getNewRec(MyApplication.getInstance()));
                    }
                    // The flag works as a latch. With it false, an unread count of 4 does nothing
                    // and a later count of 6 notifies and sets the flag to true; while it stays
                    // true, a later count of 9 is only logged.
                    if (!SharedPreferencesConfig.getNewRec(MyApplication.getInstance())) {
                        if (unread >= activity.UNREADCOUNT) {
                            // displayUnreadNotification is called from this worker thread, not
                            // from the main thread.
                            activity.displayUnreadNotification(unread);
                            SharedPreferencesConfig.setNewRec(MyApplication.getInstance(), true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Views of the selection bar, looked up in initSelect; onClick dispatches on their ids.
     */
    private TextView mSelectCount;
    private ImageView mSelectClose;
    private ImageView mSelectAll;
    private ImageView mSelectFavor;
    private ImageView mSelectDelete;
    /**
     * mSelectLl is the selection bar and mMainBarLl the normal title bar. Each transition fades
     * one in and the other out, then sets visibility when the animation stops.
     */
    private LinearLayout mSelectLl;
    private LinearLayout mMainBarLl;

    /**
     * Sort type of the list that started selection, set by showLongSelectLayout.
     * BatchCollectionAsyncTask removes favourites when it is FAVOR and adds them for any other
     * value, including null.
     */
    private RecordingFragment.SORT_TYPE type;

    /**
     * Uses the typeface set in initView, so onCreate calls this after initView; the four buttons
     * share the activity's onClick.
     */
    private void initSelect() {
        mSelectLl = findViewById(R.id.select_ll);

        mSelectClose = findViewById(R.id.select_close);
        mSelectCount = findViewById(R.id.select_count);
        mSelectAll = findViewById(R.id.select_all);
        mSelectFavor = findViewById(R.id.select_favor);
        mSelectDelete = findViewById(R.id.select_delete);

        mSelectCount.setTypeface(this.typeface);

        mSelectClose.setOnClickListener(this);
        mSelectAll.setOnClickListener(this);
        mSelectFavor.setOnClickListener(this);
        mSelectDelete.setOnClickListener(this);
    }

    /**
     * Leaves selection mode. It fades the selection bar from 1 to 0 and the title bar from 0 to 1
     * over 300 ms, switching visibility only when the animation stops. Meanwhile the tab strip is
     * expanded again, isLongSelect is cleared and the selection is cleared in the background at
     * once, before the fade has finished.
     */
    public void showLongBarLayout() {
        ViewAnimator.animate(mSelectLl)
            .alpha(1.0F, 0.0F)
            .andAnimate(mMainBarLl)
            .alpha(0.0F, 1.0F)
            .decelerate()
            .duration(300L)
            .onStop(new AnimationListener.Stop() {
                @Override
                public void onStop() {
                    mSelectLl.setVisibility(View.GONE);
                    mMainBarLl.setVisibility(View.VISIBLE);
                }
            })
            .start();
        showTabLayout();
        isLongSelect = false;
        clearSelectData();
    }

    /**
     * Shows picked over total, so 3 selected out of 10 records gives 3/10. With a null or empty
     * record list the old text is left untouched.
     */
    public void selectCount() {
        if (recordCalls != null && recordCalls.size() > 0 && selectedRecordCalls != null) {
            mSelectCount.setText(selectedRecordCalls.size() + "/" + recordCalls.size());
        }
    }

    /**
     * Toggles between all and none on the shared thread pool; the outcome depends only on list
     * sizes, not on which items are picked.
     */
    private void selectsAll() {
        new SelectsAllAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static class SelectsAllAsyncTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<Context> weakReference;

        SelectsAllAsyncTask(Context context) {
            weakReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            MainActivity activity = (MainActivity) weakReference.get();

            if (activity != null) {
                ArrayList<RecordCall> recordCalls = activity.recordCalls;
                ArrayList<RecordCall> selectedRecordCalls = activity.selectedRecordCalls;

                if (recordCalls != null && recordCalls.size() > 0) {
                    if (selectedRecordCalls != null) {
                        // Size decides the direction. With 5 of 5 selected, every flag is cleared
                        // and the list emptied, giving 0/5. With 3 of 5, the list is cleared first
                        // and then all 5 are added, so no item appears twice and the count reads
                        // 5/5 after onPostExecute.
                        if (selectedRecordCalls.size() >= recordCalls.size()) {
                            for (RecordCall recordCall : recordCalls) {
                                recordCall.setSelect(false);
                            }
                            selectedRecordCalls.clear();
                        } else {
                            selectedRecordCalls.clear();
                            for (RecordCall recordCall : recordCalls) {
                                recordCall.setSelect(true);
                                selectedRecordCalls.add(recordCall);
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            MainActivity activity = (MainActivity) weakReference.get();

            if (activity != null) {
                // The UI refresh happens here on the main thread, after the lists were changed in
                // the background.
                activity.adapter.notifyDataSetChanged();
                activity.selectCount();
            }
        }
    }

    /**
     * Clears every select flag and the picked list in the background, then refreshes the adapter.
     */
    private void clearSelectData() {
        new ClearSelectAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static class ClearSelectAsyncTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<Context> weakReference;

        ClearSelectAsyncTask(Context context) {
            weakReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            MainActivity activity = (MainActivity) weakReference.get();

            if (activity != null) {
                ArrayList<RecordCall> recordCalls = activity.recordCalls;
                ArrayList<RecordCall> selectedRecordCalls = activity.selectedRecordCalls;

                if (recordCalls != null && recordCalls.size() > 0) {
                    if (selectedRecordCalls != null && selectedRecordCalls.size() > 0) {
                        // n is fixed when the loop starts, and the bound check inside skips
                        // indexes that no longer exist if recordCalls shrinks while the loop is
                        // running.
                        for (int i = 0, n = recordCalls.size(); i < n; i++) {
                            if (i >= recordCalls.size()) {
                                continue;
                            }

                            RecordCall recordCall = recordCalls.get(i);
                            if (recordCall != null) {
                                recordCall.setSelect(false);
                            }
                        }
                        // The reset happens only when something was picked; with an empty
                        // selectedRecordCalls the per-item flags are left as they are.
                        selectedRecordCalls.clear();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            MainActivity activity = (MainActivity) weakReference.get();

            if (activity != null) {
                // Only the adapter is refreshed; the count label belongs to the selection bar that
                // showLongBarLayout is hiding.
                activity.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds the picked recordings to favourites, or removes them on the favourites tab, then
     * returns to the normal bar.
     */
    public void batchCollection() {
        new BatchCollectionAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    static class BatchCollectionAsyncTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<Context> weakReference;

        BatchCollectionAsyncTask(Context context) {
            weakReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            MainActivity activity = (MainActivity) weakReference.get();

            if (activity != null) {

                ArrayList<RecordCall> selectedRecordCalls = activity.selectedRecordCalls;
                if (selectedRecordCalls != null && selectedRecordCalls.size() > 0) {
                    // Iterates a copy, so the loop is unaffected if selectedRecordCalls changes on
                    // another thread. Only items whose own select flag is still true are touched.
                    for (RecordCall recordCall : new ArrayList<>(selectedRecordCalls)) {
                        if (recordCall.isSelect()) {
                            // On the favourites tab the action removes favourites and everywhere
                            // else it adds them; the file path is the key passed to RecordCallDb.
                            if (activity.type != null && activity.type
                                == RecordingFragment.SORT_TYPE.FAVOR) {
                                RecordCallDb.get().removeFavor(recordCall.getFilepath());
                            } else {
                                RecordCallDb.get().addFavor(recordCall.getFilepath());
                            }
                        }
                    }
                    // A single broadcast after the whole batch tells listeners to reload. It is
                    // sent only when something was selected.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(
                        new Intent(LocalBroadcastActions.RECORDING_UPDATE_BROADCAST));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            MainActivity activity = (MainActivity) weakReference.get();

            if (activity != null) {
                // Returning to the normal bar also clears the selection through
                // ClearSelectAsyncTask.
                activity.showLongBarLayout();
            }
        }
    }

    /**
     * Deletion starts only from the positive button, on the shared thread pool; cancel just
     * dismisses the dialog.
     */
    public void showDeleteDialg() {
        new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.Delete)
            .setMessage(R.string.Are_you_sure_you_want_to_delete)
            .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new DeleteAsyncTask(MainActivity.this).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
                }
            })
            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
    }

    /**
     * Removes the selected recordings from the database and from storage, then broadcasts an
     * update and leaves selection mode.
     */
    static class DeleteAsyncTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<Context> weakReference;

        DeleteAsyncTask(Context context) {
            weakReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            MainActivity activity = (MainActivity) weakReference.get();

            if (activity != null) {
                ArrayList<RecordCall> recordCalls = activity.recordCalls;

                if (recordCalls != null && recordCalls.size() > 0) {
                    // Works from each record's own select flag over a copy of recordCalls, not
                    // from selectedRecordCalls, so the flags decide what is deleted. Each match
                    // loses its database row first and then its file, both keyed by the same path.
                    for (RecordCall recordCall : new ArrayList<>(recordCalls)) {
                        if (recordCall.isSelect()) {
                            RecordCallDb.get().deleteDataFromPath(recordCall.getFilepath());
                            new File(recordCall.getFilepath()).delete();
                        }
                    }
                    // Sent only when the record list was non-empty, after all deletions.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(
                        new Intent(LocalBroadcastActions.RECORDING_UPDATE_BROADCAST));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            MainActivity activity = (MainActivity) weakReference.get();

            if (activity != null) {
                // The toast and the return to the normal bar run on the main thread once the
                // background work ends, provided the activity still exists.
                Toast.makeText(activity, activity.getString(R.string.delete_success),
                    Toast.LENGTH_SHORT).show();
                activity.showLongBarLayout();
            }
        }
    }

    /**
     * Must run after setContentView and setupDrawer, because it looks up the header views, the tab
     * expand layout and the navigation view, and may open drawerLayout. It also sets typeface,
     * which initSelect reads later.
     */
    private void initView() {
        this.typeface = TypeUtils.getRegular();

        mTabEl = findViewById(R.id.tab_el);
        mTabEl.initExpand(true);

        mMainBarLl = findViewById(R.id.main_bar_ll);

        TextView mTvTitle = (TextView) findViewById(R.id.main_title);
        mTvTitle.setTypeface(this.typeface, Typeface.BOLD);

        ImageView mIvMenu = (ImageView) findViewById(R.id.main_menu);
        mIvMenu.setOnClickListener(this);

        ImageView mIvRec = (ImageView) findViewById(R.id.main_rec);
        mIvRec.setOnClickListener(this);

        mNewImg = (ImageView) findViewById(R.id.iv_new);
        // The new badge follows AppPreferences.getShowNew at creation time only.
        if (AppPreferences.getShowNew()) {
            mNewImg.setVisibility(View.VISIBLE);
        } else {
            mNewImg.setVisibility(View.GONE);
        }


        mProgressView = (ProgressBar) findViewById(R.id.progress_search);

        navigation = findViewById(R.id.navigation_view);
        LinearLayout headerView = (LinearLayout) navigation.getHeaderView(0);

        swith = headerView.findViewById(R.id.switch_enable);
        tv_switch = headerView.findViewById(R.id.tv_switch);
        tv_switch.setTypeface(typeface);

        // When recording is off at startup, the label reads Disabled and the enable prompt opens
        // at once. setChecked runs before the listener is attached, so this initial state fires no
        // callback.
        boolean isEnable = AppPreferences.isRecordingEnabled(this);
        if (isEnable) {
            tv_switch.setText(getString(R.string.Enabled));
        } else {
            tv_switch.setText(getString(R.string.Disabled));
            openRecorderPermissionDialog(this);
        }
        swith.setChecked(isEnable);

        // Switching on applies at once, while switching off asks first. If the user flips it off
        // and then cancels, the preference is still true, so onDismiss sets the switch back to
        // checked and re-enters this listener's checked branch, which writes enabled again. If the
        // user confirms, the preference is false and setChecked(false) matches the switch, so no
        // callback fires.
        swith.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_switch.setText(getString(R.string.Enabled));
                    AppPreferences.setRecordingEnabled(true);
                    // In both directions the service notification is refreshed only when
                    // notifications are enabled in preferences.
                    if (AppPreferences.isNotificationEnabled()) {
                        MyService.setNotification(getApplicationContext());
                    }
                } else {
                    new android.support.v7.app.AlertDialog.Builder(MainActivity.this).setMessage(
                        R.string.Recording_function_will_be_disabled_are_you_sure_to_continue)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppPreferences.setRecordingEnabled(false);
                                tv_switch.setText(getString(R.string.Disabled));
                                if (AppPreferences.isNotificationEnabled()) {
                                    MyService.setNotification(getApplicationContext());
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            // Runs after either button or a back press, so it is the one place
                            // that brings label and switch back in line with the stored setting.
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                boolean isEnable = AppPreferences.isRecordingEnabled(
                                    MainActivity.this);
                                if (isEnable) {
                                    tv_switch.setText(getString(R.string.Enabled));
                                } else {
                                    tv_switch.setText(getString(R.string.Disabled));
                                }
                                swith.setChecked(isEnable);
                            }
                        }).show();
                }
            }
        });


        // isOpenSlide comes from the open extra read in onCreate.
        if (isOpenSlide) {
            drawerLayout.openDrawer(Gravity.START);
        }
        navigation.setNavigationItemSelectedListener(
            new NavigationView.OnNavigationItemSelectedListener() {
                @SuppressLint("PrivateResource")
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.nav_share:
                            try {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_SUBJECT, "Get Call Recorder");
                                intent.putExtra(Intent.EXTRA_TEXT, "I like Automatic Call Recorder, auto record any incoming & outgoing calls. Hope you can join me!" +
                                        "https://play.google.com/store/apps/details?id=com.allinone.callerid");
                                // Any exception while starting the chooser is caught and printed;
                                // the drawer closes either way.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(Intent.createChooser(intent, "Choose type"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            drawerLayout.closeDrawers();
                            break;
                        case R.id.nav_rate:
                            Utils.showMarket(getApplicationContext(), getPackageName());
                            drawerLayout.closeDrawers();
                            break;
                        case R.id.nav_faq:
                            getApplicationContext();
                            String FAQCLICK = UmengUtils.FAQCLICK;

                            Intent faq = new Intent(MainActivity.this, FAQActivity.class);
                            startActivity(faq);
                            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                            // The drawer closes 500 ms later through the main-thread handler,
                            // after the new screen has been started with the fade transition;
                            // About and Settings do the same.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    drawerLayout.closeDrawers();
                                }
                            }, 500);
                            break;
                        case R.id.nav_about:
                            Intent about = new Intent(MainActivity.this, AboutActivity.class);
                            startActivity(about);
                            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    drawerLayout.closeDrawers();
                                }
                            }, 500);
                            break;
                        case R.id.nav_setting:
                            Intent setting = new Intent(MainActivity.this, SettingsActivity.class);
                            // Passes the storage grant known at this moment. A grant that arrives
                            // later updates the field but not a SettingsActivity that has already
                            // started.
                            setting.putExtra("write_external", permissionWriteExternal);
                            startActivity(setting);
                            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    drawerLayout.closeDrawers();
                                }
                            }, 500);
                            break;
                        case R.id.nav_localrec:
                            MyApplication.getInstance();
                            String SLIDE_REC_CLICK = UmengUtils.SLIDE_REC_CLICK;
                            if (LogE.isLog) {
                                LogE.e("testumeng", "侧滑本地录音功能点击数");
                            }
                            startActivity(new Intent(MainActivity.this, RecordPenActivity.class));
                            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                            // Like the main_rec button, this replaces the screen: the activity
                            // finishes after starting RecordPenActivity.
                            finish();
                            break;
                        case R.id.nav_feedback:
                            try {
                                // Tries a mailto SENDTO intent first. If starting it throws, for
                                // example when no app handles it, it falls back to a SEND chooser
                                // with the rfc822 type; a second failure is only printed.
                                Intent browse = new Intent(Intent.ACTION_SENDTO);
                                browse.setData(Uri.parse("mailto:feedback@mail.example"));
                                browse.putExtra(Intent.EXTRA_SUBJECT, "Caller Recorder-Feedback");
                                browse.putExtra(Intent.EXTRA_TEXT, Utils.getUserContent());

                                startActivity(browse);
                            } catch (Exception e) {
                                try {
                                    String[] TO = {"feedback@mail.example"};
                                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                    emailIntent.setType("message/rfc822");
                                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, Utils.getUserContent());
                                    startActivity(Intent.createChooser(emailIntent, "E-mail"));
                                } catch (Exception x) {
                                    x.printStackTrace();
                                }
                            }
                            drawerLayout.closeDrawers();
                            break;
                        case R.id.nav_cloud_backup:
                            // Closes the drawer first and starts the cloud screen 200 ms later
                            // through the main-thread handler.
                            drawerLayout.closeDrawers();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MyApplication.getInstance();
                                    String EVENT_CLOUD_BACKUP = UmengUtils.nav_cloud_backup;

                                    Intent cloud = new Intent(MainActivity.this,
                                        CloudSettingActivity.class);

                                    startActivity(cloud);
                                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                                }
                            }, 200);
                            break;
                        case R.id.nav_update:
                            drawerLayout.closeDrawers();
                            // The progress view stays visible until UpdateHandler receives a
                            // result message from HandUpdateThread.
                            mProgressView.setVisibility(View.VISIBLE);
                            neitui_update();
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
    }

    /**
     * Builds a custom dialog that offers to turn recording back on. The window size is set after
     * show(), so it overrides the size applied when the dialog appeared: 328 dp converted to
     * pixels by Utils.dip2px, with the height wrapping the content.
     */
    public void openRecorderPermissionDialog(final Context context) {
        LayoutInflater factory = LayoutInflater.from(context);

        final View view = factory.inflate(R.layout.dialog_tip, null);
        TextView tip_title = (TextView) view.findViewById(R.id.dialog_tip_title);
        TextView tip_msg = (TextView) view.findViewById(R.id.dialog_tip_masage);

        FrameLayout mClick = (FrameLayout) view.findViewById(R.id.dialog_tip_click);
        TextView mClickText = (TextView) view.findViewById(R.id.dialog_tip_click_text);
        ImageView mClose = (ImageView) view.findViewById(R.id.dialog_tip_close);

        Typeface mTypeface = TypeUtils.getRegular();
        tip_title.setTypeface(mTypeface, Typeface.BOLD);
        tip_msg.setTypeface(mTypeface);
        mClickText.setTypeface(mTypeface);

        tip_title.setText(context.getString(R.string.Enable_recording));
        tip_msg.setText(context.getString(
            R.string.Recording_function_has_been_disabled_We_recommend_that_you_enable_it_immediately));

        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(context)
            .setView(view)
            .show();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(Utils.dip2px(context, 328), WindowManager.LayoutParams.WRAP_CONTENT);
        }

        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        mClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the switch was off, setChecked(true) also fires the listener attached in
                // initView, whose checked branch repeats these enable steps. tv_switch and swith
                // must already be found, and initView does that before it calls this method.
                AppPreferences.setRecordingEnabled(true);
                tv_switch.setText(context.getString(R.string.Enabled));
                swith.setChecked(true);
                if (AppPreferences.isNotificationEnabled()) {
                    MyService.setNotification(getApplicationContext());
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Records the current grants, then requests each missing one under its own request code, 1 for
     * contacts and 2 for storage, which onRequestPermissionsResult matches. When the system says a
     * rationale is due, an explanation dialog comes first and the request is made from its OK
     * button; dismissing that cancelable dialog makes no request.
     */
    public void checkPermissions() {
        permissionReadContacts = (ActivityCompat.checkSelfPermission(this,
            Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);

        permissionWriteExternal =
            ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        //region permission READ_CONTACTS
        if (!permissionReadContacts) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS)) {
                    new AlertDialog.Builder(this).setCancelable(true)
                        .setMessage(R.string.str_access_permissions)
                        .setPositiveButton(R.string.dialog_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //Prompt the user once explanation has been shown
                                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                                        Manifest.permission.READ_CONTACTS
                                    }, 1);
                                }
                            })
                        .show();
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                        Manifest.permission.READ_CONTACTS
                    }, 1);
                }
            }
        }
        if (!permissionWriteExternal) {
            if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new AlertDialog.Builder(this).setCancelable(true)
                        .setMessage(R.string.str_write_external_permission)
                        .setPositiveButton(R.string.dialog_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    //Prompt the user once explanation has been shown
                                    ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        }, 2);
                                }
                            })
                        .show();
                } else {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 2);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Each request asks for a single permission, so index 0 holds its result; codes other than
        // 1 and 2 are ignored.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    permissionReadContacts =
                        grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                return;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    permissionWriteExternal =
                        grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Only onCreate reads the open extra; an intent delivered later through onNewIntent does
        // not reopen the drawer.
        if (getIntent() != null) {
            isOpenSlide = getIntent().getBooleanExtra("open", false);
        }

        int closeDay = SharedPreferencesConfig.getCloseDay(getApplicationContext());
        final Calendar calendarnow = Calendar.getInstance();
        // Day number in local time: epoch milliseconds plus the zone and daylight offsets,
        // integer-divided by 86,400,000. With closeDay 100 the condition holds from day 102
        // onward, not on day 101, and a closeDay of -1 always satisfies it.
        int daynow = (int) ((calendarnow.getTimeInMillis() + calendarnow.get(Calendar.ZONE_OFFSET) + calendarnow.get(Calendar.DST_OFFSET)) / DateUtils.DAY_IN_MILLIS);
        //notification未开启并且超过两天
        if (!Utils.notificationListenerEnable(MyApplication.getInstance())) {
            if (closeDay == -1 || daynow >= (closeDay + 2)) {
                if (isMain) {
                    MyApplication.getInstance();
                    String MAIN_TIP = UmengUtils.MAIN_TIP;
                    isMain = false;
                }
            }
        }

        // The guide branch ends here: the guide screen starts and this activity finishes without
        // setting content, so none of the setup below runs.
        if (SharedPreferencesConfig.isShowGuide(this)) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, StartActivityTest.class);
            startActivity(intent);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            finish();
        } else {
            //通知判断AndroiodSDK Version
            String oldVersionName = SharedPreferencesConfig.GetOldCurrentVersion(
                MyApplication.getInstance());
            String curVersionName = Utils.getVersionName(MyApplication.getInstance());

            // Applies only when a non-empty stored version differs from the current one, and only
            // on API 21 to 24. Without notification-listener access the user is sent to
            // NotificationActivity and this activity finishes. With access, the current version is
            // stored, so the check is skipped on later launches; while access is missing, the old
            // version stays stored and the redirect happens on every launch.
            if (oldVersionName != null && !"".equals(oldVersionName) && !oldVersionName.equals(
                curVersionName)) {
                if (Build.VERSION.SDK_INT > 20 && Build.VERSION.SDK_INT < 25) {
                    //更新这个版本的
                    if (!Utils.notificationListenerEnable(MainActivity.this)) {
                        MyApplication.getInstance();
                        String OLD_USER_SHOW_NOTIFICATION = UmengUtils.OLD_USER_SHOW_NOTIFICATION;
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, NotificationActivity.class);
                        startActivity(intent);
                        finish();
                        return;
                    } else {
                        SharedPreferencesConfig.SetOldCurrentVersion(MyApplication.getInstance(),
                            Utils.getVersionName(MyApplication.getInstance()));
                    }
                }
            }
            // Every view lookup below depends on this layout being set first.
            setContentView(R.layout.activity_main);

            timecheck();

            //for arabic layout advanced.
            if (Utils.isArabic(getApplicationContext())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
            }

            // The flag is cleared before the tips screen starts, so that screen appears only once.
            // Unlike the guide branch, this activity keeps running underneath it.
            if (SharedPreferencesConfig.isFirstEnter(this)) {
                LogE.e("testumeng", "首次进入主页");
                String FIRSTENTERMAIN = UmengUtils.FIRSTENTERMAIN;

                SharedPreferencesConfig.setFirstEnter(this, false);
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, TipsDialogActivity.class);
                startActivity(intent);
            }

            // Order matters here: the drawer is set up before initView, which may open it;
            // initView runs before initSelect, which needs the typeface; setupTabs creates the
            // pager that hideTabLayout and showTabLayout use.
            checkPermissions();

            setupDrawer();
            initView();
            setupTabs();
            initSelect();

            AudioSourceConfiguration.initConfiguration();
            DialogUitl.openDialogPermissionDialog(this);

            // Posting to the decor view delays the service start until the main looper reaches it,
            // after onCreate has returned.
            getWindow().getDecorView().post(new ServiceRunnable(this));
            // Starts the automatic update ping on its own thread.
            neiTui();
        }
    }

    /**
     * Chooses how to start the service by API level. Above 25 it starts MyService as a foreground
     * service, on 21 to 25 it uses startService for MyService, and on 20 and below it starts
     * DaemonService.
     */
    private static class ServiceRunnable implements Runnable {

        WeakReference<MainActivity> mActivity;

        ServiceRunnable(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void run() {
            if (mActivity != null) {
                MainActivity activity = mActivity.get();

                if (activity != null) {
                    if (Build.VERSION.SDK_INT > 20) {
                        if (Build.VERSION.SDK_INT > 25) {
                            activity.startForegroundService(
                                new Intent(activity, MyService.class));
                        } else {
                            activity.startService(new Intent(activity, MyService.class));
                        }
                    } else {
                        activity.startService(new Intent(activity.getApplicationContext(),
                            DaemonService.class));
                    }
                }
            }
        }
    }


    /**
     * An offscreen limit of 4 covers the three neighbours a four-page pager can have, so every
     * RecordingFragment stays created while the user swipes. The page-change callbacks are empty.
     */
    private void setupTabs() {
        mViewPager = (CustomViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout = (LTabIndicator) findViewById(R.id.tabs);

        // Tab text size and colours are assigned directly as fields before the indicator is bound
        // to the pager.
        tabLayout.tabTextSize = 14;//字体大小
        tabLayout.textUnselectColor = Color.parseColor("#6e7a87");//字体未选中颜色
        tabLayout.textSelectedColor = Color.parseColor("#0084ff");//字体选中颜色
        tabLayout.setIndicatorColor(Color.parseColor("#0084ff"));//下弦的颜色
        tabLayout.setUnderlineColor(ContextCompat.getColor(this,
            R.color.colorTransparent));

        tabLayout.setViewPager(mViewPager);
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    /**
     * Decides from visibility rather than the open state, so a half-open drawer is closed.
     */
    private void toggleDrawer() {
        if (drawerLayout.isDrawerVisible(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private CustomViewPager mViewPager;
    private LTabIndicator tabLayout;

    /**
     * Keeps getIntent current when an existing instance is reused, for example when the single-top
     * intent from the unread notification reaches this activity while it is on top.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * In selection mode, back only leaves selection. Otherwise it starts the home screen instead
     * of calling super, so this activity is left in the background rather than finished; any
     * exception is printed.
     */
    @Override
    public void onBackPressed() {
        try {
            if (isLongSelect) {
                showLongBarLayout();
            } else {
                Intent launcher = new Intent(Intent.ACTION_MAIN);
                launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launcher.addCategory(Intent.CATEGORY_HOME);

                startActivity(launcher);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Position 0, and any position outside 1 to 3, maps to ALL; 1 maps to INCOMING, 2 to OUTGOING
     * and 3 to FAVOR. getPageTitle follows the same order and returns null outside 0 to 3, and
     * every fragment is created with 1 as its first argument.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            if (position == 1) {
                return RecordingFragment.newInstance(1, RecordingFragment.SORT_TYPE.INCOMING);
            } else if (position == 2) {
                return RecordingFragment.newInstance(1, RecordingFragment.SORT_TYPE.OUTGOING);
            } else if (position == 3) {
                return RecordingFragment.newInstance(1, RecordingFragment.SORT_TYPE.FAVOR);
            } else {
                return RecordingFragment.newInstance(1, RecordingFragment.SORT_TYPE.ALL);
            }
        }

        @Override
        public int getCount() {
            // Show 4 total pages.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence titles = null;

            switch (position) {
                case 0:
                    titles = getString(R.string.all);
                    break;
                case 1:
                    titles = getString(R.string.incoming);
                    break;
                case 2:
                    titles = getString(R.string.outgoing);
                    break;
                case 3:
                    titles = getString(R.string.Collect);
                    break;
                default:
                    break;
            }
            return titles;
        }
    }

    /**
     * Both update checks end here. The positive button posts UpdateRunnable to the main-thread
     * handler, and that runnable may read newVersionUrl, so the field is set before this dialog is
     * shown.
     */
    public void dialogUpdate() {
        android.support.v7.app.AlertDialog.Builder builder =
            new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.update_dialog_title);
        builder.setMessage(R.string.update_dialog_msg);
        builder.setPositiveButton(R.string.update_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.post(new UpdateRunnable(MainActivity.this));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.update_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private static class UpdateRunnable implements Runnable {

        WeakReference<MainActivity> mActivity;

        UpdateRunnable(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void run() {
            if (mActivity != null) {
                MainActivity activity = mActivity.get();

                if (activity != null) {
                    // The store route is taken when the app_channel string matches the literal
                    // checked here or the store package is installed; otherwise the store's web
                    // details page for this package opens in a viewer.
                    if (activity.getResources().getString(R.string.app_channel).equals(
                        "GooglePlay") || Utils.isAppInstalled(MyApplication.getInstance(),
                        "com.android.vending")) {
                        try {
                            PackageManager localPackageManager =
                                MyApplication.getInstance().getPackageManager();
                            Intent localIntent = localPackageManager.getLaunchIntentForPackage(
                                "com.android.vending");
                            ComponentName launchActivityName = new ComponentName(
                                "com.android.vending",
                                "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
                            // If the store has no launch intent, nothing is opened and no fallback
                            // runs. The fallback to newVersionUrl happens only when an exception
                            // is thrown, such as when the named store activity cannot be started.
                            if (localIntent != null) {
                                localIntent.setComponent(launchActivityName);
                                localIntent.setData(Uri.parse("market://details?id="
                                    + Utils.getPackageNameString(activity.getApplicationContext())));
                                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(localIntent);
                            }
                        } catch (Exception e) {
                            Uri uri = Uri.parse(activity.newVersionUrl);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(it);
                        }
                    } else {
                        Uri myUri = Uri.parse("https://play.google.com/store/apps/details?id="
                            + Utils.getPackageNameString(MyApplication.getInstance()));
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, myUri));
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy every time this activity is destroyed, including after the
        // finish calls in onCreate's redirect branches.
        CleanupService.sartCleaning(this);
    }

    private ImageView mNewImg;
    private NavigationView navigation;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_menu:
                MyApplication.getInstance();
                String SLIDE_CLICK = UmengUtils.SLIDE_CLICK;

                if (LogE.isLog) {
                    LogE.e("testumeng", "侧滑点击数");
                }
                // Any open end-side drawer is closed first, then the start drawer toggles.
                if (drawerLayout.isDrawerOpen(Gravity.END)) {
                    drawerLayout.closeDrawer(Gravity.END);
                }

                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
                break;
            case R.id.main_rec:
                if (LogE.isLog) {
                    LogE.e("searchNumber", "进入录音笔");
                }
                MyApplication.getInstance();
                String ENTER_REC_PEN = UmengUtils.ENTER_REC_PEN;

                Intent rec = new Intent(MainActivity.this, RecordPenActivity.class);
                startActivity(rec);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                finish();
                break;
            case R.id.select_close:
                showLongBarLayout();
                break;
            case R.id.select_all:
                selectsAll();
                break;
            case R.id.select_favor:
                // Favourite and delete need a loaded list; while recordCalls is null these buttons
                // do nothing.
                if (recordCalls != null) {
                    batchCollection();
                }
                break;
            case R.id.select_delete:
                if (recordCalls != null) {
                    showDeleteDialg();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Used here only to post runnables: the six-hourly check, delayed drawer closes and
     * UpdateRunnable. handleMessage does nothing beyond the base call, and because the handler is
     * created on the main thread, all those runnables run there.
     */
    private static class PostHandler extends Handler {

        private final WeakReference<MainActivity> mActivty;

        public PostHandler(MainActivity context) {
            mActivty = new WeakReference<MainActivity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity context = mActivty.get();
            super.handleMessage(msg);
        }
    }

    /**
     * 内推处理
     */
    private void neiTui() {
        // A plain thread, so the network request stays off the main thread.
        Thread pingThread = new AutoUpdateThread(MainActivity.this);
        pingThread.start();
    }

    /**
     * Sends a GET to the update endpoint with package name, version name and is_android=1, parses
     * the JSON reply, and forwards an offered update to VersionHanlder after 10,000 ms. Connecting
     * times out after 15,000 ms, and any exception, including a non-numeric status or a missing
     * key, is caught and printed.
     */
    private static class AutoUpdateThread extends Thread {

        WeakReference<MainActivity> mActivity;

        AutoUpdateThread(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void run() {
            super.run();
            if (mActivity != null) {
                MainActivity activity = mActivity.get();

                if (activity != null) {
                    try {
                        String apkVersionUrl =
                            UPDATE_URL + "?id="
                                + Utils.getPackageNameString(activity) + "&version="
                                + Utils.getVersionName(activity)
                                + "&is_android=1";
                        URL url = new URL(apkVersionUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(15000);
                        conn.setRequestMethod("GET");
                        if (conn.getResponseCode() == 200) {
                            InputStream is = conn.getInputStream();
                            // 把流转换成字符串
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                            String line = null;
                            StringBuffer sb = new StringBuffer();

                            // readLine drops line breaks, so a multi-line reply is joined into a
                            // single string before JSON parsing.
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }// while
                            JSONObject object = new JSONObject(sb.toString());
                            // These activity fields are written from this worker thread.
                            activity.status = object.getInt("status");
                            activity.in_control = object.getInt("in_control");

                            // For example, status 1, in_control 0 and a non-empty update_url
                            // schedule the dialog; status 1 with in_control 1, or an empty url,
                            // send nothing.
                            if (activity.status == 1 && activity.in_control == 0) {
                                GameInfosVersionModel model = new GameInfosVersionModel();
                                model.setUpdatePath(object.getString("update_url"));

                                if (!(object.getString("update_url").equals(""))) {
                                    activity.mVersionHandler.sendMessageDelayed(
                                        activity.mVersionHandler.obtainMessage(UPDATE_TAG, model), 10000);
                                }
                            }
                        }// code
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Shows the update dialog at most once per 12 hours, tracking the time in the sharekey
     * preferences under update_time.
     */
    private static class VersionHanlder extends Handler {

        private final MainActivity mActivity;

        VersionHanlder(MainActivity activity) {
            mActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_TAG) {
                mActivity.info = (GameInfosVersionModel) msg.obj;
                mActivity.newVersionUrl = mActivity.info.getUpdatePath();
                if (!"".equals(mActivity.newVersionUrl)) {
                    SharedPreferences sharedPreferences =
                            mActivity.getSharedPreferences("sharekey", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    long time = sharedPreferences.getLong("update_time", 0);
                    long currentTime = System.currentTimeMillis();
                    // A stored 0 means the dialog was never shown, so it is shown and the time
                    // recorded. Otherwise it is shown only after more than 43,200,000 ms: 13 hours
                    // gives 46,800,000 and shows it, 11 hours does not. The time is saved even if
                    // dialogUpdate throws.
                    if (time == 0) {
                        try {
                            mActivity.dialogUpdate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        editor.putLong("update_time", currentTime);
                        editor.apply();
                    } else {
                        if (currentTime - time > 12 * 60 * 60 * 1000) {
                            try {
                                mActivity.dialogUpdate();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            editor.putLong("update_time", currentTime);
                            editor.apply();
                        }
                    }
                }
            }
        }
    }

    /**
     * 内推更新
     */
    private void neitui_update() {
        // Manual check started from the drawer's update item.
        HandUpdateThread updateThread = new HandUpdateThread(MainActivity.this);
        updateThread.start();
    }

    /**
     * Sends the same request and parses it the same way as AutoUpdateThread, but the reply goes to
     * UpdateHandler at once and without the 12-hour limit: code 970 with the model when update_url
     * is non-empty, 999 when it is empty.
     */
    private static class HandUpdateThread extends Thread {

        WeakReference<MainActivity> mActivity;

        HandUpdateThread(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void run() {
            super.run();

            if (mActivity != null) {
                MainActivity activity = mActivity.get();

                if (activity != null) {
                    try {
                        String apkVersionUrl =
                            UPDATE_URL + "?id="
                                + Utils.getPackageNameString(activity) + "&version="
                                + Utils.getVersionName(activity)
                                + "&is_android=1";
                        URL url = new URL(apkVersionUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(15000);
                        conn.setRequestMethod("GET");
                        if (conn.getResponseCode() == 200) {
                            InputStream is = conn.getInputStream();
                            // 把流转换成字符串
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                            String line = null;
                            StringBuilder sb = new StringBuilder();

                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }// while
                            JSONObject object = new JSONObject(sb.toString());
                            activity.status = object.getInt("status");
                            activity.in_control = object.getInt("in_control");

                            if (activity.status == 1 && activity.in_control == 0) {
                                GameInfosVersionModel model = new GameInfosVersionModel();
                                model.setUpdatePath(object.getString("update_url"));

                                if (!(object.getString("update_url").equals(""))) {
                                    activity.handlerupdate.sendMessage(
                                        activity.handlerupdate.obtainMessage(970, model));
                                } else {
                                    activity.handlerupdate.sendMessage(
                                        activity.handlerupdate.obtainMessage(999));
                                }
                            }
                        }// code
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Constructed along with the activity on the main thread, so its messages are handled there
     * and may change views.
     */
    private UpdateHandler handlerupdate = new UpdateHandler(MainActivity.this);

    /**
     * On 970 it hides the progress view, stores the path in newVersionUrl and shows the dialog. On
     * 999 it hides the progress view and shows the current-version toast. Both do nothing once the
     * activity has been collected.
     */
    private static class UpdateHandler extends Handler {

        private final WeakReference<MainActivity> mActivty;

        UpdateHandler(MainActivity activity) {
            mActivty = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = mActivty.get();
            super.handleMessage(msg);

            switch (msg.what) {
                case 970:
                    if (activity != null) {
                        GameInfosVersionModel gameInfosmodel = (GameInfosVersionModel) msg.obj;
                        String updatePath = gameInfosmodel.getUpdatePath();
                        // A null or empty path skips every step, including hiding the progress
                        // view.
                        if ((updatePath != null) && (!"".equals(updatePath))) {
                            activity.mProgressView.setVisibility(View.GONE);
                            activity.newVersionUrl = updatePath;
                            activity.dialogUpdate();
                        }
                    }
                    break;
                case 999:
                    if (activity != null) {
                        activity.mProgressView.setVisibility(View.GONE);
                        Toast.makeText(activity,
                            activity.getResources().getString(R.string.current),
                            Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * The text joins the youhave string, the count and the check string with spaces, so for 7
     * unread it reads youhave 7 check once those strings are resolved. Tapping the notification
     * reopens MainActivity.
     */
    public void displayUnreadNotification(int unreadCount) {
        if (LogE.isLog) {
            LogE.e("testpush", "显示通知");
        }
        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                notification.setSmallIcon(R.drawable.icon_notifi);
            } else {
                notification.setSmallIcon(R.drawable.icon_notifi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        notification.setContentTitle(getString(R.string.check_new_record));
        notification.setContentText(getString(R.string.youhave) + " " + unreadCount + " " + getString(R.string.check));
        notification.setAutoCancel(true);

        Intent intent;

        intent = new Intent(getApplicationContext(), MainActivity.class);
        // A time-based action makes each intent unequal to earlier ones, and FLAG_UPDATE_CURRENT
        // with request code 1000 refreshes the pending intent. Notification id 1000 makes a later
        // reminder replace an earlier one instead of stacking, and auto-cancel removes it when
        // tapped.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1000, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setContentIntent(pendingIntent);
        if (notificationManager != null) {
            notificationManager.notify(1000, notification.build());
        }
    }

    private void animateButton() {
        try {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce);
            animation.setDuration(2600);
            animation.setRepeatMode(Animation.RESTART);
            animation.setRepeatCount(Animation.INFINITE);
            MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
            animation.setInterpolator(interpolator);
            animation.setAnimationListener(
                new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                }
            );
        } catch (Exception ex) {
        }
    }

    private ExpandLayout mTabEl;
    /**
     * Collapses the tab strip and calls setScanScroll(false) on the pager. The isExpand guard
     * makes repeated calls do nothing; showTabLayout is the inverse, and showLongBarLayout calls
     * it.
     */
    public void hideTabLayout() {
        if (mTabEl.isExpand()) {
            mTabEl.collapse();
            mViewPager.setScanScroll(false);
        }
    }

    public void showTabLayout() {
        if (!mTabEl.isExpand()) {
            mTabEl.expand();
            mViewPager.setScanScroll(true);
        }
    }

    /**
     * Enters selection mode for the given list type. It stores the type for
     * BatchCollectionAsyncTask and shows the filled favourite icon on the favourites tab, where
     * the button removes favourites, and the outline icon elsewhere. It then fades the selection
     * bar in over 300 ms; it sets neither isLongSelect nor the tab strip itself.
     */
    public void showLongSelectLayout(RecordingFragment.SORT_TYPE sort_type) {
        type = sort_type;
        if (type != null && type == RecordingFragment.SORT_TYPE.FAVOR) {
            mSelectFavor.setImageResource(R.drawable.favorite_grey);
        } else {
            mSelectFavor.setImageResource(R.drawable.favorite_outline_grey);
        }

        ViewAnimator.animate(mSelectLl)
                .alpha(0.0F, 1.0F)
                .andAnimate(mMainBarLl)
                .alpha(1.0F, 0.0F)
                .decelerate()
                .duration(300L)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        mSelectLl.setVisibility(View.VISIBLE);
                        mMainBarLl.setVisibility(View.GONE);
                    }
                })
                .start();
    }
}
