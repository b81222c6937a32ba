/*
 * Watches posted notifications on Android 9 and later, keeps only those from com.android.dialer,
 * and saves each title as the caller's number or name. The title is read on the listener callback;
 * formatting and saving are handed to Utils.fixedThreadPool, and removals are ignored.
 */
package com.prilavio.acr.services;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.utis.EZSingletonHelper;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.utis.Utils;

public class NLService extends NotificationListenerService {
  @Override
  public void onDestroy() {
    super.onDestroy();
  }
  
  @Override
  public void onNotificationPosted(StatusBarNotification statusBarNotification) {
    super.onNotificationPosted(statusBarNotification);
    Notification mNotification = statusBarNotification.getNotification();
    // Below API 28 (P) every notification is ignored.
    if (mNotification == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
      return;
    }
    
    String pkgname = statusBarNotification.getPackageName();
    if (TextUtils.isEmpty(pkgname)) return;
    // only the system dialer's notifications carry the caller info
    boolean isNeedHandleIt = "com.android.dialer".equals(pkgname);
    
    if (isNeedHandleIt) {
      Log.e("NLService", "onNotificationPosted: pkgname= " + pkgname);
      Bundle extras = mNotification.extras;
      if (extras != null) {
        // "android.title" is the key behind Notification.EXTRA_TITLE; the empty default folds a
        // missing title into the isEmpty check.
        String title = extras.getString("android.title", "");
        if (TextUtils.isEmpty(title)) return;
        Log.e("NLService", "onNotificationPosted: title= " + title);
        dealWithCallerInfo(title);
        
      }
    }
  }
  
  @Override
  public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
    super.onNotificationRemoved(statusBarNotification);
  }
  
  private void dealWithCallerInfo(final String title) {
    // Only one of number or name is written for each notification.
    Utils.fixedThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        // formatNumber returns null when the title cannot be formatted as a number for the ISO
        // code from getCountryISO, for example a plain name, so that case falls through to
        // setCallerName.
        String format = PhoneNumberUtils.formatNumber(title,
                                                      EZSingletonHelper.getCountryISO(MyApplication
                                                                                              .getInstance()));
        if (!TextUtils.isEmpty(format)) {
          Log.e("NLService", "onNotificationPosted: 来电号码= " + format);
          SharedPreferencesConfig.setCallerNumber(MyApplication.getInstance(), format);
        } else {
          Log.e("NLService", "onNotificationPosted: 来电name= " + title);
          SharedPreferencesConfig.setCallerName(MyApplication.getInstance(), title);
        }
      }
    });
  }
}
