/*
 * Shows a dialog with a WebView that opens the Google OAuth consent page and checks each finished
 * page for the redirect. When the redirect carries a code, the code is stored through
 * DrivePreferences, the dialog closes and success receives the code. An access_denied redirect
 * closes the dialog and calls onFailure. Cancelling the dialog calls neither callback.
 */
package com.prilavio.acr.cloudstorage.googledrive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.prilavio.acr.R;
import com.prilavio.acr.cloudstorage.googledrive.DriveStatic;
import com.prilavio.acr.cloudstorage.googledrive.driveutil.DrivePreferences;

public class DialogUtil {

	
	public static void showLoginDialog(final Activity activity, final LoginCallBack loginCallBack) {
		final Dialog alertDialog = new Dialog(activity);
		alertDialog.setContentView(R.layout.dialog_drive_webview);
		WebView mDialogDriveWebView = (WebView) alertDialog.findViewById(R.id.dialog_drive_webview);
		final ProgressBar mDialogDriveProgress = (ProgressBar) alertDialog.findViewById(R.id.dialog_drive_progress);
		

		mDialogDriveWebView.getSettings().setJavaScriptEnabled(true);
		// Index 5 of the shared mobile user-agent list is sent with every page load.
		mDialogDriveWebView.getSettings().setUserAgentString(DriveStatic.userAgentsMobile[5]);
		mDialogDriveWebView.getSettings().setUseWideViewPort(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			// On API 21 and 22 only, the WebView draws in software.
			mDialogDriveWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		
		mDialogDriveWebView.setWebViewClient(new WebViewClient() {

			// Lets only the first page that carries a code be handled, so a repeated load neither
			// stores nor reports the code again.
			boolean authComplete = false;
			Intent resultIntent = new Intent();
			String authCode;
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Matches a URL whose query starts with code; the value is then read through
				// Uri.parse, which decodes percent-escapes.
				if (url.contains("?code=") && authComplete == false) {
					Uri uri = Uri.parse(url);
					authCode = uri.getQueryParameter("code");
					authComplete = true;
					resultIntent.putExtra("code", authCode);
					activity.setResult(Activity.RESULT_OK, resultIntent);
					activity.setResult(Activity.RESULT_CANCELED, resultIntent);
					DrivePreferences.setAuthCode(authCode);
					alertDialog.dismiss();
					if (loginCallBack != null) {
						loginCallBack.success(authCode);
					}
				} else if (url.contains("error=access_denied")) {
					alertDialog.dismiss();
					if (loginCallBack != null) {
						loginCallBack.onFailure();
					}
				}
				// Runs after every finished page, including pages matching neither case, so the
				// spinner hides as soon as the consent page first loads.
				mDialogDriveProgress.setVisibility(ProgressBar.GONE);
			}
			
		});
		alertDialog.show();
		
		alertDialog.setTitle(R.string.login);
		alertDialog.setCancelable(true);
		// Loading starts only after the dialog is shown and asks for offline access alongside the
		// Drive and email scopes.
		mDialogDriveWebView.loadUrl(DriveStatic.ACCOUNTS_HOST + "/o/oauth2/v2/auth?redirect_uri=https://localhost&response_type=code&client_id=YOUR_CLIENT_ID.apps.googleusercontent.com&scope=https://www.googleapis.com/auth/drive+https://www.googleapis.com/auth/drive.appdata+https://www.googleapis.com/auth/drive.file+https://www.googleapis.com/auth/drive.metadata+https://www.googleapis.com/auth/userinfo.email&access_type=offline");
	}
	
}
