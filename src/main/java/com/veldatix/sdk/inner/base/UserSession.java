package com.veldatix.sdk.inner.base;

import java.util.List;

/**
 * The SDK's state for this run: the app's keys, the device, the logged-in user and the flags the
 * login, pay and permission flows share.
 */
public class UserSession {
	public String appId = "";
	/** The app key: signs every request and encodes passwords. */
	public String secret = "";
	public String channel = "";
	public String udid = "";
	public String androidId = "";
	public String advertisingId = "";
	public String appsFlyerId = "";
	public String extraParam = "";

	/** The logged-in user, null while nobody is logged in. */
	public LoginResult currentUser;
	public boolean bindEmail;
	public boolean isFacebookLogin;
	public boolean isGoogleLogin;

	/** The email account shown in the email login form. */
	public AccountInfo currentLogin = new AccountInfo();
	public List<AccountInfo> loginInfoList;

	public boolean permissionGranted;
	public boolean permissionDenied;
	/** Set when the player is sent to the settings screen, so onResume checks the permissions again. */
	public boolean needCheckPermission;
}
