/*
 * Sets up process-wide services when the app starts: logging, record data cleanup, the image
 * loader, an OkHttp client with a 5 s connect and 10 s read timeout, and a server time fetch. The
 * fetch runs only in the main process and only when phone-state permission is granted. While the
 * stored first-run flag is set, it also maps the device locale to a language code, saves it and
 * clears the flag. onCreate stores this instance in the static field that getInstance returns, so
 * static helpers that read preferences through getInstance depend on onCreate having run first.
 */
package com.prilavio.acr.application;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.v4.content.ContextCompat;

import com.httputils.http.okhttp.OkHttpUtils;
import com.prilavio.acr.utis.GetServerTime;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.RecordUtil;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.utis.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.xutils.x;

public class MyApplication extends Application {

	/**
	 * Returns the device locale's language code, or an empty string if reading it throws.
	 */
	private String WhatLanguage() {
		String lanStr = "";
		try {
			lanStr = Locale.getDefault().getLanguage();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lanStr;
	}

	private static MyApplication singleton;

	public static MyApplication getInstance() {
		synchronized (MyApplication.class) {
			if (singleton == null) {
				singleton = new MyApplication();
			}
			return singleton;
		}
	}

	public static boolean isStartRecord = false;

	@Override
	public void onCreate() {
		// 控制AsyncTask的加载

		try {
			// Forces AsyncTask's class to load and initialise here, on the thread running
			// onCreate; any failure is swallowed.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
			// ignored
		}
		super.onCreate();
		singleton = this;

		super.onCreate();

		x.Ext.init(this);

		LogE.init(this);

		RecordUtil.saveOldRecordData();
		RecordUtil.initClearData();

		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(getApplicationContext()));

		String processName = Utils.getProcessName(this, Process.myPid());
		if (processName != null) {
			// The main process is named after the package, so other processes of the app skip the
			// server time fetch.
			boolean defaultProcess = processName.equals(this.getPackageName());
			if(LogE.isLog){
				LogE.e("servertime", "defaultProcess:"+defaultProcess);
			}
			if(defaultProcess) {
				if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					// You can use the API that requires the permission.
					GetServerTime.getServerTime(this);
				}
			}
		}


		if(SharedPreferencesConfig.GetSystemLanguage(getApplicationContext())){
			// The flag is cleared before the mapping runs, so the mapping happens only on this
			// first launch.
			SharedPreferencesConfig.SetSystemLanguage(getApplicationContext(), false);

			String switchLanguage = WhatLanguage();
			if(switchLanguage == null || "".equals(switchLanguage))
				SharedPreferencesConfig.SetSwitchLanguage(getApplicationContext(), "en");
			else {
				if (switchLanguage.equals("hi")) {
					SharedPreferencesConfig.SetSwitchLanguage(getApplicationContext(), "hi");
				} else if (switchLanguage.equals("ar")) {
					SharedPreferencesConfig.SetSwitchLanguage(getApplicationContext(), "ar");
				} else {
					// Languages other than hi and ar fall back to English chosen by country; a
					// French locale in Canada (fr, CA) stores en_CA, and an empty country or a
					// failed read stores en.
					try {
						String country = Locale.getDefault().getCountry();
						if(country == null || "".equals(country))
							SharedPreferencesConfig.SetSwitchLanguage(getApplicationContext(), "en");
						else {
							if(country.equals("GB")) {
								SharedPreferencesConfig.SetSwitchLanguage(getApplicationContext(), "en_GB");
							} else if(country.equals("CA")) {
								SharedPreferencesConfig.SetSwitchLanguage(getApplicationContext(), "en_CA");
							} else {
								SharedPreferencesConfig.SetSwitchLanguage(getApplicationContext(), "en");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						SharedPreferencesConfig.SetSwitchLanguage(getApplicationContext(), "en");
					}
				}
			}
		}

		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(5000L, TimeUnit.MILLISECONDS)
				.readTimeout(10000L, TimeUnit.MILLISECONDS)
				.build();
		OkHttpUtils.initClient(client);
	}

}
