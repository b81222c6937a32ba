/*
 * Shows the activity_tips layout as a full-width panel anchored to the bottom of the screen. The
 * panel also shows over the lock screen, takes no focus and lets touches elsewhere through. The
 * close icon logs a cancel message whose text depends on the isFromGuide flag passed at
 * construction, then dismisses the dialog.
 */
package com.prilavio.acr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.UmengUtils;

public class NotifyPermision extends Dialog{
	private Context context;
	private TextView mTitleTv;
	private ImageView mCloseIv;
	/**
	 * True when opened from the guide flow and false when opened from the main page; it chooses
	 * which log message the close icon writes.
	 */
	private boolean isFromGuide;

	public NotifyPermision(Context context, int themeResId , boolean isFromGuide) {
		super(context, themeResId);
		this.context=context;
		this.isFromGuide = isFromGuide;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips);
		Typeface typeface = TypeUtils.getRegular();
		mCloseIv = (ImageView)findViewById(R.id.iv_close);
		mTitleTv = (TextView)findViewById(R.id.tv_title);
		mTitleTv.setTypeface(typeface);
		mCloseIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isFromGuide) {
					MyApplication.getInstance();
					String eventKey = UmengUtils.SYSTEM_TIP_GUIDE_CANCLE;
					LogE.e(UmengUtils.UMENG,"系统页权限引导点击取消数（引导页跳转）");
					
				}else {
					MyApplication.getInstance();
					String eventKey = UmengUtils.SYSTEM_TIP_MAIN_CANCLE;
					LogE.e(UmengUtils.UMENG,"系统页权限引导点击取消数(主页跳转)");
				}
				dismiss();		
			}
		});
		
		Window window = getWindow();
		View decorView = window.getDecorView();
		// Clearing the decor padding lets the MATCH_PARENT width below reach the screen edges.
		decorView.setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		// Assignment replaces any flags already in params. NOT_TOUCH_MODAL passes touches outside
		// the panel to windows behind it, and NOT_FOCUSABLE keeps key input with the underlying
		// window.
		params.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		window.setAttributes(params);
		setCanceledOnTouchOutside(false);
	}
	
	
}
