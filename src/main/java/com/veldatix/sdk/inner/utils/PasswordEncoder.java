package com.veldatix.sdk.inner.utils;

import com.veldatix.sdk.inner.platform.PlatformSdk;

/**
 * Passwords leave the device only encrypted with the app key.
 */
public class PasswordEncoder {
	public static String encode(String password) throws Exception {
		return AESUtils.encrypt(PlatformSdk.getInstance().getLoginState().secret, password);
	}
}
