/*
 * Runs a two-page recording screen: page 0 is a recording fragment and page 1 a list fragment,
 * shown in a swipeable pager under a tab strip, with a normal top bar and a multi-select toolbar
 * that swap places by fading. The public fields recordCalls, selectedRecordCalls and adapter are
 * only read here, never assigned. The select-all, clear and delete actions work on them in
 * background tasks and then refresh adapter on the UI thread. A local broadcast receiver,
 * registered in onCreate and removed in onDestroy, keeps a badge count that persists in
 * SharedPreferencesConfig. The back key and the back button both go through backToMain.
 */
package com.prilavio.acr.activitys;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavio.acr.R;
import com.prilavio.acr.adapter.RecordPenAdapter;
import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.cloudstorage.googledrive.manager.upload.UploadManager;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.fragment.RecordPenFragment;
import com.prilavio.acr.fragment.RecordPenListragment;
import com.prilavio.acr.javabean.RecordPenCall;
import com.prilavio.acr.receivers.LocalBroadcastActions;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.Utils;
import com.prilavio.acr.view.CustomViewPager;
import com.prilavio.acr.view.ExpandLayout;
import com.prilavio.acr.view.LTabIndicator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 录音笔
 */

public class RecordPenActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 选择
     */
    private LinearLayout mSelectLl;
    private ImageView mSelectClose;
    /**
     * Shows the selection as "selected/total"; it is written only by selectCount.
     */
    private TextView mSelectCount;
    private ImageView mSelectAll, mSelectDelete;
    private LinearLayout mRecBarLl;
    private ImageView mBack;
    private TextView mRedText;//红点数量
    private RelativeLayout mRedImage;//红点布局
    private ProgressBar mProgressView;
    private ExpandLayout mTabEl;
    private CustomViewPager mViewPager;
    private LTabIndicator tabLayout;
    /**
     * Pager adapter kept as a field so backToMain can ask it for the page-0 fragment.
     */
    private SectionsPagerAdapter mSelectAdapter;
    private FrameLayout mTranseLayout;           //透明布局
    private Typeface typeface;

    /**
     * Set back to false by showLongBarLayout when select mode ends; nothing in this class sets it
     * to true.
     */
    public boolean isLongSelect = false;
    //选择的录音
    public ArrayList<RecordPenCall> selectedRecordCalls = new ArrayList<RecordPenCall>();
    //全部录音
    public ArrayList<RecordPenCall> recordCalls;

    /**
     * Not created in this class; the onPostExecute step of each background task calls
     * notifyDataSetChanged on it, so it must be set before any of those tasks finishes.
     */
    public RecordPenAdapter adapter;
    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private MyReceive receive;

    /**
     * Unmarking happens on a worker thread, and the list refresh follows on the UI thread in
     * onPostExecute.
     */
    private void clearSelectData() {//设置不选择
        new ClearSelectAsyncTask(this).execute();
    }

    /**
     * Holds the activity only through a WeakReference so a pending task does not keep a closed
     * screen alive; both steps do nothing if the activity has been collected.
     */
    static class ClearSelectAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Context> weakReference;

        ClearSelectAsyncTask(Context context) {
            weakReference = new WeakReference<Context>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            RecordPenActivity activity = (RecordPenActivity) weakReference.get();
            if (activity != null) {
                // With a null or empty recordCalls nothing is unmarked, and selectedRecordCalls is
                // left as it was.
                if (activity.recordCalls != null && activity.recordCalls.size() > 0 && activity.selectedRecordCalls != null) {
                    for (RecordPenCall recordCall : activity.recordCalls) {
                        recordCall.setSelect(false);
                    }
                    activity.selectedRecordCalls.clear();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            RecordPenActivity activity = (RecordPenActivity) weakReference.get();
            if (activity != null) {
                activity.adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Fades the select toolbar in and the normal bar out over 300 ms. Visibility is switched only
     * when the animation stops, so both bars stay laid out while they fade.
     */
    public void showLongSelectLayout() {//现实长按工具条的方法
        com.github.florent37.viewanimator.ViewAnimator
                .animate(mSelectLl)
                .alpha(0f, 1f)
                .andAnimate(mRecBarLl)
                .alpha(1f, 0f)
                .decelerate()
                .duration(300)
                .onStop(new com.github.florent37.viewanimator.AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        mSelectLl.setVisibility(View.VISIBLE);
                        mRecBarLl.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    /**
     * Reverses showLongSelectLayout. It also reopens the tabs, resets isLongSelect and clears
     * every selection. It runs for the close button and after a delete.
     */
    public void showLongBarLayout() {//隐藏工具条显示正常条的方法
        com.github.florent37.viewanimator.ViewAnimator
                .animate(mSelectLl)
                .alpha(1f, 0f)
                .andAnimate(mRecBarLl)
                .alpha(0f, 1f)
                .decelerate()
                .duration(300)
                .onStop(new com.github.florent37.viewanimator.AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        mSelectLl.setVisibility(View.GONE);
                        mRecBarLl.setVisibility(View.VISIBLE);
                    }
                })
                .start();
        // These steps start at once and do not wait for the 300 ms fade to end.
        showTabLayout();
        isLongSelect = false;
        clearSelectData();
    }

    /**
     * Checks the expand state first, so calling it again does nothing. Expanding turns pager
     * swiping back on through setScanScroll(true) and shows the overlay layout; hideTabLayout
     * undoes all three.
     */
    public void showTabLayout() {
        if (!mTabEl.isExpand()) {
            mTabEl.expand();
            mViewPager.setScanScroll(true);
            mTranseLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideTabLayout() {
        if (mTabEl.isExpand()) {
            mTabEl.collapse();
            mViewPager.setScanScroll(false);
            mTranseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView, because every lookup depends on the inflated layout.
     */
    private void initView() {
        typeface = TypeUtils.getRegular();

        mSelectLl = (LinearLayout) findViewById(R.id.ll_select);
        mSelectClose = (ImageView) findViewById(R.id.select_close);
        mSelectCount = (TextView) findViewById(R.id.select_count);
        mSelectAll = (ImageView) findViewById(R.id.iv_select_all);
        mSelectDelete = (ImageView) findViewById(R.id.iv_select_delete);
        mRecBarLl = (LinearLayout) findViewById(R.id.ll_bar);

        mBack = (ImageView) findViewById(R.id.iv_back);
        mTabEl = (ExpandLayout) findViewById(R.id.tab_el);
        // The tab area starts expanded, which matches the state that showTabLayout and
        // hideTabLayout test.
        mTabEl.initExpand(true);

        mProgressView = (ProgressBar) findViewById(R.id.progress_search);
        mViewPager = (CustomViewPager) findViewById(R.id.container);
        mTranseLayout = (FrameLayout) findViewById(R.id.ll_transe);
        TextView mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvTitle.setTypeface(typeface, Typeface.BOLD);

        tabLayout = (LTabIndicator) findViewById(R.id.tabs);
        mRedImage = (RelativeLayout) findViewById(R.id.rl_red);
        mRedText = (TextView) findViewById(R.id.tv_count);
        // The red badge stays hidden until a rec_ok broadcast arrives in MyReceive.
        mRedImage.setVisibility(View.GONE);

        // Right-to-left locales get a mirrored back arrow.
        if (Utils.isArabic(getApplicationContext())) {
            mBack.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_ar));
        }

        mSelectClose.setOnClickListener(this);
        mSelectAll.setOnClickListener(this);
        mSelectDelete.setOnClickListener(this);
        mBack.setOnClickListener(this);
    }


    /**
     * Depends on initView having set mViewPager and tabLayout.
     */
    private void setupTabs() {
        mSelectAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSelectAdapter);
        // With only two pages, a limit of 4 keeps both fragments alive, so the recording page is
        // not torn down when the user swipes to the list.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The tab text size and colours are set before setViewPager, so the tabs are built with
        // this styling.
        tabLayout.tabTextSize = 14;
        tabLayout.textUnselectColor = Color.parseColor("#6e7a87");
        tabLayout.textSelectedColor = Color.parseColor("#0084ff");
        tabLayout.setIndicatorColor(Color.parseColor("#0084ff"));
        tabLayout.setUnderlineColor(ContextCompat.getColor(this, R.color.colorTransparent));
        tabLayout.setViewPager(mViewPager);
    }

    @SuppressLint("PrivateResource")
    private void backToMain() {
        // instantiateItem returns the page-0 fragment already added to the pager, or creates one
        // through getItem. Position 0 always yields RecordPenFragment, so the cast holds.
        RecordPenFragment recordFragment = (RecordPenFragment) mSelectAdapter.instantiateItem(mViewPager, 0);
        // A recording still in progress is cancelled before the screen is left.
        if (recordFragment.isRecording) {
            recordFragment.doCancle();
        }
        Intent intent = new Intent(RecordPenActivity.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        // finish removes this screen from the back stack once MainActivity has been started.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_close://关闭
                showLongBarLayout();
                break;
            case R.id.iv_select_all://全选
                selectsAll();
                break;
            case R.id.iv_select_delete://删除
                // The delete dialog opens only once the record list has been set.
                if (recordCalls != null)
                    showDeleteDialg();
                break;
            case R.id.iv_back://返回
                backToMain();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_pen);
        // setLayoutDirection exists from API 17, which explains the version guard.
        if (Utils.isArabic(getApplicationContext()) && Build.VERSION.SDK_INT >= 17) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        // Clears the one-time "new" marker on the first visit to this screen.
        if (AppPreferences.getShowNew()) {
            AppPreferences.setShowNew(false);
        }
        receive = new MyReceive();
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.prilavio.acr.rec_dismiss");
        filter.addAction("com.prilavio.acr.rec_ok");
        // LocalBroadcastManager delivers only broadcasts sent inside this app process, such as
        // rec_ok and rec_dismiss.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receive, filter);
        initView();

        setupTabs();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that comes before the receiver was created in onCreate.
        if (receive != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receive);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToMain();
            // Back is handled only through backToMain; other keys, such as volume, go on as usual.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 广播接收
     */
    class MyReceive extends BroadcastReceiver {

        /**
         * rec_ok shows the badge, raises the stored count by one and starts the automatic upload.
         * rec_dismiss hides the badge and stores 0. For example, a stored count of 2 followed by
         * rec_ok stores and displays 3.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (LogE.isLog) {
                LogE.e("lyy", "收到广播：" + intent.getAction());
            }
            if (intent != null) {
                if ("com.prilavio.acr.rec_ok".equals(intent.getAction())) {
                    mRedImage.setVisibility(View.VISIBLE);
                    int count = SharedPreferencesConfig.getCount(MyApplication.getInstance());
                    // The pre-increment raises the value read back from preferences, not a value
                    // held in memory, so the count carries across screens.
                    int countNow = ++count;
                    SharedPreferencesConfig.setCount(MyApplication.getInstance(), countNow);
                    mRedText.setText(countNow + "");
                    UploadManager.startAutoUpload(MyApplication.getInstance());
                } else if ("com.prilavio.acr.rec_dismiss".equals(intent.getAction())) {
                    mRedImage.setVisibility(View.GONE);
                    SharedPreferencesConfig.setCount(MyApplication.getInstance(), 0);
                }
            }
        }
    }


    /**
     * Toggles between selecting everything and selecting nothing; the work runs in
     * SelectAllAsyncTask.
     */
    private void selectsAll() {//选择全部或取消全部
        if (LogE.isLog) {
            LogE.e("record", "选中所有或取消所有");
        }
        new SelectAllAsyncTask(this).execute();

    }


    /**
     * Uses the same WeakReference pattern as ClearSelectAsyncTask. Its onPostExecute step also
     * refreshes the count text.
     */
    static class SelectAllAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Context> weakReference;

        SelectAllAsyncTask(Context context) {
            weakReference = new WeakReference<Context>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            RecordPenActivity activity = (RecordPenActivity) weakReference.get();
            if (activity != null) {
                if (LogE.isLog && activity.recordCalls != null && activity.selectedRecordCalls != null) {
                    LogE.e("record", "recordCalls.size():" + activity.recordCalls.size() + "-->selectedRecordCalls.size:" + activity.selectedRecordCalls.size());
                }
                if (activity.recordCalls != null && activity.recordCalls.size() > 0 && activity.selectedRecordCalls != null) {
                    // The choice depends only on the sizes. With 3 of 5 selected the else branch
                    // marks all five, giving 5/5. On the next press 5 >= 5, so everything is
                    // unmarked, giving 0/5.
                    if (activity.selectedRecordCalls.size() >= activity.recordCalls.size()) {
                        for (RecordPenCall recordCall : activity.recordCalls) {//选中所有 设置所有的为false
                            recordCall.setSelect(false);
                        }
                        activity.selectedRecordCalls.clear();
                    } else {
                        // The list is cleared before all items are added back. This stops
                        // duplicates, so the selected list ends up the same size as recordCalls.
                        activity.selectedRecordCalls.clear();
                        for (RecordPenCall recordCall : activity.recordCalls) {//选中所有 设置所有的为true
                            recordCall.setSelect(true);
                            activity.selectedRecordCalls.add(recordCall);
                        }
                    }

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            RecordPenActivity activity = (RecordPenActivity) weakReference.get();
            if (activity != null) {
                activity.adapter.notifyDataSetChanged();
                // Runs after the refresh so the "selected/total" text matches the list that was
                // just redrawn.
                activity.selectCount();
            }
        }
    }

    /**
     * Writes, for example, "2/7" for 2 selected out of 7. If recordCalls is null or empty, the old
     * text stays.
     */
    public void selectCount() {//设置选中通话记录数量文本
        if (recordCalls != null && recordCalls.size() > 0) {
            if (selectedRecordCalls != null) {
                mSelectCount.setText(selectedRecordCalls.size() + "/" + recordCalls.size());
            }
        }
    }


    /**
     * Only the Delete button starts DeleteAsyncTask; Cancel just closes the dialog.
     */
    public void showDeleteDialg() {//加载删除对话框
        AlertDialog.Builder mDeleteAlertBuilder = new AlertDialog.Builder(this);
        mDeleteAlertBuilder.setTitle(R.string.Delete).setMessage(R.string.Are_you_sure_you_want_to_delete)
                .setPositiveButton(R.string.Delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteAsyncTask(RecordPenActivity.this).execute();
                    }
                }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }


    /**
     * For each record whose isSelect flag is set, deletes its database row by file path and then
     * the file itself. The choice follows the flag on each item, not selectedRecordCalls. It then
     * sends RECORDING_UPDATE_BROADCAST so listeners reload the list.
     */
    static class DeleteAsyncTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Context> weakReference;

        DeleteAsyncTask(Context context) {
            weakReference = new WeakReference<Context>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            RecordPenActivity activity = (RecordPenActivity) weakReference.get();
            if (activity != null) {
                if (activity.recordCalls != null && activity.recordCalls.size() > 0) {
                    //删除 数据表 与文件
                    for (RecordPenCall recordCall : activity.recordCalls) {
                        if (recordCall.isSelect()) {
                            RecordCallDb.get().deleteRecordPenFromPath(recordCall.getFilepath());
                            new File(recordCall.getFilepath()).delete();
                        }
                    }
                    //刷新列表
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(LocalBroadcastActions.RECORDING_UPDATE_BROADCAST));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            RecordPenActivity activity = (RecordPenActivity) weakReference.get();
            if (activity != null) {
                Toast.makeText(activity, activity.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                // Leaves select mode, which also clears the selection and reopens the tabs.
                activity.showLongBarLayout();
            }
        }
    }


    /**
     * Two fixed pages: the recording fragment at 0 and the list fragment at 1.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            if (position == 0) {
                // backToMain casts page 0 to RecordPenFragment, so this position must keep
                // returning that type.
                return new RecordPenFragment();
            } else {
                return RecordPenListragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            // Must stay in step with the positions handled by getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.recordpen);
                case 1:
                    return getString(R.string.record_pen_list);
            }
            // Only reached for positions other than 0 and 1, which a count of 2 never requests.
            return null;
        }
    }


}
