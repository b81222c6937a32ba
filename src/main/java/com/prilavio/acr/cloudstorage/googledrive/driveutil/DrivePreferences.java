/*
 * Stores Google Drive login state through static getters and setters over SharedPreferences
 * reached via MyApplication.getInstance(). Each value lives in its own preferences file whose name
 * equals its key, opened in multi-process mode. Setters write with apply, so the disk write
 * happens asynchronously while later reads in this process see the new value at once. String
 * getters return null, and getTokenTime returns 0, when nothing has been saved.
 */
package com.prilavio.acr.cloudstorage.googledrive.driveutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.prilavio.acr.application.MyApplication;

public class DrivePreferences {

	public static String getGooleEmail() {
		return MyApplication.getInstance().getSharedPreferences("GooleEmail", Context.MODE_MULTI_PROCESS).getString("GooleEmail", null);
	}
	
	
	public static void setGooleEmail(String email) {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("GooleEmail", Context.MODE_MULTI_PROCESS);
		Editor editor = sp.edit();
		editor.putString("GooleEmail", email);
		editor.apply();
	}
	
	
	
	/**
	 * Returns the code saved by the login dialog, or null before any login.
	 */
	public static String getAuthCode() {
		return MyApplication.getInstance().getSharedPreferences("AuthCode", Context.MODE_MULTI_PROCESS).getString("AuthCode", null);
	}
	
	
	public static void setAuthCode(String authCode) {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("AuthCode", Context.MODE_MULTI_PROCESS);
		Editor editor = sp.edit();
		editor.putString("AuthCode", authCode);
		editor.apply();
	}

	
	public static String getAccessToken() {
		return MyApplication.getInstance().getSharedPreferences("AccessToken", Context.MODE_MULTI_PROCESS).getString("AccessToken", null);
	}
	
	
	public static void setAccessToken(String accessToken) {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("AccessToken", Context.MODE_MULTI_PROCESS);
		Editor editor = sp.edit();
		editor.putString("AccessToken", accessToken);
		editor.apply();
	}
	
	
	public static String getRefreshToken() {
		return MyApplication.getInstance().getSharedPreferences("RefreshToken", Context.MODE_MULTI_PROCESS).getString("RefreshToken", null);
	}
	
	
	public static void setRefreshToken(String refreshToken) {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("RefreshToken", Context.MODE_MULTI_PROCESS);
		Editor editor = sp.edit();
		editor.putString("RefreshToken", refreshToken);
		editor.apply();
	}
	
	
	/**
	 * Saved and returned as a string, not a number.
	 */
	public static String getExpiresIn() {
		return MyApplication.getInstance().getSharedPreferences("ExpiresIn", Context.MODE_MULTI_PROCESS).getString("ExpiresIn", null);
	}
	
	
	public static void setExpiresIn(String expiresIn) {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("ExpiresIn", Context.MODE_MULTI_PROCESS);
		Editor editor = sp.edit();
		editor.putString("ExpiresIn", expiresIn);
		editor.apply();
	}
	
	
	/**
	 * Seconds since the epoch at the last setTokenTime call, or 0 if it was never called.
	 */
	public static long getTokenTime() {
		return MyApplication.getInstance().getSharedPreferences("TokenTime", Context.MODE_MULTI_PROCESS).getLong("TokenTime", 0);
	}
	
	
	public static void setTokenTime() {
		SharedPreferences sp = MyApplication.getInstance().getSharedPreferences("TokenTime", Context.MODE_MULTI_PROCESS);
		Editor editor = sp.edit();
		// Stored in whole seconds: a clock reading of 12,345,678 ms is saved as 12,345.
		editor.putLong("TokenTime", System.currentTimeMillis() / 1000);
		editor.apply();
	}
	
}
