/*
 * Gives the game its entry points for listener registration, init, login, logout, payment, role
 * reporting and activity lifecycle events. Each one forwards its arguments unchanged to the
 * PlatformSdk singleton and keeps no state of its own.
 */
package com.veldatix.sdk.inner.platform;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * The game-facing calls. Each one hands on to the PlatformSdk singleton.
 */
public class BaseSdk {

	public void wdSetListener(IListener listener) {
		PlatformSdk.getInstance().addListener(listener);
	}

	public void wdInital(Activity activity, String appId, String appKey) {
		PlatformSdk.getInstance().init(activity, appId, appKey);
	}

	public void wdLogin() {
		PlatformSdk.getInstance().login();
	}

	public void wdLogout() {
		PlatformSdk.getInstance().logout();
	}

	public void wdPay(JSONObject params) {
		PlatformSdk.getInstance().pay(params);
	}

	public void wdSubmitExtraData(JSONObject params) {
		PlatformSdk.getInstance().reportRoleInfo(params);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PlatformSdk.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns whatever handleBillingResult reports, so the caller can tell whether billing
	 * consumed this activity result.
	 */
	public boolean isHandleActivityResult(int requestCode, int resultCode, Intent data) {
		return PlatformSdk.getInstance().handleBillingResult(requestCode, resultCode, data);
	}

	public void onActivityPause() {
		PlatformSdk.getInstance().onPause();
	}

	public void onActivityResume() {
		PlatformSdk.getInstance().onResume();
	}

	/**
	 * The activity's destroy event maps to PlatformSdk.onStop.
	 */
	public void onActivityDestroy() {
		PlatformSdk.getInstance().onStop();
	}
}
