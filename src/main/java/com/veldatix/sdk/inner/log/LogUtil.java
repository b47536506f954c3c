package com.veldatix.sdk.inner.log;

import android.util.Log;

import com.veldatix.sdk.inner.platform.PlatformSdk;

/**
 * Writes only while the SHOW_LOG meta-data turned logging on.
 */
public class LogUtil {
	private static final String TAG = "VeldaTixSDK";

	public static void e(String msg) {
		if (PlatformSdk.isShowLog()) {
			Log.e(TAG, msg);
		}
	}

	public static void d(String msg) {
		if (PlatformSdk.isShowLog()) {
			Log.d(TAG, msg);
		}
	}
}
