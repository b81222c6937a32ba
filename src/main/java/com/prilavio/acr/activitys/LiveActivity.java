/*
 * Shows a one-pixel window pinned to the top-left corner, and closes it on the first touch or when
 * the screen turns on. onCreate shrinks the window, registers a screen-on receiver that onDestroy
 * unregisters, and updates a stored day marker through addUmeng.
 */
package com.prilavio.acr.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.utis.UmengUtils;

import java.util.Calendar;

/**
 * 1像素透明保活 Activity
 */
public class LiveActivity extends Activity {
	
	private ScreenReceive screenReceiver;

	/**
	 * Keeps a day marker in preferences. A value of -1 from getCurDay means none is stored yet, so
	 * today's day of year is saved; on a later day the marker becomes -2 and stays there. Example:
	 * saved on day 100, a call on day 101 writes -2, and every later call finds -2 and changes
	 * nothing.
	 */
	private void addUmeng() {

		int curDay = SharedPreferencesConfig.getCurDay(this);
		Calendar cal = Calendar.getInstance();
		int today = cal.get(Calendar.DAY_OF_YEAR);

		if (curDay == -1) {
			SharedPreferencesConfig.setCurDay(this, today);
		}
		else {
			if (today != curDay) {
				if (curDay != -2) {
					SharedPreferencesConfig.setCurDay(this, -2);
					//驻扎通知的点击量
					MyApplication.getInstance();
					String eventName = UmengUtils.RESIDENTOTICE;
				}
			}
		}
	}

	 @Override
     protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 Window mWindow = getWindow();
		 // Top-left gravity with x and y of 0 pins the window to the corner; a width and height of
		 // 1 make it a single pixel.
		 mWindow.setGravity(Gravity.LEFT | Gravity.TOP);//窗口停靠在左上角，等待被布局
		 WindowManager.LayoutParams params = mWindow.getAttributes();
		 params.x = 0;
		 params.y = 0;
		 params.height = 1;
		 params.width = 1;
		 mWindow.setAttributes(params);

		 IntentFilter filter = new IntentFilter();
		 filter.addAction(Intent.ACTION_SCREEN_ON);
		 filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		 screenReceiver = new ScreenReceive();
		 this.registerReceiver(screenReceiver, filter);
		 addUmeng();

	 }
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		// Pairs with the registration in onCreate.
		this.unregisterReceiver(screenReceiver);
    }
    
    @Override
    protected void onPause() {
    	 super.onPause();
    	 getApplicationContext();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	getApplicationContext();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent motion) {
    	// Any touch that reaches the window closes it.
    	finish();
    	return super.onTouchEvent(motion);
    }
	
	class ScreenReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only ACTION_SCREEN_ON, and the action is still checked before
			// finishing.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

				LiveActivity.this.finish();
			}
		}

	}
	
}
