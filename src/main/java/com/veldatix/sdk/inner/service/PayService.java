/*
 * Sends four payment requests to the SDK backend and wraps each JSON reply's "state" and "data"
 * objects in a JsonEnvelope. Each method takes the app id, secret, channel, udid and appsFlyerId
 * from the UserSession that PlatformSdk holds. It builds a JSON "data" object, signs it with
 * SdkUtils.buildSignedQuery, and posts a form of service, appid, data, sign and appsFlyerId plus
 * per-call fields. All four post to one URL and differ only by the service name. Each method waits
 * for postRequest to return the reply text before parsing it, and returns the envelope even when
 * that fails.
 */
package com.veldatix.sdk.inner.service;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.veldatix.sdk.inner.base.PayOrder;
import com.veldatix.sdk.inner.base.UserSession;
import com.veldatix.sdk.inner.json.JsonEnvelope;
import com.veldatix.sdk.inner.log.LogUtil;
import com.veldatix.sdk.inner.platform.PlatformSdk;
import com.veldatix.sdk.inner.utils.HttpUtils;
import com.veldatix.sdk.inner.utils.SdkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付相关的后台请求
 */
public class PayService {
	/**
	 * Message codes that the handler below compares msg.what against.
	 */
	private int msgStart = 120;
	private int msgEnd = 121;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == msgStart) {
			} else if (msg.what == msgEnd) {
			}
		}
	};

	/**
	 * 验证Google支付
	 */

	public JsonEnvelope verifyGooglePay(PayOrder data) {
		// ret starts empty. An exception inside the try leaves only the fields already assigned,
		// and ret is still returned, never null.
		JsonEnvelope ret = new JsonEnvelope();
		try {

			// A null session or a null currentUser throws inside the try, so the caller gets an
			// empty envelope rather than an exception.
			UserSession loginState = PlatformSdk.getInstance().getLoginState();
			String secretKey = loginState.secret;
			String appId = loginState.appId;
			String channel = loginState.channel;
			String udid = loginState.udid;
			String uid = loginState.currentUser.getUid();
			String currencytype = data.getCurrencyType();

			// Only these five fields, together with the service name, appId and secret, go into
			// buildSignedQuery. The other order fields travel as separate form entries.
			JSONObject dataObj = new JSONObject();
			dataObj.put("channel", channel);
			dataObj.put("udid", udid);
			dataObj.put("uid", uid);
			dataObj.put("price", data.getPrice());
			dataObj.put("currencytype", currencytype);

			String service = "sdk.pay.google";

			// The same service string is signed here and sent as the "service" form field below,
			// so both must stay identical.
			String sign = SdkUtils.buildSignedQuery(service, appId, secretKey,
					dataObj);

			Map<String, String> postData = new HashMap<String, String>();
			postData.put("service", service);
			postData.put("appid", appId);
			postData.put("extension", data.getExtension());
			postData.put("productId", data.getProductId());
			// price is sent twice, once inside data and once as its own form field.
			postData.put("price", data.getPrice());
			postData.put("gameOrderId", data.getGameOrderId());
			// A null callbackInfo throws a NullPointerException here, which the broad catch below
			// absorbs.
			postData.put("callbackInfo", data.getCallbackInfo().toString());
			postData.put("appsFlyerId", loginState.appsFlyerId);
			// data is the text of the same dataObj that was signed, so dataObj must not change
			// between signing and this line.
			postData.put("data", dataObj.toString());
			postData.put("sign", sign);

			String result = HttpUtils.getInstance().postRequest(
					"https://api.sdkserver.example/", postData);

			LogUtil.e("verifyGooglePay result: " + result);

			// A reply that is not a JSON object throws a JSONException here and leaves ret empty.
			JSONObject jsonObject = new JSONObject(result);
			// optJSONObject gives null when "state" is missing or is not an object.
			ret.state = jsonObject.optJSONObject("state");
			// Read before the log lines below, which may throw: a missing "state" object, or a
			// msg that URLDecoder cannot decode. The catch then returns what was read.
			ret.data = jsonObject.optJSONObject("data");
			String msg = ret.state.optString("msg");

			LogUtil.e("msg: " + URLDecoder.decode(msg));
		} catch (Exception e) {
			LogUtil.e("verifyGooglePay result:Exception " + e);
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 查询订单支付状态
	 * 
	 */

	public JsonEnvelope queryPay(String orderId) {
		// ret is returned even after a failure, holding whatever fields were set before it.
		JsonEnvelope ret = new JsonEnvelope();
		try {

			UserSession loginState = PlatformSdk.getInstance().getLoginState();
			String secretKey = loginState.secret;
			String appId = loginState.appId;
			String channel = loginState.channel;
			String udid = loginState.udid;
			String uid = loginState.currentUser.getUid();

			JSONObject dataObj = new JSONObject();
			dataObj.put("channel", channel);
			dataObj.put("udid", udid);
			dataObj.put("uid", uid);
			// orderId is the only per-call input, and it travels inside the signed data.
			dataObj.put("orderId", orderId);

			String service = "sdk.pay.query";

			String sign = SdkUtils.buildSignedQuery(service, appId, secretKey,
					dataObj);

			Map<String, String> postData = new HashMap<String, String>();
			postData.put("service", service);
			postData.put("appid", appId);
			postData.put("data", dataObj.toString());
			postData.put("appsFlyerId", loginState.appsFlyerId);
			postData.put("sign", sign);

			String result = HttpUtils.getInstance().postRequest(
					"https://api.sdkserver.example/", postData);

			LogUtil.e("queryPay result: " + result);

			JSONObject jsonObject = new JSONObject(result);
			ret.state = jsonObject.optJSONObject("state");
			ret.data = jsonObject.optJSONObject("data");
			// A missing "state" object, or a msg URLDecoder cannot decode, throws here; state
			// and data are already read.
			String msg = ret.state.optString("msg");

			LogUtil.e("msg: " + URLDecoder.decode(msg));
		} catch (Exception e) {
			LogUtil.e("queryPay result:Exception " + e);
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 查询支付状态
	 */
	public JsonEnvelope getPayState(final String uid, final String price,
			final String serverId, final String serverName,
			final String roleId, final String roleName, final String roleLevel,
			final String productId, final String productName,
			final String currencytype, final String extension) {
		// Unlike the two methods above, the session is read outside the try and only JSONException
		// is caught. A null session, or any other exception, therefore reaches the caller.
		JsonEnvelope ret = new JsonEnvelope();
		final UserSession loginState = PlatformSdk.getInstance().getLoginState();
		final String channel = loginState.channel;
		final String secretKey = loginState.secret;
		final String appId = loginState.appId;
		final String udid = loginState.udid;

		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("channel", channel);
			// uid comes from the parameter, not from the session's current user.
			dataObj.put("uid", uid);
			dataObj.put("udid", udid);

			dataObj.put("price", price);
			dataObj.put("serverId", serverId);
			dataObj.put("serverName", serverName);
			dataObj.put("roleId", roleId);
			dataObj.put("roleName", roleName);
			dataObj.put("roleLevel", roleLevel);

			dataObj.put("productId", productId);
			dataObj.put("productName", productName);
			dataObj.put("currencytype", currencytype);

			String service = "sdk.pay.getPayState";

			String sign = SdkUtils.buildSignedQuery(service, appId, secretKey,
					dataObj);

			Map<String, String> postData = new HashMap<String, String>();
			postData.put("service", service);
			postData.put("appid", appId);
			postData.put("appsFlyerId", loginState.appsFlyerId);
			// extension stays outside the signed data and is sent as a plain form field.
			postData.put("extension", extension);
			postData.put("data", dataObj.toString());
			postData.put("sign", sign);

			String result = HttpUtils.getInstance().postRequest(
					"https://api.sdkserver.example/", postData);
			// The decoded text is used only for the log, and the raw result is what gets parsed.
			// Catching a decode failure here, for example a malformed % sequence, keeps it from
			// skipping the parse.
			try {
				LogUtil.e("getPayState result: "
						+ URLDecoder.decode(result, "UTF-8"));
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				e.printStackTrace();
			}
			// A reply that is not JSON throws a JSONException, caught below, and ret comes back
			// empty.
			JSONObject jsonObject = new JSONObject(result);
			ret.state = jsonObject.optJSONObject("state");
			ret.data = jsonObject.optJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 获取订单ID
	 */
	public JsonEnvelope getOrder(final String uid, final String price,
			final String serverId, final String serverName,
			final String roleId, final String roleName, final String roleLevel,
			final String productId, final String productName,
			final String currencytype, final String notifyURL,
			final String extension) {
		// The session is read before the try, so a missing session throws to the caller instead of
		// producing an empty envelope.
		JsonEnvelope ret = new JsonEnvelope();
		final UserSession loginState = PlatformSdk.getInstance().getLoginState();
		final String channel = loginState.channel;
		final String secretKey = loginState.secret;
		final String appId = loginState.appId;
		final String udid = loginState.udid;

		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("channel", channel);
			dataObj.put("uid", uid);
			dataObj.put("udid", udid);

			dataObj.put("price", price);

			dataObj.put("serverId", serverId);
			dataObj.put("serverName", serverName);

			dataObj.put("roleId", roleId);
			dataObj.put("roleName", roleName);
			dataObj.put("roleLevel", roleLevel);

			dataObj.put("productId", productId);
			dataObj.put("productName", productName);
			dataObj.put("currencytype", currencytype);
			// notifyURL is the one signed field this request adds beyond the fields getPayState
			// sends.
			dataObj.put("notifyURL", notifyURL);

			String service = "sdk.pay.getOrder";

			String sign = SdkUtils.buildSignedQuery(service, appId, secretKey,
					dataObj);

			Map<String, String> postData = new HashMap<String, String>();
			postData.put("service", service);
			postData.put("appid", appId);
			postData.put("extension", extension);
			postData.put("data", dataObj.toString());
			postData.put("appsFlyerId", loginState.appsFlyerId);
			postData.put("sign", sign);

			String result = HttpUtils.getInstance().postRequest(
					"https://api.sdkserver.example/", postData);

			LogUtil.e("getOrderId result: " + result);

			JSONObject jsonObject = new JSONObject(result);
			// The order details are left in ret.data exactly as returned; no order id is extracted
			// here.
			ret.state = jsonObject.optJSONObject("state");
			ret.data = jsonObject.optJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

}
