/*
 * Sends signed account and game requests to one HTTPS endpoint and wraps each reply in a
 * JsonEnvelope. Every request method reads the app id, secret, channel and udid from PlatformSdk's
 * current UserSession, puts its own fields into a JSON object, has SdkUtils.buildSignedQuery sign
 * that object together with the service name, and posts service, appid, data, sign and some of the
 * device ids through HttpUtils. Replies are parsed into the envelope's state and, in most methods,
 * data; exceptions are logged and swallowed, so callers may get an envelope with fields left
 * unset. enterGame also reports its outcome to PlatformSdk on the UI thread, and notifyInitSDK
 * resends itself on failure, limited by the instance-wide initRetries counter.
 */
package com.veldatix.sdk.inner.service;

import android.app.Activity;

import com.veldatix.sdk.inner.base.ChannelInfoStore;
import com.veldatix.sdk.inner.base.GameRoleInfo;
import com.veldatix.sdk.inner.base.GoogleLoginInfo;
import com.veldatix.sdk.inner.base.UserSession;
import com.veldatix.sdk.inner.json.JsonEnvelope;
import com.veldatix.sdk.inner.log.LogUtil;
import com.veldatix.sdk.inner.platform.PlatformSdk;
import com.veldatix.sdk.inner.utils.HttpUtils;
import com.veldatix.sdk.inner.utils.PasswordEncoder;
import com.veldatix.sdk.inner.utils.SdkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SdkApiClient {
    /**
     * Counts resends made by notifyInitSDK. It is only ever incremented, never reset, so the limit
     * of three resends is shared by every call on this instance, not granted afresh to each
     * outside call.
     */
    private int initRetries = 0;

    /**
     * 角色信息移交记录
     *
     * @param roleInfo
     */
    public JsonEnvelope enterGame(GameRoleInfo roleInfo) {
        // Only state is copied from the reply here, never data, so the outcome is read from
        // state.code or from the PlatformSdk callback posted below.
        JsonEnvelope envelope = new JsonEnvelope();

        try {
            // The session supplies the signing key, app id, channel and udid; the role fields come
            // from the caller's GameRoleInfo. A null value passed to JSONObject.put removes that
            // key, so a missing role field is left out of the payload rather than sent as null.
            UserSession userSession = PlatformSdk.getInstance().getLoginState();
            String key = userSession.secret;
            String appId = userSession.appId;
            String uid = roleInfo.getUid();
            String roleName = roleInfo.getRoleName();
            String roleId = roleInfo.getRoleId();
            String roleLevel = roleInfo.getRoleLevel();
            String serverId = roleInfo.getServerId();
            String serverName = roleInfo.getServerName();
            String payLevel = roleInfo.getPayLevel();
            String channel = userSession.channel;
            String udid = userSession.udid;
            String extendsStr = roleInfo.getExtends();
            // 业务
            JSONObject jsonData = new JSONObject();
            jsonData.put("uid", uid);
            jsonData.put("roleName", roleName);
            // The JSON keys are roleID and serverID, capitalized unlike the local names; they are
            // part of the data that is both signed and sent, so they must stay as written.
            jsonData.put("roleID", roleId);
            jsonData.put("roleLevel", roleLevel);
            jsonData.put("serverID", serverId);
            jsonData.put("serverName", serverName);
            jsonData.put("payLevel", payLevel);
            jsonData.put("channel", channel);
            jsonData.put("udid", udid);
            jsonData.put("extends", extendsStr);

            // 执行签名
            String service = "sdk.game.enterGame";
            // The signature is built from jsonData as it stands at this point, so every data field
            // has to be added before this call; a field added afterwards would be sent in data but
            // not be part of what was signed.
            String sign = SdkUtils.buildSignedQuery(service, appId, key, jsonData);
            Map<String, String> params = new HashMap<String, String>();
            params.put("service", service);
            params.put("appid", appId);
            params.put("androidId", userSession.androidId);
            params.put("advertisingId", userSession.advertisingId);
            params.put("appsFlyerId", userSession.appsFlyerId);
            // data carries the same JSON text that was just signed. androidId, advertisingId and
            // appsFlyerId travel as separate plain parameters and are not among the inputs given
            // to buildSignedQuery.
            params.put("data", jsonData.toString());
            params.put("sign", sign);
            String url = "https://api.sdkhost.example/";
            // The reply text is parsed as a JSON object; a reply that is not valid JSON throws a
            // JSONException, which is handled by the catch block below.
            String result = HttpUtils.getInstance().postRequest(url, params);
            LogUtil.e("enterGame result: " + result);
            JSONObject obj = new JSONObject(result);
            // optJSONObject returns null when state is missing or is not an object, which leads to
            // the outer else branch and an onError callback.
            envelope.state = obj.optJSONObject("state");
            if (envelope != null && envelope.state != null) {
                boolean isEnterGame = false;
                // Only code 1 counts as success. For example, state {"code":1} posts
                // onSubmitExtraDataResult, while {"code":0}, {"code":2} or a state with no code
                // (optInt defaulting to 0) posts onError(-500).
                int code = envelope.state.optInt("code", 0);
                if (code == 1) {
                    isEnterGame = true;
                }
                if (isEnterGame) {
                    // Callbacks are posted through the Activity's runOnUiThread, so PlatformSdk's
                    // context has to be an Activity here; otherwise the cast throws a
                    // ClassCastException, which the catch block turns into the same error
                    // callback.
                    Activity act = (Activity) PlatformSdk.getInstance().getContext();
                    act.runOnUiThread(new Runnable() {
                        public void run() {
                            PlatformSdk.getInstance().onSubmitExtraDataResult();
                        }
                    });
                } else {
                    Activity act = (Activity) PlatformSdk.getInstance().getContext();
                    act.runOnUiThread(new Runnable() {
                        public void run() {
                            PlatformSdk.getInstance().onError(-500, "submitExtraData failed");
                        }
                    });
                }
            } else {
                Activity act = (Activity) PlatformSdk.getInstance().getContext();
                act.runOnUiThread(new Runnable() {
                    public void run() {
                        PlatformSdk.getInstance().onError(-500, "submitExtraData failed");
                    }
                });
            }

        } catch (Exception e) {
            LogUtil.e("enterGame result:Exception " + e);
            e.printStackTrace();
            // The catch branch posts through PlatformSdk.runOnUiThread instead of casting the
            // context, so any failure above, a bad cast included, still reaches onError with code
            // -500 and the same message as the other failure branches.
            PlatformSdk.getInstance().runOnUiThread(new Runnable() {
                public void run() {
                    PlatformSdk.getInstance().onError(-500, "submitExtraData failed");
                }
            });
        }
        // The envelope is returned after a failure as well, with state left as it was before the
        // failure, so callers must not assume it is set.
        return envelope;
    }

    /**
     * google登陆
     *
     * @param googleLoginInfo
     * @return
     */
    public JsonEnvelope loginGoogle(GoogleLoginInfo googleLoginInfo) {
        JsonEnvelope envelope = new JsonEnvelope();
        // The session is read before the try block, so an exception thrown while reading it
        // propagates to the caller instead of being logged.
        UserSession userSession = PlatformSdk.getInstance().getLoginState();
        String channel = userSession.channel;
        String key = userSession.secret;
        String appId = userSession.appId;
        String udid = userSession.udid;
        try {

            JSONObject jsonData = new JSONObject();
            jsonData.put("channel", channel);
            jsonData.put("udid", udid);
            // Only the Google id goes into the signed data; the rest of the login info is sent
            // separately below.
            jsonData.put("id", googleLoginInfo.getId());

            // 执行签名
            String service = "sdk.user.googleLogin";
            String sign = SdkUtils.buildSignedQuery(service, appId, key, jsonData);

            Map<String, String> params = new HashMap<String, String>();
            params.put("service", service);
            params.put("appid", appId);
            params.put("androidId", userSession.androidId);
            params.put("advertisingId", userSession.advertisingId);
            params.put("appsFlyerId", userSession.appsFlyerId);
            params.put("data", jsonData.toString());
            // googleInfo is the toString() text of the login info, posted next to data but not
            // given to buildSignedQuery.
            params.put("googleInfo", googleLoginInfo.toString());
            params.put("sign", sign);
            String url = "https://api.sdkhost.example/";
            String result = HttpUtils.getInstance().postRequest(url, params);
            // The reply is parsed before it is logged, unlike the other methods, so here only
            // replies that parse as JSON are logged in full; others show up only through the
            // exception message.
            JSONObject resultObj = new JSONObject(result);
            LogUtil.e("loginGoogle result: " + resultObj.toString());
            envelope.state = resultObj.optJSONObject("state");
            // state and data are copied without checking state.code; deciding whether the login
            // succeeded is left to the caller, as in every method below except notifyInitSDK.
            envelope.data = resultObj.optJSONObject("data");

        } catch (Exception e) {
            LogUtil.e("loginGoogle result:Exception " + e);
            e.printStackTrace();
        }

        return envelope;
    }

    /**
     * 邮箱修改密码接口
     *
     * @param email         邮箱
     * @param passwordOld   旧密码
     * @param passwordNew 新密码
     */
    public JsonEnvelope modifyPassword(String email, String passwordOld, String passwordNew) {
        JsonEnvelope envelope = new JsonEnvelope();
        try {
            UserSession userSession = PlatformSdk.getInstance().getLoginState();
            String key = userSession.secret;
            String appId = userSession.appId;
            String channel = userSession.channel;
            String udid = userSession.udid;

            // 业务
            JSONObject jsonData = new JSONObject();
            jsonData.put("channel", channel);
            jsonData.put("udid", udid);
            jsonData.put("email", email);
            // Both passwords pass through PasswordEncoder.encode, so the raw strings never enter
            // the request or its signature.
            jsonData.put("passwordOld", PasswordEncoder.encode(passwordOld));
            jsonData.put("passwordNew", PasswordEncoder.encode(passwordNew));

            // 执行签名
            String service = "sdk.user.updatePwd";
            String sign = SdkUtils.buildSignedQuery(service, appId, key, jsonData);
            // 请求参数
            Map<String, String> params = new HashMap<String, String>();
            params.put("service", service);
            params.put("appid", appId);
            params.put("data", jsonData.toString());
            // The email code and password endpoints send only appsFlyerId of the three device ids,
            // not androidId or advertisingId.
            params.put("appsFlyerId", userSession.appsFlyerId);
            params.put("sign", sign);
            String url = "https://api.sdkhost.example/";
            String result = HttpUtils.getInstance().postRequest(url, params);
            JSONObject resultObj = new JSONObject(result);
            envelope.state = resultObj.optJSONObject("state");
            envelope.data = resultObj.optJSONObject("data");
            LogUtil.e("modifyPassword result: " + result);
        } catch (Exception e) {
            LogUtil.e("modifyPassword result:Exception " + e);
            e.printStackTrace();
        }
        return envelope;
    }

    /**
     * 输入邮箱验证码接口
     *
     * @param email 邮箱
     * @param code  邮箱验证码
     */
    public JsonEnvelope checkEmailCode(String email, String code) {
        JsonEnvelope envelope = new JsonEnvelope();
        try {
            UserSession userSession = PlatformSdk.getInstance().getLoginState();
            String key = userSession.secret;
            String appId = userSession.appId;
            String channel = userSession.channel;
            String udid = userSession.udid;

            // 业务
            JSONObject jsonData = new JSONObject();
            jsonData.put("channel", channel);
            jsonData.put("udid", udid);
            jsonData.put("email", email);
            // code is the emailed verification code supplied by the caller, unrelated to the
            // state.code field in the reply.
            jsonData.put("code", code);

            // 执行签名
            String service = "sdk.user.checkEmail";
            String sign = SdkUtils.buildSignedQuery(service, appId, key, jsonData);
            // 请求参数
            Map<String, String> params = new HashMap<String, String>();
            params.put("service", service);
            params.put("appid", appId);
            params.put("data", jsonData.toString());
            params.put("appsFlyerId", userSession.appsFlyerId);
            params.put("sign", sign);
            String url = "https://api.sdkhost.example/";
            String result = HttpUtils.getInstance().postRequest(url, params);
            LogUtil.e("checkEmailCode result: " + result);
            JSONObject resultObj = new JSONObject(result);
            envelope.state = resultObj.optJSONObject("state");
            envelope.data = resultObj.optJSONObject("data");

        } catch (Exception e) {
            LogUtil.e("checkEmailCode result:Exception " + e);
            e.printStackTrace();
        }
        return envelope;
    }

    /**
     * 找回密码接口
     *
     * @param email         邮箱
     * @param passwordNew 新密码
     * @param code          邮箱验证码
     */
    public JsonEnvelope retrievePassword(String email, String passwordNew, String code) {
        JsonEnvelope envelope = new JsonEnvelope();
        try {
            UserSession userSession = PlatformSdk.getInstance().getLoginState();
            String key = userSession.secret;
            String appId = userSession.appId;
            String channel = userSession.channel;
            String udid = userSession.udid;

            // 业务
            JSONObject jsonData = new JSONObject();
            jsonData.put("channel", channel);
            jsonData.put("udid", udid);
            jsonData.put("email", email);
            jsonData.put("code", code);
            // Instead of an old password, the emailed code travels with the encoded new password
            // in the same signed payload.
            jsonData.put("passwordNew", PasswordEncoder.encode(passwordNew));

            // 执行签名
            String service = "sdk.user.lookForPwd";
            String sign = SdkUtils.buildSignedQuery(service, appId, key, jsonData);
            // 请求参数
            Map<String, String> params = new HashMap<String, String>();
            params.put("service", service);
            params.put("appid", appId);
            params.put("data", jsonData.toString());
            params.put("appsFlyerId", userSession.appsFlyerId);
            params.put("sign", sign);
            String url = "https://api.sdkhost.example/";
            String result = HttpUtils.getInstance().postRequest(url, params);
            LogUtil.e("retrievePassword result: " + result);
            JSONObject resultObj = new JSONObject(result);
            envelope.state = resultObj.optJSONObject("state");
            envelope.data = resultObj.optJSONObject("data");

        } catch (Exception e) {
            LogUtil.e("retrievePassword result:Exception " + e);
            e.printStackTrace();
        }
        return envelope;
    }

    /**
     * 邮箱发送验证码接口
     *
     * @param email 邮箱
     */
    public JsonEnvelope getEmailCode(String email) {
        JsonEnvelope envelope = new JsonEnvelope();
        try {
            UserSession userSession = PlatformSdk.getInstance().getLoginState();
            String key = userSession.secret;
            String appId = userSession.appId;
            String channel = userSession.channel;
            String udid = userSession.udid;

            // 业务
            JSONObject jsonData = new JSONObject();
            jsonData.put("channel", channel);
            jsonData.put("udid", udid);
            // No password or code is sent; the request carries only the address the verification
            // code is asked for, which checkEmailCode and retrievePassword later send back
            // together with that code.
            jsonData.put("email", email);

            // 执行签名
            String service = "sdk.user.getEmailCode";
            String sign = SdkUtils.buildSignedQuery(service, appId, key, jsonData);
            // 发送邮箱验证码
            // 请求参数
            Map<String, String> params = new HashMap<String, String>();
            params.put("service", service);
            params.put("appid", appId);
            params.put("data", jsonData.toString());
            params.put("appsFlyerId", userSession.appsFlyerId);
            params.put("sign", sign);
            String url = "https://api.sdkhost.example/";
            String result = HttpUtils.getInstance().postRequest(url, params);
            LogUtil.e("getEmailCode result: " + result);
            JSONObject resultObj = new JSONObject(result);
            envelope.state = resultObj.optJSONObject("state");
            envelope.data = resultObj.optJSONObject("data");

        } catch (Exception e) {
            LogUtil.e("getEmailCode result:Exception " + e);
            e.printStackTrace();
        }
        return envelope;
    }

    /**
     * 邮箱登录接口
     *
     * @param email    邮箱
     * @param password 密码
     */
    public JsonEnvelope loginEmail(String email, String password) {
        // Logged before any work, so the log shows the call even when reading the session fails.
        LogUtil.e("loginEmail.............");
        JsonEnvelope envelope = new JsonEnvelope();

        try {

            UserSession userSession = PlatformSdk.getInstance().getLoginState();
            String key = userSession.secret;
            String appId = userSession.appId;
            String channel = userSession.channel;
            String udid = userSession.udid;

            // 业务
            JSONObject jsonData = new JSONObject();
            jsonData.put("channel", channel);
            jsonData.put("udid", udid);
            jsonData.put("email", email);
            // The password is encoded before signing, so the signature covers the encoded form
            // that is actually sent.
            jsonData.put("password", PasswordEncoder.encode(password));
            // 执行签名
            String service = "sdk.user.login";
            String sign = SdkUtils.buildSignedQuery(service, appId, key, jsonData);
            // 发送登录请求
            // 请求参数
            Map<String, String> params = new HashMap<String, String>();
            params.put("service", service);
            params.put("appid", appId);
            // Login, registration, binding, visitor, Google, Facebook and enterGame requests all
            // send the three device ids.
            params.put("androidId", userSession.androidId);
            params.put("advertisingId", userSession.advertisingId);
            params.put("appsFlyerId", userSession.appsFlyerId);
            params.put("data", jsonData.toString());
            params.put("sign", sign);
            String url = "https://api.sdkhost.example/";
            String result = HttpUtils.getInstance().postRequest(url, params);
            LogUtil.e("loginEmail result: " + result);
            JSONObject resultObj = new JSONObject(result);
            envelope.state = resultObj.optJSONObject("state");
            envelope.data = resultObj.optJSONObject("data");

        } catch (Exception e) {
            LogUtil.e("loginEmail result:Exception " + e);
            e.printStackTrace();
        }
        return envelope;
    }

    /**
     * 邮箱注册接口
     *
     * @param email
     * @param password
     */
    public JsonEnvelope registerEmail(String email, String password) {
        JsonEnvelope envelope = new JsonEnvelope();
        try {
            UserSession userSession = PlatformSdk.getInstance().getLoginState();
            String key = userSession.secret;
            String appId = userSession.appId;
            String channel = userSession.channel;
            String udid = userSession.udid;
            // 业务
            JSONObject jsonData = new JSONObject();
            jsonData.put("channel", channel);
            jsonData.put("udid", udid);
            jsonData.put("email", email);
            // Registration sends the same fields as loginEmail and differs only in the service
            // name, so the server tells the two apart by service alone.
            jsonData.put("password", PasswordEncoder.encode(password));
            // 执行签名
            String service = "sdk.user.reg";
            String sign = SdkUtils.buildSignedQuery(service, appId, key, jsonData);
            // 请求参数
            Map<String, String> params = new HashMap<String, String>();
            params.put("service", service);
            params.put("appid", appId);
            params.put("androidId", userSession.androidId);
            params.put("advertisingId", userSession.advertisingId);
            params.put("appsFlyerId", userSession.appsFlyerId);
            params.put("data", jsonData.toString());
            params.put("sign", sign);
            String url = "https://api.sdkhost.example/";
            String result = HttpUtils.getInstance().postRequest(url, params);
            LogUtil.e("registerEmail result: " + result);
            JSONObject resultObj = new JSONObject(result);
            envelope.state = resultObj.optJSONObject("state");
            envelope.data = resultObj.optJSONObject("data");
        } catch (Exception e) {
            LogUtil.e("registerEmail result:Exception " + e);
            e.printStackTrace();
        }
        return envelope;
    }

    /**
     * 邮箱绑定接口
     *
     * @param email    邮箱
     * @param password 密码
     */
    public JsonEnvelope bindEmail(String email, String password) {
        LogUtil.e("bindEmail.............");
        JsonEnvelope envelope = new JsonEnvelope();
        try {
            UserSession userSession = PlatformSdk.getInstance().getLoginState();
            String key = userSession.secret;
            String appId = userSession.appId;
            String channel = userSession.channel;
            String udid = userSession.udid;
            // Binding needs a logged-in user, because uid is read from the session's currentUser.
            // If currentUser is null, getUid throws a NullPointerException, the catch block logs
            // it, and the envelope comes back without state or data.
            String uid = userSession.currentUser.getUid();

            // 业务
            JSONObject jsonData = new JSONObject();
            jsonData.put("channel", channel);
            jsonData.put("udid", udid);
            jsonData.put("uid", uid);
            jsonData.put("email", email);
            jsonData.put("password", PasswordEncoder.encode(password));
            // 执行签名
            String service = "sdk.user.bindEmail";
            String sign = SdkUtils.buildSignedQuery(service, appId, key, jsonData);
            // 请求参数
            Map<String, String> params = new HashMap<String, String>();
            params.put("service", service);
            params.put("appid", appId);
            params.put("androidId", userSession.androidId);
            params.put("advertisingId", userSession.advertisingId);
            params.put("appsFlyerId", userSession.appsFlyerId);
            params.put("data", jsonData.toString());
            params.put("sign", sign);
            String url = "https://api.sdkhost.example/";
            String result = HttpUtils.getInstance().postRequest(url, params);
            LogUtil.e("bindEmail result: " + result);
            JSONObject resultObj = new JSONObject(result);
            envelope.state = resultObj.optJSONObject("state");
            envelope.data = resultObj.optJSONObject("data");
        } catch (Exception e) {
            LogUtil.e("bindEmail result:Exception " + e);
            e.printStackTrace();
        }
        return envelope;
    }


    /**
     * 初始化接口，失败时重新发送 (at most 3 times)
     */
    public void notifyInitSDK() {
        // The session is read outside the try block, so a failure here propagates to the caller
        // and does not count as a retry.
        UserSession userSession = PlatformSdk.getInstance().getLoginState();
        String key = userSession.secret;
        String appId = userSession.appId;
        String channel = userSession.channel;
        String udid = userSession.udid;
        JSONObject jsonData = new JSONObject();
        try {
            // Device and channel details come from the ChannelInfoStore singleton. Only
            // decryptChannel is replaced by an empty string when null; the other values are put as
            // they are, so a null one drops its key from the payload.
            ChannelInfoStore channelInfoStore = ChannelInfoStore.getInstance();
            String decryptChannel = channelInfoStore.getDecryptChannel();
            String unDecryptChannel = channelInfoStore.getUnDecryptChannel();
            String androidVersion = channelInfoStore.getAndroidVersion();
            String manufacturer = channelInfoStore.getManufacturer();
            String phoneModel = channelInfoStore.getPhoneModel();
            String oldChannel = channelInfoStore.getOldChannel();
            jsonData.put("decryptChannel", decryptChannel == null ? "" : decryptChannel);
            jsonData.put("unDecryptChannel", unDecryptChannel);
            jsonData.put("androidVersion", androidVersion);
            jsonData.put("manufacturer", manufacturer);
            jsonData.put("phoneModel", phoneModel);
            jsonData.put("oldChannel", oldChannel);
            jsonData.put("channel", channel);
            jsonData.put("udid", udid);
            String service = "sdk.game.initsdk";
            String sign = SdkUtils.buildSignedQuery(service, appId, key, jsonData);
            // 设备信息
            Map<String, String> params = new HashMap<String, String>();
            params.put("service", service);
            params.put("appid", appId);
            params.put("androidId", userSession.androidId);
            params.put("advertisingId", userSession.advertisingId);
            params.put("appsFlyerId", userSession.appsFlyerId);
            params.put("data", jsonData.toString());
            params.put("sign", sign);

            String url = "https://api.sdkhost.example/";
            String result = HttpUtils.getInstance().postRequest(url, params);
            JSONObject resultObj = new JSONObject(result);
            // The envelope is local here and never returned; it only holds state for the success
            // check.
            JsonEnvelope envelope = new JsonEnvelope();
            envelope.state = resultObj.optJSONObject("state");
            boolean isInitSDK = true;
            // Any nonzero code counts as success, the opposite rule from enterGame's code == 1; a
            // missing state or missing code both give 0 and are treated as failure.
            int code = envelope != null && envelope.state != null ? envelope.state.optInt("code", 0) : 0;
            if (code == 0) {
                isInitSDK = false;
            }
            // The post-increment compares before adding one. With every reply failing, the checks
            // see 0, 1 and 2 and resend, then see 3 and stop, so at most four requests go out per
            // instance and initRetries ends at 4. Each resend is a nested synchronous call rather
            // than a loop.
            if (!isInitSDK && initRetries++ < 3) {
                notifyInitSDK();
            }
            // Logged after any nested resend has returned, so when retries happen the last
            // attempt's reply is logged first and the first attempt's reply last.
            LogUtil.e("notifyInitSDK result: " + result);
        } catch (Exception e) {
            // A thrown exception, such as a reply that is not JSON, ends the method without a
            // resend, because the retry check sits after parsing inside the try.
            LogUtil.e("notifyInitSDK result:Exception " + e);
            e.printStackTrace();
        }
    }

    /**
     * 游客登录接口
     */
    public JsonEnvelope loginVisitor() {
        JsonEnvelope envelope = new JsonEnvelope();
        try {
            UserSession userSession = PlatformSdk.getInstance().getLoginState();
            String key = userSession.secret;
            String appId = userSession.appId;
            String channel = userSession.channel;
            String udid = userSession.udid;

            // 业务
            JSONObject jsonData = new JSONObject();
            jsonData.put("channel", channel);
            // The request carries no credential besides the session's channel and udid; there is
            // no caller input at all.
            jsonData.put("udid", udid);
            // 执行签名
            String service = "sdk.user.loginVisitor";
            String sign = SdkUtils.buildSignedQuery(service, appId, key, jsonData);
            // 发送登录请求
            // 请求参数
            Map<String, String> params = new HashMap<String, String>();
            params.put("service", service);
            params.put("appid", appId);
            params.put("androidId", userSession.androidId);
            params.put("advertisingId", userSession.advertisingId);
            params.put("appsFlyerId", userSession.appsFlyerId);
            params.put("data", jsonData.toString());
            params.put("sign", sign);
            String url = "https://api.sdkhost.example/";
            String result = HttpUtils.getInstance().postRequest(url, params);
            LogUtil.e("loginVisitor result: " + result);
            JSONObject resultObj = new JSONObject(result);
            envelope.state = resultObj.optJSONObject("state");
            // As in the other login methods, a failure before these lines leaves state and data
            // unset, which the caller sees as a missing state rather than an error code.
            envelope.data = resultObj.optJSONObject("data");

        } catch (Exception e) {
            LogUtil.e("loginVisitor result:Exception " + e);
            e.printStackTrace();
        }
        return envelope;
    }

    /**
     * fb登陆
     *
     * @param userId userId
     * @param token  account_token
     */
    public JsonEnvelope loginFacebook(String userId, String token) {
        JsonEnvelope envelope = new JsonEnvelope();

        // As in loginGoogle, the session is read outside the try block, so exceptions from reading
        // it reach the caller.
        UserSession userSession = PlatformSdk.getInstance().getLoginState();
        String channel = userSession.channel;
        String key = userSession.secret;
        String appId = userSession.appId;
        String udid = userSession.udid;

        // 业务
        JSONObject jsonData = new JSONObject();
        // Only the JSON puts and the steps after them are guarded by this try.
        try {
            jsonData.put("channel", channel);
            jsonData.put("udid", udid);
            jsonData.put("userId", userId);
            jsonData.put("token", token);
            // 执行签名
            String service = "sdk.user.facebookLogin";
            String sign = SdkUtils.buildSignedQuery(service, appId, key, jsonData);
            // 发送登录请求
            // 请求参数
            Map<String, String> params = new HashMap<String, String>();
            params.put("service", service);
            params.put("appid", appId);
            params.put("androidId", userSession.androidId);
            params.put("advertisingId", userSession.advertisingId);
            params.put("appsFlyerId", userSession.appsFlyerId);
            // userId and token are sent twice: inside the signed data and again as plain top-level
            // parameters that buildSignedQuery does not receive.
            params.put("userId", userId);
            params.put("token", token);
            params.put("data", jsonData.toString());
            params.put("sign", sign);
            String url = "https://api.sdkhost.example/";
            String result = HttpUtils.getInstance().postRequest(url, params);
            LogUtil.e("loginFacebook result: " + result);
            JSONObject resultObj = new JSONObject(result);
            envelope.state = resultObj.optJSONObject("state");
            envelope.data = resultObj.optJSONObject("data");

        } catch (Exception e) {
            LogUtil.e("loginFacebook result:Exception " + e);
            e.printStackTrace();
        }
        // The envelope is returned with whatever state and data the reply provided, or unset after
        // an exception; the caller decides what a successful Facebook login looks like.
        return envelope;
    }
}
