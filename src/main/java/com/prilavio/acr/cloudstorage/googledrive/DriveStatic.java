package com.prilavio.acr.cloudstorage.googledrive;

/**
 * Fixed values of the Google Drive back-up. The hosts are kept in one place so they can be pointed
 * at another server; each is a scheme plus host with no trailing slash.
 */
public class DriveStatic {

	/**
	 * Sign-in pages (consent and legacy revoke).
	 */
	public static String ACCOUNTS_HOST = "https://accounts.google.com";

	/**
	 * OAuth 2.0 token exchange and refresh ("/token") and revoke ("/revoke").
	 */
	public static String OAUTH2_HOST = "https://oauth2.googleapis.com";

	/**
	 * Drive v3 ("/drive/v3/files", "/upload/drive/v3/files") and user info ("/oauth2/v2/userinfo").
	 */
	public static String GOOGLEAPIS_HOST = "https://www.googleapis.com";

	/**
	 * The client id of the consent page. There is no client secret.
	 */
	public static final String CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";

	/**
	 * The redirect_uri of the consent page; the token exchange must send the same value.
	 */
	public static final String REDIRECT_URI = "https://localhost";

	/**
	 * Mobile browser user agents. The sign-in WebView uses [5].
	 */
	public static String[] userAgentsMobile = {
			"Mozilla/5.0 (Linux; Android 8.0.0; SM-G950F Build/R16NW) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.87 Mobile Safari/537.36",
			"Mozilla/5.0 (Linux; Android 7.1.1; Pixel Build/NMF26O) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3359.158 Mobile Safari/537.36",
			"Mozilla/5.0 (iPhone; CPU iPhone OS 11_4 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/11.0 Mobile/15E148 Safari/604.1",
			"Mozilla/5.0 (Linux; Android 6.0.1; Nexus 5X Build/MMB29P) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.109 Mobile Safari/537.36",
			"Mozilla/5.0 (Android 8.0.0; Mobile; rv:61.0) Gecko/61.0 Firefox/61.0",
			"Mozilla/5.0 (Linux; Android 8.1.0; Pixel 2 Build/OPM2.171026.006.G1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/68.0.3440.91 Mobile Safari/537.36"
	};

}
