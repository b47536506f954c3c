package com.veldatix.sdk.inner.base;

import android.content.Context;
import android.os.Build;

import com.veldatix.sdk.inner.utils.AESUtils;
import com.veldatix.sdk.inner.utils.SdkUtils;

/**
 * The device and the distribution channel, as sent with the init request. The channel is the
 * manifest meta-data CHANNEL, encrypted with the app key; load must have run.
 */
public class ChannelInfoStore {
	private static ChannelInfoStore instance;
	private String unDecryptChannel = "";
	private String decryptChannel;
	private String oldChannel = "";

	public static ChannelInfoStore getInstance() {
		if (instance == null) {
			instance = new ChannelInfoStore();
		}
		return instance;
	}

	/**
	 * Reads the channel, decrypts it with the app key and keeps the one the previous start saved.
	 */
	public void load(Context context, String appKey) {
		String channel = SdkUtils.getMetaData(context, "CHANNEL");
		unDecryptChannel = channel == null ? "" : channel;
		decryptChannel = null;
		if (channel != null) {
			try {
				decryptChannel = AESUtils.decrypt(appKey, channel);
			} catch (Exception e) {
				decryptChannel = null;
			}
		}
		oldChannel = SdkUtils.getSavedString(context, "channel");
		SdkUtils.saveString(context, "channel", getChannel());
	}

	/** The decrypted channel, else the channel as written. */
	public String getChannel() {
		return decryptChannel != null ? decryptChannel : unDecryptChannel;
	}

	public String getDecryptChannel() {
		return decryptChannel;
	}

	public String getUnDecryptChannel() {
		return unDecryptChannel;
	}

	public String getOldChannel() {
		return oldChannel;
	}

	public String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getPhoneModel() {
		return Build.MODEL;
	}
}
