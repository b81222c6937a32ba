/*
 * Runs the first-launch guide: two swipeable pages built from the guide_item layout, a next
 * button, a skip button and an open button wired on each page that leads to notification listener
 * access. Each exit path stores the guide-shown flag through SharedPreferencesConfig.setShowGuide,
 * starts MainActivity with a fade transition and finishes; exits pass either "C" or "is_first" as
 * a true extra. onCreate looks up the pager views, initViewPager builds the pages and listeners,
 * and a HomeListener runs from onCreate until onDestroy. When the user comes back from the system
 * settings screen, onRestart checks listener access again and moves on to MainActivity once it is
 * granted.
 */
package com.prilavio.acr.activitys;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.services.NLService;
import com.prilavio.acr.utis.HomeListener;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.UmengUtils;
import com.prilavio.acr.utis.Utils;
import com.prilavio.acr.view.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 */
public class GuideTipsActivity extends NormalBaseActivity {
    /**
     * Pager holding the guide pages; the button listeners read its current item to decide what a
     * click does.
     */
    private ViewPager landingMallViewpager;//引导页pager
    private CirclePageIndicator landingMallViewPagerIndicator;//引导页小圆点
    /**
     * Filled by addLandingViewPager and handed to the adapter by reference, so it must hold the
     * pages before the adapter is set.
     */
    private List<View> viewpagerList = new ArrayList<>();//引导页pager集合
    /**
     * Started in registerHomeListener and stopped in onDestroy.
     */
    private HomeListener mHomeWatcher;
    private TextView button;//按钮
    private TextView tv_guide_skip;//按钮
    private FrameLayout guide_tips_button;//进入
    private FrameLayout guide_tips_skip;//跳过
    private Typeface typeface;//字体
    /**
     * One-shot flag: the home listener clears it on the first home press or long press, so its
     * branch runs at most once per activity instance.
     */
    private boolean isGuide = true;

    /**
     * Like the other isGuide flags, cleared the first time its page is handled; onCreate already
     * clears this one because the pager opens on page 0.
     */
    private boolean isGuide1 = true;

    private boolean isGuide2 = true;

    private boolean isGuide3 = true;

    /**
     * Last position reported by onPageSelected; onKeyDown reads it when back is pressed. Starts at
     * 0 because the pager opens on the first page.
     */
    private int currentPage = 0;


    /**
     * 引导页pager适配器
     */
    private class CustomViewPagerAdapter extends PagerAdapter {
        /**
         * Same list object as the activity's field, so changes to that list show up here.
         */
        List<View> viewpagerList;

        public CustomViewPagerAdapter(List<View> viewpagerList) {
            this.viewpagerList = viewpagerList;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Skips removal when the position is outside the list or its entry is null, so a
            // shorter list does not throw here.
            if (viewpagerList != null && viewpagerList.size() > position && viewpagerList.get(position) != null) {
                container.removeView(viewpagerList.get(position));
            }
        }

        @Override
        public int getCount() {
            return viewpagerList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                // Adds the page at child index 0; any exception from addView is printed and the
                // same view is still returned below.
                container.addView(viewpagerList.get(position), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Setting a listener marks the page view clickable; the listener itself does nothing.
            viewpagerList.get(position).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                }
            });
            return viewpagerList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the key object and the view are
            // compared by identity.
            return view == object;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            super.restoreState(state, loader);
        }

        @Override
        public Parcelable saveState() {
            return super.saveState();
        }
    }

    /**
     * 引导页viewholder
     */
    private class ViewPagerViewHolder {
        private ImageView landViewPagerImage;
        private RelativeLayout mRlCome;
        private RelativeLayout mRlRec;
        private RelativeLayout mRlOut;
        private LinearLayout mPageThree;
        private TextView mTitle;
        private TextView mContent;
        private FrameLayout mOpenLayout;
        private TextView mOPenTv;
        private android.widget.LinearLayout mPageLayout;
        private TextView mGuideItemTitle;
        private TextView mGuideItemMassage;

        /**
         * Looks up every child of one inflated guide_item view. The typeface field must already be
         * set, which initViewPager does before it builds the pages.
         */
        public ViewPagerViewHolder(View view) {
            landViewPagerImage = (ImageView) view.findViewById(R.id.landViewPagerImag);
            mRlCome = (RelativeLayout) view.findViewById(R.id.rl_come);
            mRlRec = (RelativeLayout) view.findViewById(R.id.rl_rec);
            mRlOut = (RelativeLayout) view.findViewById(R.id.rl_out);
            mPageThree = (LinearLayout) view.findViewById(R.id.ll_page3);
            mTitle = (TextView) view.findViewById(R.id.tv_title);
            mContent = (TextView) view.findViewById(R.id.tv_content);
            mOpenLayout = (FrameLayout) view.findViewById(R.id.fl_open);
            mOPenTv = (TextView)view.findViewById(R.id.tv_open);
            mPageLayout = (android.widget.LinearLayout) view.findViewById(R.id.ll_page);
            mGuideItemTitle = (TextView) view.findViewById(R.id.guide_item_title);
            mGuideItemMassage = (TextView) view.findViewById(R.id.guide_item_massage);
            mGuideItemTitle.setTypeface(typeface);
            mGuideItemMassage.setTypeface(typeface);
            mTitle.setTypeface(typeface);
            mContent.setTypeface(typeface);
            mOPenTv.setTypeface(typeface);
            mOpenLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    //引导页提示弹框打开通知栏设置页面点击的次数
                    String eventName = UmengUtils.GUIDE_NOTIFICATION_ENABLE;
                    // Only acts on API 21 to 24 (greater than KITKAT_WATCH, less than N_MR1); on
                    // API 25, for example, the click does nothing. Without listener access it
                    // opens the access settings and shows a tips dialog, and onRestart continues
                    // once the user returns with access granted; with access it cycles the
                    // listener service and goes straight to MainActivity.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                        if (!Utils.notificationListenerEnable(GuideTipsActivity.this)) {
                            Log.e("NLService", "没有权限");
                            Utils.gotoNotificationAccessSetting(GuideTipsActivity.this);
                            Utils.showTips(GuideTipsActivity.this, true, false, true);
                        } else {
                            Log.e("NLService", "有权限");
                            toggleNotificationListenerService();
                            enterMain();
                        }
                    }

                }
            });
        }
    }

    /**
     * 创建引导页pager
     */
    private void addLandingViewPager() {
        // The three arrays are indexed in parallel by page number, so each needs one entry for
        // every page the loop below builds.
        int[] images = new int[]{
                R.drawable.guide_image1,
                R.drawable.guide_image2,};
        int[] titles = new int[]{
                R.string.page1,
                R.string.page2
        };
        int[] descriptions = new int[]{
                R.string.page1_des,
                R.string.page2_des
        };

        // Clearing first keeps a repeated call from appending a second set of pages to the list
        // the adapter shares.
        if (viewpagerList == null) {
            viewpagerList = new ArrayList<View>();
        } else {
            viewpagerList.clear();
        }
        // Builds two pages from the arrays above; for i = 1 the come, rec and out rows are also
        // made visible.
        for (int i = 0; i < 2; i++) {
            View view = getLayoutInflater().inflate(R.layout.guide_item, null, false);
            ViewPagerViewHolder mHolder = new ViewPagerViewHolder(view);
            if (i < 2) {
                mHolder.landViewPagerImage.setImageResource(images[i]);
                mHolder.mGuideItemTitle.setText(titles[i]);
                mHolder.mGuideItemMassage.setText(descriptions[i]);
                if (i == 1) {
                    mHolder.mRlCome.setVisibility(View.VISIBLE);
                    mHolder.mRlRec.setVisibility(View.VISIBLE);
                    mHolder.mRlOut.setVisibility(View.VISIBLE);
                }
            } else {
                if(Utils.supportNotification()) {
                    mHolder.mPageThree.setVisibility(View.VISIBLE);
                    mHolder.mPageLayout.setVisibility(View.GONE);
                }
            }
            viewpagerList.add(view);
        }
    }

    /**
     * Stores the guide-shown flag before leaving, then opens MainActivity with extra "C" set to
     * true; finish closes the guide so back from MainActivity does not return here.
     */
    private void enterMain() {
        //设置订阅用户不在显示引导页
        SharedPreferencesConfig.setShowGuide(this);
        Intent intent = new Intent();
        intent.putExtra("C", true);
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        finish();
    }

    /**
     * viewpager初始化，监听，初始按钮
     */
    private void initViewPager() {

        // Must run before addLandingViewPager, because each ViewPagerViewHolder applies this
        // typeface to its text views.
        typeface = TypeUtils.getRegular();
        //viewpager集合添加建立，适配器创建，滑动监听处理；
        addLandingViewPager();
        landingMallViewpager.setAdapter(new CustomViewPagerAdapter(viewpagerList));
        // The listener uses button and guide_tips_skip, which are only assigned further down in
        // this method, so no page selection may reach it before those lookups.
        landingMallViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Saved for onKeyDown, which checks it when back is pressed.
                currentPage = position;
                if (position == 0) {
                    if (isGuide1) {

                        if (LogE.isLog) {
                            LogE.e("wbb", "第二张页面展示次数");
                        }
                        isGuide1 = false;
                    }
                    button.setText(getResources().getString(R.string.NEXT));//按钮的字更改
                    button.setVisibility(View.VISIBLE);
                    guide_tips_skip.setVisibility(View.VISIBLE);
                    landingMallViewPagerIndicator.setVisibility(View.VISIBLE);//小圆点刷新
                }
                // On the second page the next button stays visible; the skip button is shown only
                // when Utils.supportNotification() returns true.
                if (position == 1) {
                    if (isGuide2) {

                        if (LogE.isLog) {
                            LogE.e("wbb", "第二张页面展示次数");
                        }
                        isGuide2 = false;
                    }
                    if (Utils.supportNotification()) {
                        button.setText(getResources().getString(R.string.NEXT));//按钮的字更改
                        button.setVisibility(View.VISIBLE);
                        guide_tips_skip.setVisibility(View.VISIBLE);
                        landingMallViewPagerIndicator.setVisibility(View.VISIBLE);//小圆点刷新

                    } else {
                        button.setText(getResources().getString(R.string.NEXT));//按钮的字更改
                        button.setVisibility(View.VISIBLE);
                        guide_tips_skip.setVisibility(View.GONE);
                        landingMallViewPagerIndicator.setVisibility(View.VISIBLE);//小圆点刷新
                    }
                }

                if (position == 2) {
                    if (isGuide3) {
                        if (LogE.isLog) {
                            LogE.e("wbb", "第三张页面展示次数");
                        }
                        //第三张页面展示次数
                        String eventName = UmengUtils.GUIDE_THIRD_PAGE_SHOW_COUNT;
                        isGuide3 = false;
                    }

                    button.setVisibility(View.GONE);
                    landingMallViewPagerIndicator.setVisibility(View.GONE);//小圆点刷新
                    guide_tips_skip.setVisibility(View.VISIBLE);
                    return;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Bound after setAdapter, so the pager already has its adapter when the indicator is
        // attached.
        landingMallViewPagerIndicator.setViewPager(landingMallViewpager);
        button = (TextView) findViewById(R.id.tv_guide_tips);
        tv_guide_skip = (TextView) findViewById(R.id.tv_guide_skip);
        guide_tips_button =  (FrameLayout)findViewById(R.id.guide_tips_button);
        guide_tips_skip =  (FrameLayout)findViewById(R.id.guide_tips_skip);

        button.setTypeface(typeface);
        tv_guide_skip.setTypeface(typeface);

        guide_tips_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (landingMallViewpager.getCurrentItem()) {
                    case 0:
                        break;
                    case 1:
                        break;
                    default:
                        break;
                }
                // Page 1 is the last page, so a click there stores the guide-shown flag and opens
                // MainActivity with "is_first"; on page 0 it advances one page. Example: the first
                // click on page 0 moves to page 1, and the second click leaves the guide.
                if (landingMallViewpager.getCurrentItem() == 1) {
                    SharedPreferencesConfig.setShowGuide(GuideTipsActivity.this);
                    Intent intent = new Intent();
                    intent.putExtra("is_first", true);
                    intent.setClass(GuideTipsActivity.this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    finish();
                } else {
                    landingMallViewpager.setCurrentItem(landingMallViewpager.getCurrentItem() + 1);
                }
            }
        });

        guide_tips_skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (landingMallViewpager.getCurrentItem()) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2: {
                        String eventName = UmengUtils.GUIDE_THIRD_PAGE_SKIP_CLICK_COUNT;
                    }
                    break;
                    default:
                        break;
                }
                // Skipping records the installed version name as the old current version, then
                // leaves the same way as enterMain, with extra "C".
                SharedPreferencesConfig.SetOldCurrentVersion(MyApplication.getInstance(), Utils.getVersionName(MyApplication.getInstance()));


                SharedPreferencesConfig.setShowGuide(GuideTipsActivity.this);
                Intent intent = new Intent();
                intent.putExtra("C", true);
                intent.setClass(GuideTipsActivity.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                finish();
            }
        });
    }

    /**
     * 初始化引导页pager
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, and both window calls run before
        // super.onCreate; the fullscreen flag hides the status bar for the guide.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏状态栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_tips);
        // Both views are looked up before initViewPager, which uses them right away.
        landingMallViewpager = (ViewPager) findViewById(R.id.landingMallViewpager);
        landingMallViewPagerIndicator = (CirclePageIndicator) findViewById(R.id.landingMallViewPagerIndicator);
        initViewPager();


        //引导页统计
        if (landingMallViewpager.getCurrentItem() == 0 && isGuide1) {
            isGuide1 = false;
        }

        registerHomeListener();
    }

    private void registerHomeListener() {
        // Watches for home presses while the guide is open; stopWatch in onDestroy ends the watch.
        mHomeWatcher = new HomeListener(this);
        mHomeWatcher.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // isGuide lets this block run only for the first home press or long press,
                // whichever comes first.
                if (isGuide) {
                    isGuide = false;
                    //引导页进入点击home键的次数
                   MyApplication.getInstance();
                    String eventName = UmengUtils.EXIST_WITHOUT_OPEN_NOTIFY;
                }

            }

            @Override
            public void onHomeLongPressed() {
                if (isGuide) {
                    isGuide = false;
                    //引导页进入点击home键的次数
                  MyApplication.getInstance();
                    String eventName = UmengUtils.EXIST_WITHOUT_OPEN_NOTIFY;
                }
            }
        });
        mHomeWatcher.startWatch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the watcher started in onCreate.
        mHomeWatcher.stopWatch();
        // Both version keys are set to the installed version name, whichever path closed the
        // guide.
        SharedPreferencesConfig.SetCurrentVersion(MyApplication.getInstance(), Utils.getVersionName(MyApplication.getInstance()));
        SharedPreferencesConfig.SetOldCurrentVersion(MyApplication.getInstance(), Utils.getVersionName(MyApplication.getInstance()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not simply close the guide: it stores the guide-shown flag and opens
        // MainActivity with "is_first", like the last-page button, then returns true so default
        // back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //设置订阅用户不在显示引导页
            SharedPreferencesConfig.setShowGuide(GuideTipsActivity.this);
            Intent intent = new Intent();
            intent.putExtra("is_first", true);
            intent.setClass(GuideTipsActivity.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            if(currentPage == 2){
                //引导页面返回的次数
               MyApplication.getInstance();
               String eventName = UmengUtils.GUIDE_TIP_BACK;
            }
            finish();
            return true;
        } else {
            // Every other key falls through to the default handling.
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Dismisses the shared dialog held in Utils, if one is set, before access is checked.
        if (Utils.dialog_per != null) {
            Utils.dialog_per.dismiss();
        }
        // Runs when the activity comes back to the front, for example from the access settings
        // screen. Once listener access is on, the first-enter flag is cleared at most once and the
        // guide hands over to MainActivity.
        if (Utils.notificationListenerEnable(GuideTipsActivity.this)) {
            if (SharedPreferencesConfig.getIsFirstEnterSystem(MyApplication.getInstance())) {
                //用户打开通知栏使用权，打开APP用户占比
               MyApplication.getInstance();
               String eventName = UmengUtils.FIRST_ENTER_OPEN_NOTIFY_OVERTIME;
                SharedPreferencesConfig.setIsFirstEnterSystem(MyApplication.getInstance(), false);
            }
            enterMain();
        }
    }


    /**
     * Disables and then re-enables the NLService component; DONT_KILL_APP keeps the app process
     * running across both state changes.
     */
    private void toggleNotificationListenerService() {
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(this, NLService.class)
                , PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(this, NLService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

    }
}
