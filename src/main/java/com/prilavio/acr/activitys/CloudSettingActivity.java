/*
 * Cloud upload settings screen with a login/logout row and two toggle rows, one for automatic
 * upload and one for Wi-Fi upload. Its state comes from two places: a stored DrivePreferences
 * access token means logged in, and the switch positions come from AppPreferences. Logging in runs
 * DialogUtil.showLoginDialog and then TokenManager.getToken, whose onSuccess stores the token data
 * and enables the toggles. Logging out asks for confirmation and then calls
 * TokenManager.revokingToken, whose onEnd disables the toggles. The pDialog field is shared by
 * these callbacks: each onStart creates and shows it, and the finishing callbacks dismiss it.
 * Leaving the screen starts auto-upload through UploadManager.
 */
package com.prilavio.acr.activitys;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.cloudstorage.googledrive.dialog.DialogUtil;
import com.prilavio.acr.cloudstorage.googledrive.dialog.LoginCallBack;
import com.prilavio.acr.cloudstorage.googledrive.driveutil.DrivePreferences;
import com.prilavio.acr.cloudstorage.googledrive.manager.token.RevokTokenCallBack;
import com.prilavio.acr.cloudstorage.googledrive.manager.token.TokenCallBack;
import com.prilavio.acr.cloudstorage.googledrive.manager.token.TokenManager;
import com.prilavio.acr.cloudstorage.googledrive.manager.upload.UploadManager;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.UmengUtils;

public class CloudSettingActivity extends BaseActivity implements View.OnClickListener { 
	private TextView mUploadLoginTitle; 
	private TextView mUploadLoginMassage; 
	/**
	 * Toggle rows; they are dimmed to 0.4 alpha and made unclickable whenever no access token is
	 * stored, and restored to full alpha and clickable once one is.
	 */
	private LinearLayout mUploadAutoClick;
	private LinearLayout mUploadWifiClick;
	private SwitchCompat mUploadAutoSwitch;
	private SwitchCompat mUploadWifiSwitch;
	/**
	 * Progress dialog shared by the login and logout callbacks; each onStart replaces it with a
	 * new one, so only the latest dialog is dismissed.
	 */
	private ProgressDialog pDialog; 
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		// initView must run first, because initData writes to the view fields it assigns.
		initView();
		initData();
	}
	
	/**
	 * Refreshes the screen from stored state. A non-null access token counts as logged in, and the
	 * switches always show the AppPreferences values, even while their rows are disabled.
	 */
	private void initData(){
		if(DrivePreferences.getAccessToken()!=null){
			mUploadLoginTitle.setText(R.string.Logout); 
			mUploadLoginMassage.setText(DrivePreferences.getGooleEmail());
			mUploadAutoClick.setAlpha(1.0f);
			mUploadAutoClick.setClickable(true);
			mUploadWifiClick.setAlpha(1.0f);
			mUploadWifiClick.setClickable(true);
		}else{
			mUploadLoginTitle.setText(R.string.login);
			mUploadLoginMassage.setText(R.string.login_to_google_drive);
			mUploadAutoClick.setAlpha(0.4f);
			mUploadAutoClick.setClickable(false);
			mUploadWifiClick.setAlpha(0.4f);
			mUploadWifiClick.setClickable(false);
		}
		mUploadAutoSwitch.setChecked(AppPreferences.isAutoSaveCloud());
		mUploadWifiSwitch.setChecked(AppPreferences.isWifiAutoSaveCloud());
	}
	
	private void initView(){
		ImageView upload_black = (ImageView) findViewById(R.id.upload_black);
		TextView upload_title = (TextView) findViewById(R.id.upload_title);
		LinearLayout upload_login_click = (LinearLayout) findViewById(R.id.upload_login_click);
		mUploadLoginTitle = (TextView) findViewById(R.id.upload_login_title);
		mUploadLoginMassage = (TextView) findViewById(R.id.upload_login_massage); 
		mUploadAutoClick = (LinearLayout) findViewById(R.id.upload_auto_click);
		TextView upload_auto_title = (TextView) findViewById(R.id.upload_auto_title);
		TextView upload_auto_massage = (TextView) findViewById(R.id.upload_auto_massage);
		mUploadAutoSwitch = (SwitchCompat) findViewById(R.id.upload_auto_switch);
		mUploadWifiClick = (LinearLayout) findViewById(R.id.upload_wifi_click);
		TextView upload_wifi_title = (TextView) findViewById(R.id.upload_wifi_title);
		TextView upload_wifi_massage = (TextView) findViewById(R.id.upload_wifi_massage);
		mUploadWifiSwitch = (SwitchCompat) findViewById(R.id.upload_wifi_switch);
		
		Typeface typeReg = TypeUtils.getRegular();
		upload_title.setTypeface(typeReg);
		mUploadLoginTitle.setTypeface(typeReg);
		mUploadLoginMassage.setTypeface(typeReg);
		upload_auto_title.setTypeface(typeReg);
		upload_auto_massage.setTypeface(typeReg);
		upload_wifi_title.setTypeface(typeReg);
		upload_wifi_massage.setTypeface(typeReg);
		
		upload_black.setOnClickListener(this);
		upload_login_click.setOnClickListener(this);
		mUploadAutoClick.setOnClickListener(this);
		mUploadWifiClick.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. The rows, not the switches, carry the listeners, so
		// a tap anywhere on a row acts on it.
		switch (v.getId()) {
		case R.id.upload_login_click:
			// Logged in: confirm before revoking. Cancel only closes the dialog and leaves the
			// token and UI as they are.
			if(DrivePreferences.getAccessToken()!=null){ 
				new AlertDialog.Builder(CloudSettingActivity.this).setTitle(R.string.Logout).setPositiveButton(
						R.string.dialog_ok,
						new DialogInterface.OnClickListener() { 
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								TokenManager.revokingToken(new RevokTokenCallBack(){

									@Override
									public void onEnd() { 
										// The null check covers onEnd arriving when no onStart has
										// created the dialog.
										if(pDialog != null){ 
											pDialog.dismiss();
										}
										if(mUploadLoginMassage != null){
											mUploadLoginTitle.setText(R.string.login);
											mUploadLoginMassage.setText(R.string.login_to_google_drive);
										}
										// Revoking disables the toggle rows to match the
										// logged-out state from initData, but the stored switch
										// values are left unchanged.
										mUploadAutoClick.setAlpha(0.4f);
										mUploadAutoClick.setClickable(false);
										mUploadWifiClick.setAlpha(0.4f);
										mUploadWifiClick.setClickable(false);
									}

									@Override
									public void onStart() {
										pDialog = new ProgressDialog(CloudSettingActivity.this);
										pDialog
										.setMessage(MyApplication.getInstance().getString(R.string.Logging_Out));
										pDialog.setIndeterminate(false);
										pDialog.show();
									} 
									
								});
							}
						})
						.setNegativeButton(R.string.dialog_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {

									}
								}).show();
				
			}else{ 
				// Logged out: a successful login dialog only starts the token request, and the
				// screen changes only when TokenManager reports onSuccess.
				DialogUtil.showLoginDialog(this, new LoginCallBack() { 
					@Override
					public void success(String username) { 
						if(LogE.isLog) LogE.e("wbb", "登陆成功");
						TokenManager.getToken(new TokenCallBack(){

							@Override
							public void onFailure() { 
			        			// On token failure only the progress dialog is closed, so the
			        			// screen stays in its logged-out state.
			        			if(pDialog != null){ 
			        				pDialog.dismiss();
			        			}
							}

							@Override
							public void onStart() { 
								pDialog = new ProgressDialog(CloudSettingActivity.this);
								pDialog.setMessage(getString(R.string.Contacting_Google));
								pDialog.setIndeterminate(false);
								// Cancelable, so the user can dismiss the progress dialog; the
								// token callbacks are not cancelled by this.
								pDialog.setCancelable(true);
								pDialog.show();
							}

							@Override
							public void onSuccess(String accessToken,
									String expiresIn, String refreshToken,
									String mGoogleEmail) { 
								// 保存Token和当前时间
				    			DrivePreferences.setAccessToken(accessToken);
				    			// The expiry value and the time recorded by setTokenTime are
				    			// stored together with the access token.
				    			DrivePreferences.setExpiresIn(expiresIn);
				    			DrivePreferences.setTokenTime();
				    			// 如果第一次授权，refresh token不为空
				    			if(refreshToken!=null && !"".equals(refreshToken)){
				    				DrivePreferences.setRefreshToken(refreshToken);
				    			}
				    			// An empty or null email leaves both the stored email and the
				    			// message text as they were.
				    			if(mGoogleEmail!=null && !"".equals(mGoogleEmail)){
				    				DrivePreferences.setGooleEmail(mGoogleEmail);
				    				if(mUploadLoginMassage != null){
				    					mUploadLoginMassage.setText(mGoogleEmail);
									}
				    			}  
				    			// Enables both toggle rows, matching the logged-in branch of
				    			// initData.
				    			if(mUploadLoginTitle != null){
									mUploadLoginTitle.setText(R.string.Logout);
									mUploadAutoClick.setAlpha(1.0f);
									mUploadAutoClick.setClickable(true);
									mUploadWifiClick.setAlpha(1.0f);
									mUploadWifiClick.setClickable(true);
								}

								if(pDialog != null){ 
									pDialog.dismiss();
								}
								String google_drive_login_success = UmengUtils.google_drive_login_success;
							}
							});
					}

					@Override
					public void onFailure() {  
						if(LogE.isLog) LogE.e("wbb", "登陆失败");
					}
				});
			}
			break;
		case R.id.upload_black:
			finish();
			overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
			break;
		case R.id.upload_auto_click:
			// The stored flag, not the switch, decides the new value. Both the switch and the
			// preference are set to the inverse of that flag, which keeps them in step.
			if(AppPreferences.isAutoSaveCloud()){
				mUploadAutoSwitch.setChecked(false);
				AppPreferences.setAutoSaveCloud(false);
			}else{
				mUploadAutoSwitch.setChecked(true);
				AppPreferences.setAutoSaveCloud(true);
				String setting_auto_upload_open = UmengUtils.setting_auto_upload_open;
			}
			break;  
		case R.id.upload_wifi_click:
			// Same inversion as the auto-upload row, applied to the Wi-Fi setting.
			if(AppPreferences.isWifiAutoSaveCloud()){
				mUploadWifiSwitch.setChecked(false);
				AppPreferences.setWifiAutoSaveCloud(false);
			}else{
				mUploadWifiSwitch.setChecked(true);
				AppPreferences.setWifiAutoSaveCloud(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() { 
		super.onDestroy();
		// Auto-upload is started on every destroy of this screen, with the application instance as
		// context, because this activity is being torn down.
		UploadManager.startAutoUpload(MyApplication.getInstance()); 
	} 
	
}
