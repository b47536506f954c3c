/*
 * Shared helpers for the SDK: a private preferences file for flags and strings, and the saved list
 * of email accounts stored there as JSON. It also holds the email and password checks and the MD5
 * request signature. Small Android tasks cover meta-data, assets, the device id, hiding the system
 * bars, and starting the settings or package installer screens. The account list methods keep the
 * newest entry last and one entry per username.
 */
package com.veldatix.sdk.inner.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.veldatix.sdk.inner.base.AccountInfo;
import com.veldatix.sdk.inner.log.LogUtil;
import com.veldatix.sdk.inner.platform.PlatformSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class SdkUtils {
	/**
	 * Name of the preferences file that every get and save here uses, opened in private mode.
	 */
	private static final String PREFS = "veldatix_sdk";
	private static final String LOGIN_INFO_LIST = "loginInfoList";
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,20}$");

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean getSavedBoolean(Context context, String key) {
		// A key never saved reads as false.
		return prefs(context).getBoolean(key, false);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		// apply() writes in the background, but the in-memory value changes at once, so a read
		// right after sees it.
		prefs(context).edit().putBoolean(key, value).apply();
	}

	/**
	 * A key never saved gives "".
	 */
	public static String getSavedString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void saveString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	/**
	 * The application meta-data value under name as text, or null when absent.
	 */
	public static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null && metaData.get(name) != null) {
				// String.valueOf turns non-text meta-data, such as an integer, into its decimal
				// text.
				return String.valueOf(metaData.get(name));
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e("getMetaData:" + e);
		}
		return null;
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean checkGooglePlayServices(Activity activity) {
		return PlatformSdk.isPlayServicesAvailable(activity);
	}

	/**
	 * The request signature: lower-case hex MD5 of "appid=..&data=..&service=.." followed by the
	 * app key.
	 */
	public static String buildSignedQuery(String service, String appId, String key, JSONObject data) {
		// No & separates service from the key: service login, appid 12, data {} and key K give
		// appid=12&data={}&service=loginK.
		String text = "appid=" + appId + "&data=" + data.toString() + "&service=" + service + key;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// BigInteger drops leading zero bytes, so %032x pads back to the full 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * 6 to 20 letters or digits.
	 */
	public static boolean isValidPassword(String password) {
		// abc12 fails for being too short and pass_1 for the underscore; secret1 passes.
		return password != null && PASSWORD.matcher(password).matches();
	}

	/**
	 * The saved email accounts, oldest first, one per username.
	 */
	public static List<AccountInfo> getLoginInfoList(Context context) {
		List<AccountInfo> list = new ArrayList<AccountInfo>();
		// A JSONException, as from the "" of a list never saved, returns whatever was read before
		// it, often an empty list.
		try {
			JSONArray array = new JSONArray(getSavedString(context, LOGIN_INFO_LIST));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				list.add(new AccountInfo(item.optString("username"), item.optString("password")));
			}
		} catch (JSONException e) {
			// nothing saved yet
		}
		return list;
	}

	/**
	 * Saves the account as the newest, replacing an older entry for the same username. A null list
	 * stands for the saved one.
	 */
	public static void addLoginInfo(Context context, List<AccountInfo> list, String username, String password) {
		if (list == null) {
			list = getLoginInfoList(context);
		}
		// Dropping the old entry before adding puts the account last, so re-adding an existing
		// username moves it to newest. The list passed in is changed in place, so a caller's
		// in-memory list stays equal to what is saved.
		remove(list, username);
		list.add(new AccountInfo(username, password));
		saveLoginInfoList(context, list);
	}

	public static void removeLoginInfo(Context context, List<AccountInfo> list, String username) {
		// Unlike addLoginInfo, list may not be null here.
		remove(list, username);
		saveLoginInfoList(context, list);
	}

	private static void remove(List<AccountInfo> list, String username) {
		Iterator<AccountInfo> it = list.iterator();
		while (it.hasNext()) {
			// Every entry with that username is removed, not just the first.
			if (it.next().getUsername().equals(username)) {
				it.remove();
			}
		}
	}

	private static void saveLoginInfoList(Context context, List<AccountInfo> list) {
		JSONArray array = new JSONArray();
		try {
			for (AccountInfo info : list) {
				array.put(new JSONObject().put("username", info.getUsername()).put("password", info.getPassword()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole list is rewritten each time, replacing what was saved.
		saveString(context, LOGIN_INFO_LIST, array.toString());
	}

	/**
	 * Hides the system bars while the dialog shows, like the SDK's own dialogs do.
	 */
	public static void setImmersiveMode(Dialog dialog) {
		// The LAYOUT_ flags let content sit under the bars; with IMMERSIVE_STICKY a swipe shows
		// the bars briefly and they hide again.
		dialog.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	public static String readAssetText(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogUtil.e("readAssetText:" + e);
			// A missing or unreadable asset gives "" after logging.
			return "";
		}
	}

	/**
	 * Opens this app's screen in the system settings, where permissions can be granted.
	 */
	public static void openAppSettings() {
		Context context = PlatformSdk.getInstance().getContext();
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		context.startActivity(intent);
	}

	public static void installApk(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
