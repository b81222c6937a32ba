/*
 * Receives the outcome of the Drive login dialog: the authorization code or a failure.
 */
package com.prilavio.acr.cloudstorage.googledrive.dialog;

public interface LoginCallBack {

	
	void success(String authCode);
	
	void onFailure();
	
}
