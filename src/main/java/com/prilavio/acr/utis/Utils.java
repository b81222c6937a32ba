/*
 * Static helpers for an Android call-recording style app: they read device and app identity
 * (model, manufacturer, version, a hashed device ID), check permissions and system settings
 * (audio, overlay, notification access, default dialer), open settings, share and store screens,
 * and adjust UI (status-bar tint, dp conversion, locale switching). Most methods are independent
 * and stateless, reading stored values through SharedPreferencesConfig. switchLanguage stores the
 * chosen language code, and isArabic later reads it back. A nested TimerTask polls whether
 * notification access has been granted and, once it has, tears down the timer and dialog held in
 * static fields and moves the stored activity to the main screen.
 */
package com.prilavio.acr.utis;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.support.v4.widget.DrawerLayout;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavio.acr.R;
import com.prilavio.acr.activitys.MainActivity;
import com.prilavio.acr.activitys.XiaoMiTipsActivity;
import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.dialog.NotifyPermision;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds only static members, so every field below is shared process-wide by all callers and by the
 * nested timer task.
 */
public class Utils {
    public static boolean isChange = false;
    /**
     * Activity that the auto-back task starts MainActivity from and then finishes; it must be
     * non-null by the time that task sees notification access enabled.
     */
    private static Activity mActivity;
    /**
     * Permission dialog that the auto-back task dismisses as soon as notification access is
     * detected.
     */
    public static NotifyPermision dialog_per;
    /**
     * Timer driving the auto-back task; the task cancels it and clears this field on success so
     * polling stops.
     */
    private static Timer autoback_timer;
    /**
     * When true, the auto-back task also logs an upgraded-user event on success.
     */
    private static boolean isFromOldUser;
    /**
     * When false, the auto-back task logs a main-screen-tip success event.
     */
    private static boolean isFromGuide = false;
    /**
     * Shared pool of three worker threads; a fourth task submitted while three are running waits
     * in the pool's queue.
     */
    public static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);

    public static void SetChannel(Context con_, String Channel) {
        // The channel is only logged when logging is on; the value persisted below does not depend
        // on the argument.
        if (LogE.isLog) {
            LogE.e("channel", Channel);
        }

        SharedPreferencesConfig.SetChannel(con_, "");
    }

    /**
     * Builds a full-width view as tall as the system status bar, filled with the given color, for
     * setColor to place behind a translucent status bar.
     */
    private static View createStatusView(Activity activity, int color) {
        // get the height of status bar
        int identifier =
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The identifier comes from the platform's own "status_bar_height" dimension, so the
        // height follows the device's real status bar in pixels.
        int height = activity.getResources().getDimensionPixelSize(identifier);
        // create a View
        View statusView = new View(activity);
        // set the layout params LayoutParams
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        statusView.setLayoutParams(layoutParams);
        // set the background color
        statusView.setBackgroundColor(color);
        return statusView;
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest pixel, e.g. 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Reports a first launch of this version: true when no version is stored, the stored one is
     * empty, or it differs from the installed version name, e.g. stored "1.2" with installed "1.3"
     * returns true.
     */
    public static boolean getIsFirst(Context mcon) {
        String version = SharedPreferencesConfig.GetCurrentVersion(mcon);
        // If getVersionName fails and returns null, equals(null) is false, so this also reports a
        // first run.
        if (version == null || version.equals("") || !version.equals(Utils.getVersionName(mcon))) {
            return true;
        }

        return false;
    }

    private static String getMobileType() {
        return Build.MANUFACTURER;
    }

    public static String getNetworkCountry(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The ISO code comes from the registered network, e.g. "us" becomes "US"; with no network
        // registration the result can be empty.
        return telephonyManager.getNetworkCountryIso().toUpperCase();
    }

    public static String getPackageNameString(Context context) {
        return context.getPackageName();
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getPhoneType() {
        return Build.MANUFACTURER;
    }

    /**
     * Looks up the name of the process with the given pid among this app's running processes;
     * returns null when the activity service or list is missing or no entry matches.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = null;
        if (am != null) {
            processes = am.getRunningAppProcesses();
        }
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid)
                    return info.processName;
            }
        }
        return null;
    }

    /**
     * 根据拼装参数，然后进行MD5得到stamp
     *
     * @param context
     * @param params
     * @return
     */
    public static String getStamp(Context context, String params) {
        // Builds a request stamp from seconds since the epoch minus the stored mid time, e.g. now
        // 1000 and stored 40 append "960" to params.
        long cur = System.currentTimeMillis() / 1000;
        params += (cur - SharedPreferencesConfig.GetMidTime(context));
        // A fixed suffix is appended before the whole string is hashed with MD5, so any change to
        // params, time offset or suffix changes the stamp.
        params += "this_is_mobile_2014";
        return MD5.getMD5(params);

    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Derives a stable hashed device ID from device ID, SIM serial and Android ID; any exception
     * thrown while reading them also yields an empty string.
     */
    public static String getUID(Context context) {
        String uid = "";

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns "" when there is no telephony service or when READ_PHONE_STATE is not
            // granted.
            if (telephonyManager == null || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return uid;
            }
            // String concatenation turns a null from the telephony or settings calls into the text
            // "null", so hashCode below never fails on a null.
            String deviceId = "" + telephonyManager.getDeviceId();
            String simSerial = "" + telephonyManager.getSimSerialNumber();
            String androidId = "" + Settings.Secure.getString(context.getContentResolver(), "android_id");
            if (deviceId != null) {
                // The UUID's high 64 bits come from the Android ID hash and its low 64 bits from
                // the device ID hash shifted into the upper half ORed with the SIM serial hash;
                // the UUID text is then MD5-hashed.
                UUID uuid = new UUID((long) androidId.hashCode(), (long) deviceId.hashCode() << 32 | (long) simSerial.hashCode());
                uid = MD5.getMD5(uuid.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uid;
    }

    public static String getUserContent() {
        String phone_model = getPhoneModel();
        String manufactrer = getPhoneType();
        String version_sys = getSystemVersion();
        String version_app = getVersionName(MyApplication.getInstance());
        // The leading blank lines and separator leave room for text above a block listing
        // manufacturer, model, OS release and app version, one per line.
        return " \n \n \n \n \n \n \n"
                + "---------------------------------------------\n"
                + "manufactrer:" + manufactrer + "\n"
                + "device:" + phone_model + "\n"
                + "systemVersion:" + version_sys + "\n"
                + "appVersion:" + version_app + "\n";
    }

    public static int getVersionCode(Context mcon) {// 获取版本号
        // Stays 0 when the package lookup fails, so callers get 0 rather than an exception.
        int versionCode = 0;
        String packname = mcon.getPackageName();
        try {
            PackageManager pm = mcon.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(packname, 0);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context mcon) {// 获取版本名
        // Stays null when the package lookup fails; getIsFirst treats that as a new version.
        String versionName = null;
        String packname = mcon.getPackageName();
        try {
            PackageManager pm = mcon.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(packname, 0);

            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 根据电话号码获取此联系人头像
     *
     * @param context
     * @param phoneNumeber
     */
    public static Bitmap get_people_image(Context context, String phoneNumeber) {
        // Returns null when no contact matches the number, when the contact has no photo or when
        // any step throws.
        Bitmap bitmap = null;
        Cursor cursor = null;
        try {

            // The contacts phone filter URI matches contacts by phone number; only the first
            // matching row is used.
            Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/"
                    + phoneNumeber);
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int contactId_idx = cursor.getColumnIndex(
                        ContactsContract.Data.CONTACT_ID);
                Long contactid = cursor.getLong(contactId_idx);
                // The row's contact ID is turned into the contact's URI so the platform can open
                // its photo stream.
                Uri uri1 = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(
                        context.getContentResolver(), uri1);
                bitmap = BitmapFactory.decodeStream(input);
                if (input != null) input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }

        // Closing happens after the try so the cursor is released whether the lookup succeeded or
        // threw.
        if (cursor != null)
            cursor.close();

        return bitmap;
    }

    /**
     * 打开通知权限设置
     *
     * @param mContext
     * @return is open success
     */
    public static boolean gotoNotificationAccessSetting(Context mContext) {
        // Returns true once a settings screen has been started. Only ActivityNotFoundException
        // triggers the fallback; other exceptions from the first start propagate to the caller.
        try {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            // NEW_TASK lets a non-activity context, such as the application, start the screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {//普通情况下找不到的时候需要再特殊处理找一次
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Fallback targets the settings app's notification-access activity directly and
                // asks it to show that fragment, for devices where the standard action has no
                // handler.
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity");
                intent.setComponent(cn);
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                mContext.startActivity(intent);
                return true;
            } catch (Exception e1) {
                LogE.e("NLService", "崩了：" + e1.getMessage());
                e1.printStackTrace();
                return false;
            }
        }
    }

    /**
     * Any package the package manager can resolve counts as installed; a NameNotFoundException
     * leaves the info null and gives false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo != null ? true : false;
    }

    /**
     * app当前语言下设置从右向左的语言名field
     *
     * @return boolean
     */
    public static Boolean isArabic(Context tar) {
        // Uses the language stored by switchLanguage, not the system locale, so it is false until
        // a language has been chosen in the app.
        String language = SharedPreferencesConfig.GetSwitchLanguage(tar);
        if (language == null) {
            return false;
        } else if ("".equals(language)) {
            return false;
        }
        // Hebrew (iw), Arabic (ar) and Persian (fa) are the right-to-left codes among those
        // switchLanguage accepts.
        switch (language) {
            case "iw":
                return true;
            case "ar":
                return true;
            case "fa":
                return true;
            default:
                return false;
        }
    }

    /**
     * 录音权限是否打开
     *
     * @return
     */
    public static boolean isAudioPermission() {
        // Checks against the application context, so it needs no activity and reflects the
        // app-wide grant.
        if (PermissionChecker.checkSelfPermission(MyApplication.getInstance(), Manifest.
                permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Below API 23, or when the telecom service is unavailable, the app is always treated as not
     * the default dialer; otherwise the default dialer package is compared with this app's
     * package.
     */
    public static boolean isNotDefaultDialer(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                String packageName = telecomManager.getDefaultDialerPackage();
                if (context.getPackageName().equals(packageName)) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public static boolean isOpenWindowPermission(Context mcon) {
        // Before API 23 overlay permission is granted at install time, so true is returned without
        // a runtime check.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(mcon)) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public static boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        try {
            ActivityManager myAM = (ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (myAM != null) {
                List<ActivityManager.RunningServiceInfo> myList = myAM
                        .getRunningServices(100);
                if (myList.size() <= 0) {
                    return false;
                }
                for (int i = 0; i < myList.size(); i++) {
                    String mName = myList.get(i).service.getClassName();
                    if (mName.equals(serviceName)) {
                        isWork = true;
                        break;
                    }
                }
            }
        } catch (Exception | NoClassDefFoundError e) {
            e.printStackTrace();
            isWork = true;
        }
        return isWork;
    }

    public static boolean isXiaoMi() {
        // Exact, case-sensitive match on the manufacturer string.
        return Utils.getMobileType().equals("Xiaomi");
    }

    public static boolean notificationListenerEnable(Context context) {
        boolean enable = false;
        String packageName = context.getPackageName();
        // The secure setting lists the enabled notification listener components; a plain substring
        // test on this package name decides whether one of ours is in it.
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (flat != null) {
            enable = flat.contains(packageName);
        }
        return enable;
    }

    /**
     * 设置状态栏颜色
     *
     * @param activity the activity
     * @param color    the color
     */
    public static void setColor(Activity activity, int color) {
        // The status view is drawn under a translucent status bar and the content is pushed below
        // it. This must run after setContentView, because the first child of the content frame is
        // read below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 创建一个View
            View statusView = createStatusView(activity, color);
            // 获取根视图 ContentView
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // Adding to the decor view places the colored strip at the top of the window; each
            // call adds another strip.
            decorView.addView(statusView);
            ViewGroup rootView = (ViewGroup) ((ViewGroup) activity
                    .findViewById(android.R.id.content)).getChildAt(0);
            // Fitting system windows pads the root layout by the status bar height so it is not
            // hidden under the strip.
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }

    public static void setDrawableLeft(TextView textView, int id, int padding) {
        textView.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
        // The padding argument is in dp and is converted to pixels with the application's density.
        textView.setCompoundDrawablePadding(Utils.dip2px(MyApplication.getInstance(), padding));
    }

    public static void setTranslucentForDrawerLayout(Activity activity, DrawerLayout drawerLayout) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // A DrawerLayout's first child is the main content and its second is the drawer; only
            // the content is padded below the status bar, so the drawer and the layout itself draw
            // underneath it.
            ViewGroup contentLayout = (ViewGroup) drawerLayout.getChildAt(0);
            contentLayout.setFitsSystemWindows(true);
            contentLayout.setClipToPadding(true);
            ViewGroup vg = (ViewGroup) drawerLayout.getChildAt(1);
            vg.setFitsSystemWindows(false);
            drawerLayout.setFitsSystemWindows(false);
        }
    }

    public static void shareAudio(Context context, String path) {
        File file = new File(path);
        Uri uri;
        // Up to API 25 a raw file URI is shared; above that the file is exposed through this app's
        // FileProvider authority, which must match the provider declared for the app.
        if (Build.VERSION.SDK_INT <= 25) {
            uri = Uri.parse("file://" + file.getAbsolutePath());
        } else {
            uri = FileProvider.getUriForFile(context, "com.prilavio.acr.provider", file);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("audio/*");
        // The read grant lets the receiving app open a FileProvider URI without its own storage
        // access.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = Intent.createChooser(shareIntent, context.getResources().getString(R.string.share));
        // The chooser carries NEW_TASK as well, because the context may be a non-activity context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void showMarket(Context con, String appPackageName) {
        try {
            // Opens the store app's URL handler with a market URI; when the store is missing the
            // launch intent is null and the resulting exception falls through to the web page.
            Intent intent = con.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            android.content.ComponentName cn = new android.content.ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
            intent.setComponent(cn);
            intent.setData(Uri.parse("market://details?id=" + appPackageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            con.startActivity(intent);
        } catch (Exception e) {
            try {
                // Fallback opens the web store page in whatever handles the URL; if that also
                // fails the error is only printed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                con.startActivity(intent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

    }

    /**
     * Posts the launch of the tips screen 500 ms later. The Handler binds to the calling thread's
     * Looper, so this must be called from such a thread, usually the main thread.
     */
    public static void showTips(final Activity activity, boolean isFront, boolean isBack, boolean isFromGuide) {
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                activity.startActivity(new Intent(activity, XiaoMiTipsActivity.class));
            }
        };
        handler.postDelayed(r, 500);
    }

    public static boolean supportNotification() {
        // True only for API 21 through 24, since KITKAT_WATCH is 20 and N_MR1 is 25 and both
        // bounds are exclusive.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1;
    }

    /**
     * Maps a stored language code to a Locale with a fixed region, e.g. "ar" becomes Arabic (Iraq)
     * and "zh-TW" becomes Traditional Chinese.
     */
    public static void switchLanguage(Context mcon, String language) {
        Resources resources = mcon.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();


        if (language.equals("en")) {
            config.locale = Locale.US;
        } else if (language.equals("en_GB")) {
            config.locale = Locale.UK;
        } else if (language.equals("en_CA")) {
            config.locale = Locale.CANADA;
        } else if (language.equals("hi")) {
            config.locale = new Locale("hi", "IN");
        } else if (language.equals("bn")) {
            config.locale = new Locale("bn", "BD");
        } else if (language.equals("fa")) {
            config.locale = new Locale("fa", "IR");
        } else if (language.equals("ru")) {
            config.locale = new Locale("ru", "RU");
        } else if (language.equals("tr")) {
            config.locale = new Locale("tr", "TR");
        } else if (language.equals("in")) {
            config.locale = new Locale("in", "ID");
        } else if (language.equals("ms")) {
            config.locale = new Locale("ms", "MY");
        } else if (language.equals("zh")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("ar")) {
            config.locale = new Locale("ar", "IQ");
        } else if (language.equals("es")) {
            config.locale = new Locale("es", "ES");
        } else if (language.equals("pt")) {
            config.locale = new Locale("pt", "PT");
        } else if (language.equals("th")) {
            config.locale = new Locale("th", "TH");
        } else if (language.equals("iw")) {
            config.locale = new Locale("iw", "IL");
        } else if (language.equals("de")) {
            config.locale = Locale.GERMANY;
        } else if (language.equals("zh-TW")) {
            config.locale = Locale.TRADITIONAL_CHINESE;
        } else if (language.equals("fr")) {
            config.locale = Locale.FRANCE;
        } else if (language.equals("ko")) {
            config.locale = Locale.KOREA;
        } else if (language.equals("vi")) {
            config.locale = new Locale("vi", "VN");
        }
        // An unknown code leaves the current locale in place, but the configuration is still
        // reapplied and the code is still saved.
        resources.updateConfiguration(config, dm);

        // Persisting the code is what isArabic reads later.
        SharedPreferencesConfig.SetSwitchLanguage(mcon, language);
    }

    public static void toast(Context context) {
        MyApplication.getInstance();
        String key = UmengUtils.TIP_SHOW_TIME;
        if (LogE.isLog) {
            LogE.e("testumeng", "免提的引导");
        }
        // Inflates the speaker-tip layout into a long toast along the bottom edge, raised 48 dp.
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_speaker, null);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, Utils.dip2px(context, 48));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastRoot);
        toast.show();
    }

    public static int[] unDisplayViewSize(View view) {
        // UNSPECIFIED specs let the view report its natural size even before it has been laid out
        // or attached; the result is {width, height} in pixels.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
        int[] measuredDimension = new int[2];
        measuredDimension[0] = view.getMeasuredWidth();
        measuredDimension[1] = view.getMeasuredHeight();
        return measuredDimension;
    }

    //-------------------------------------------------------inner class-------------------------------------------------------------------------

    /**
     * The type Auto back task.
     */
    static class DEEPAutoBackTask extends TimerTask {
        /**
         * Runs on the Timer's background thread at each tick and does nothing until notification
         * access for this package is enabled.
         */
        @Override
        public void run() {
            if (notificationListenerEnable(MyApplication.getInstance())) {
                // Cancelling and clearing the timer stops further ticks, so the switch to the main
                // screen happens once.
                if (autoback_timer != null) {
                    autoback_timer.cancel();
                    autoback_timer = null;
                }

                if (dialog_per != null) {
                    dialog_per.dismiss();
                }

                // The analytics event is logged only while the stored first-enter flag is set.
                if (SharedPreferencesConfig.getIsFirstEnterSystem(MyApplication.getInstance())) {
                    String key = UmengUtils.FIRST_ENTER_OPEN_NOTIFY;

                    LogE.e(UmengUtils.UMENG, "首次进入通知权限开启数(15s内)");

                }
                if (!isFromGuide) {
                    String key = UmengUtils.MAIN_TIP_OPEN_SUCCESS;

                    LogE.e(UmengUtils.UMENG, "通过首页引导成功开启通知管理(15s内)");

                }

                if (isFromOldUser) {
                    LogE.e(UmengUtils.UMENG, "升级过来的用户开启(15s内)");
                    String key = UmengUtils.OLD_USER_OPEN_NOTIFICATION;

                }

                // Marks the guide as shown, then opens MainActivity with extra "C" set to true,
                // fades between screens and finishes the stored activity so Back does not return
                // to it.
                SharedPreferencesConfig.setShowGuide(mActivity);
                Intent FirstApp = new Intent();
                FirstApp.putExtra("C", true);
                FirstApp.setClass(mActivity, MainActivity.class);
                mActivity.startActivity(FirstApp);
                mActivity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                mActivity.finish();

            }

        }
    }
}
