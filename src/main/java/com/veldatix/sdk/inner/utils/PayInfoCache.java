/*
 * Holds pay orders in memory by orderId and mirrors them to preferences as a JSON array under
 * payInfos. loadCachePayInfos replaces the map with what was saved, and saveCachePayInfos writes
 * the whole map back, so changes from addPayInfo or removePayInfo persist only after a save.
 * processPayInfos passes the orders flagged handled to PlatformSdk.verifyOrder on a new thread.
 */
package com.veldatix.sdk.inner.utils;

import android.content.Context;
import android.os.Looper;

import com.veldatix.sdk.inner.base.PayOrder;
import com.veldatix.sdk.inner.platform.PlatformSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders by orderId, kept in the preferences so a purchase whose verification failed is verified
 * again after a later login.
 */
public class PayInfoCache {
	private static final String KEY = "payInfos";
	private static PayInfoCache instance;
	/**
	 * Insertion order is kept, so saving and processing follow the order in which orders were
	 * first added; replacing an order keeps its old place.
	 */
	private final Map<String, PayOrder> payInfos = new LinkedHashMap<String, PayOrder>();

	public static synchronized PayInfoCache getInstance() {
		if (instance == null) {
			instance = new PayInfoCache();
		}
		return instance;
	}

	/** Adds the order, replacing one with the same orderId. */
	public synchronized void addPayInfo(PayOrder order) {
		payInfos.put(order.getOrderId(), order);
	}

	public synchronized PayOrder getPayInfo(String orderId) {
		return payInfos.get(orderId);
	}

	public synchronized void removePayInfo(String orderId) {
		payInfos.remove(orderId);
	}

	public synchronized void loadCachePayInfos(Context context) {
		payInfos.clear();
		try {
			// Nothing saved gives "", which is not a JSON array, so the JSONException leaves the
			// map empty; a parse error part way keeps the orders read before it.
			JSONArray array = new JSONArray(SdkUtils.getSavedString(context, KEY));
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				PayOrder order = new PayOrder();
				order.setUid(json.optString("uid"));
				order.setPrice(json.optString("price"));
				order.setGameOrderId(json.optString("gameOrderId"));
				order.setOrderId(json.optString("orderId"));
				order.setProductId(json.optString("productId"));
				order.setCurrencyType(json.optString("currencyType"));
				order.setPayType(json.optString("payType"));
				order.setCallbackInfo(json.optJSONObject("callbackInfo"));
				order.setExtension(json.optString("extension"));
				order.setHandled(json.optBoolean("handled"));
				addPayInfo(order);
			}
		} catch (JSONException e) {
			// nothing saved yet
		}
	}

	public synchronized void saveCachePayInfos(Context context) {
		JSONArray array = new JSONArray();
		try {
			for (PayOrder order : payInfos.values()) {
				// org.json drops keys whose value is null, so a null text field reloads as "" and
				// a null callbackInfo as null.
				array.put(new JSONObject()
						.put("uid", order.getUid())
						.put("price", order.getPrice())
						.put("gameOrderId", order.getGameOrderId())
						.put("orderId", order.getOrderId())
						.put("productId", order.getProductId())
						.put("currencyType", order.getCurrencyType())
						.put("payType", order.getPayType())
						.put("callbackInfo", order.getCallbackInfo())
						.put("extension", order.getExtension())
						.put("handled", order.isHandled()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Saved even after a JSON error, then holding only the orders written before it.
		SdkUtils.saveString(context, KEY, array.toString());
	}

	/**
	 * Verifies every handled order again, one after the other on a worker thread.
	 */
	public void processPayInfos(Context context) {
		// Copied under the lock so the worker can loop without holding it while the map changes.
		final List<PayOrder> handled = new ArrayList<PayOrder>();
		synchronized (this) {
			for (PayOrder order : payInfos.values()) {
				if (order.isHandled()) {
					handled.add(order);
				}
			}
		}
		if (handled.isEmpty()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayService makes a Handler, which needs a Looper on this thread.
				Looper.prepare();
				for (PayOrder order : handled) {
					// Orders are verified one after the other on this single thread, in map order.
					PlatformSdk.getInstance().verifyOrder(order);
				}
			}
		}).start();
	}
}
