/*
 * Connects a host game to login, payment, role reporting and lifecycle events through one
 * singleton that holds the Activity, four config keys read from string resources, and a
 * UserSession. init reads SHOW_LOG and the keys, then starts AppsFlyer, Facebook and Play billing;
 * isInitialized stays false until setInitialized is called. pay asks the server for a pay channel
 * and an order, then either starts a Play purchase or gives a web URL to ControlUI. A finished
 * Play purchase is cached, consumed and then verified with up to five server calls. Results and
 * errors go to at most one registered IListener.
 */
package com.veldatix.sdk.inner.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.veldatix.sdk.inner.base.GameRoleInfo;
import com.veldatix.sdk.inner.base.GoogleLoginInfo;
import com.veldatix.sdk.inner.base.LoginResult;
import com.veldatix.sdk.inner.base.PayResult;
import com.veldatix.sdk.inner.base.PayOrder;
import com.veldatix.sdk.inner.base.UserSession;
import com.veldatix.sdk.inner.json.JsonEnvelope;
import com.veldatix.sdk.inner.log.LogUtil;
import com.veldatix.sdk.inner.service.PayService;
import com.veldatix.sdk.inner.service.SdkApiClient;
import com.veldatix.sdk.inner.ui.ScreenInfo;
import com.veldatix.sdk.inner.ui.permission.PermissionSettingTipDialog;
import com.veldatix.sdk.inner.ui.permission.PermissionTipDialog;
import com.veldatix.sdk.inner.util.BillingHelper;
import com.veldatix.sdk.inner.util.BillingInventory;
import com.veldatix.sdk.inner.util.BillingPurchase;
import com.veldatix.sdk.inner.util.BillingStatus;
import com.veldatix.sdk.inner.utils.PermissionUtils;
import com.veldatix.sdk.inner.utils.PayInfoCache;
import com.veldatix.sdk.inner.utils.SdkUtils;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that ties Facebook, AppsFlyer, Google sign-in and Play billing to one
 * host Activity. Most public methods read activity and packageName, so init must run first.
 */
public class PlatformSdk {
    /**
     * Created lazily by getInstance, and kept for the life of the process.
     */
    private static PlatformSdk instance;
    /**
     * Guards only the null check and the creation in getInstance; the instance is returned outside
     * the lock.
     */
    private static Object lock = new Object();
    /**
     * Static, so it is shared by the whole process. init changes it only when the SHOW_LOG
     * meta-data exists, and isShowLog exposes it.
     */
    private static boolean showLog = false;

    /**
     * Set by init. Most methods below use it for resources, toasts and dialogs, so calling them
     * before init throws NullPointerException.
     */
    private Activity activity;
    private String packageName;
    private boolean initialized = false;
    /**
     * Epoch millis of the last pay call that passed the throttle. It starts at 0, so the first
     * call always passes the 10-second time check.
     */
    private long lastOperateTime;
    /**
     * Replaced on each facebookLogin. onActivityResult forwards to it only while isFacebookLogin
     * is set.
     */
    private CallbackManager callbackManager;
    /**
     * Created in initFacebook. onLoginSuccess, onLogoutSuccess and onPaySuccess dereference it, so
     * they need hasConfigError to have passed during init.
     */
    private AppEventsLogger eventsLogger;
    private GoogleSignInOptions signInOptions;
    /**
     * Built and connected by googleLogin. logout reads it only when isGoogleLogin is set.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Set through setPermissions and checked by checkPermissions when onResume finds
     * needCheckPermission set.
     */
    private String[] permissions;
    /**
     * This and the next three keys are filled by hasConfigError from the app's string resources.
     */
    private String facebookAppId;
    private String appsFlyerKey;
    private String googleClientId;
    private String googlePublicKey;
    /**
     * Becomes true only after a successful billing setup. Until then launchPurchase reports -600,
     * and initBilling builds a new helper each time it runs.
     */
    private boolean billingReady = false;
    /**
     * Cleared while a Play purchase flow is open, and pay rejects calls while it is false.
     * Purchase finish, consume finish, order creation, logout and pay success all set it true
     * again.
     */
    private boolean canPay;
    private boolean canConsume;

    /**
     * The last purchase passed to consumePurchase or returned by the purchase flow.
     */
    private BillingPurchase purchase;
    /**
     * The order built from the most recent successful getOrder response in pay.
     */
    private PayOrder currentOrder;

    /**
     * Bound to the main looper, so toasts posted from any thread run on the UI thread.
     */
    private Handler mainHandler;
    /**
     * Capacity 1, matching addListener, which admits only the first non-null listener.
     */
    private List<IListener> listeners;
    private UserSession loginState;
    /**
     * Static but assigned in the private constructor. getApiClient recreates it if it is ever
     * null.
     */
    private static SdkApiClient apiClient;
    /**
     * Created by initBilling. launchPurchase, consumePurchase, queryInventory and
     * handleBillingResult dereference it.
     */
    public BillingHelper billingHelper;

    /**
     * Holds the latest server or availability message. pay uses it as the error text when a server
     * step fails.
     */
    private String lastMessage = "錯誤";
    public final int platformId = 0x41;

    /**
     * Shows at most one dialog, and only when some permission in the array is not granted. The
     * settings tip is shown if the saved denial flag is set; otherwise the permission request tip
     * is shown.
     */
    private void checkPermissions() {
        boolean checkPermission = PermissionUtils.checkPermission(activity, permissions);
        // The key is read exactly as spelled. Renaming it would stop matching flags already saved
        // under this name.
        boolean showGoToSetting = SdkUtils.getSavedBoolean(activity, "pemissionDenied");
        if (!checkPermission) {
            if (showGoToSetting) {
                new PermissionSettingTipDialog(activity).show();
            } else {
                new PermissionTipDialog(activity, permissions).show();
            }
        }
    }

    /**
     * Private, so getInstance is the only way to create the object. The Handler uses the main
     * looper whatever thread calls getInstance first.
     */
    private PlatformSdk() {
        canPay = true;
        canConsume = true;
        loginState = new UserSession();
        mainHandler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList<>(1);
        apiClient = new SdkApiClient();
    }

    /**
     * Double calls return the same object. Only the first call runs the constructor, because
     * creation and the null check share the lock.
     */
    public static PlatformSdk getInstance() {
        synchronized (lock) {
            if (null == instance) {
                instance = new PlatformSdk();
            }
        }
        return instance;
    }

    /**
     * One call can hit both branches, because each branch tests its own login flag. Play billing
     * results do not pass through here; they go to handleBillingResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginState.isFacebookLogin && this.callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        // Result returned from launching the Intent from
        // GoogleSignInApi.getSignInIntent(...);
        if (loginState.isGoogleLogin && requestCode == 3222) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignIn(result);
        }
    }

    /**
     * A successful result copies the account fields into a GoogleLoginInfo and gives it to
     * ControlUI's loading step. A failed result clears the Google flag and reports -200 through
     * onError.
     */
    private void handleGoogleSignIn(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Google Sign In was successful
            GoogleSignInAccount account = result.getSignInAccount();
            String displayName = account.getDisplayName();
            String familyName = account.getFamilyName();
            String givenName = account.getGivenName();
            String email = account.getEmail();
            String id = account.getId();
            // The ID token is present because googleLogin requests it with googleClientId in its
            // sign-in options.
            String token = account.getIdToken();
            String serverAuthCode = account.getServerAuthCode();
            Set<Scope> grantedScopes = account.getGrantedScopes();// Returns the
            // set of
            // scopes
            // that were
            // granted by
            // the user.
            Uri photoUrl = account.getPhotoUrl();

            GoogleLoginInfo googleLoginInfo = new GoogleLoginInfo(displayName, familyName, givenName, email, id, token,
                    serverAuthCode, grantedScopes, photoUrl);
            ControlUI.getInstance().showGoogleLoginLoading(googleLoginInfo);
        } else {
            // Google Sign In failed
            loginState.isGoogleLogin = false;
            onError(-200, "google login fail");
            LogUtil.e("google login fail");
        }
    }

    /**
     * Shared failure path: an empty message becomes the localized generic error, then it is
     * toasted, logged and passed to the listener. It reads activity, so it cannot run before
     * init.
     */
    public void onError(int code, String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_error", "string", packageName));
        }
        showToast(msg);
        LogUtil.e(msg + ";code:" + code);
        // With no listener registered, only the toast and the log entry happen.
        for (IListener listener : listeners) {
            listener.onResult(code, msg);
        }
    }

    /**
     * context must be an Activity or the cast throws ClassCastException. The SHOW_LOG meta-data
     * changes the log flag only when present. Setup continues only when hasConfigError reports no
     * missing value.
     */
    public void init(Context context, String appId, String appKey) {
        activity = (Activity) context;
        packageName = activity.getPackageName();

        // Boolean.parseBoolean returns true only for "true" in any letter case. For example, "yes"
        // or "1" turns logging off, while a missing key leaves the current flag unchanged.
        String showLog = SdkUtils.getMetaData(activity, "SHOW_LOG");
        if (showLog != null) {
            PlatformSdk.showLog = Boolean.parseBoolean(showLog);
        }

        if (!hasConfigError()) {
            // Cached orders are loaded before doInit, so later verify and cache steps work on the
            // saved list.
            PayInfoCache.getInstance().loadCachePayInfos(context);
            doInit(context, appId, appKey);
        }
    }


    /**
     * Calls the server up to five times back to back, stopping at the first response whose state
     * code is 1. On success it builds a PayResult from the order, removes the order from the cache
     * and notifies onPaySuccess. After five misses it reports -300 and re-adds and saves the
     * order.
     */
    public void verifyOrder(PayOrder info) {
        int type;

        String msg = "";
        int count = 0;
        // code and msg carry over between attempts. If attempt 3 returns null, the values from
        // attempt 2 remain; any attempt with code 1 returns at once, so a stale value is never 1.
        // If all five calls return null, msg stays empty and onError uses the generic localized
        // error.
        int code = 0;
        // count runs 1 to 5: the loop test fails once count reaches 5 after the fifth call.
        while (count < 5) {
            count++;
            JsonEnvelope r = new PayService().verifyGooglePay(info);
            if (r != null && r.state != null) {
                code = r.state.optInt("code", 0);
                msg = r.state.optString("msg", "verify failed");
            }
            if (code == 1) {
                PayResult payInfo = new PayResult();
                payInfo.setUid(info.getUid());
                payInfo.setPrice(info.getPrice());
                payInfo.setProductId(info.getProductId());
                payInfo.setOrderId(info.getOrderId());
                payInfo.setPayType(info.getPayType());
                payInfo.setCurrencyType(info.getCurrencyType());
                payInfo.setExtension(info.getExtension());
                // Only an isSend value of 1 marks the result as sent, which is what makes
                // onPaySuccess send the af_purchase event.
                type = r.data.optInt("isSend", 0);
                if (type == 1) {
                    payInfo.setSend(true);
                }
                // The order is removed and the cache is saved before listeners hear of the
                // payment.
                PayInfoCache.getInstance().removePayInfo(info.getOrderId());
                PayInfoCache.getInstance().saveCachePayInfos(getContext());
                onPaySuccess(payInfo);
                return;
            }
        }

        onError(-300, msg);
        PayInfoCache.getInstance().addPayInfo(info);
        PayInfoCache.getInstance().saveCachePayInfos(getContext());
    }

    /**
     * canConsume is cleared even when purchase is null. In that case only the field is updated and
     * no consume starts.
     */
    private void consumePurchase(BillingPurchase purchase) {
        canConsume = false;
        this.purchase = purchase;
        if (this.purchase != null) {
            LogUtil.e("consum Purchase:" + purchase);
            billingHelper.consumeAsync(this.purchase, consumeListener);
        }
    }

    /**
     * Re-enables paying and consuming when the consume finishes, whatever its outcome. On success
     * it looks up the cached order by the purchase's developer payload and verifies it. If no
     * order matches, or the consume fails, nothing is verified and no listener is called.
     */
    BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(BillingPurchase purchase, BillingStatus result) {
            LogUtil.e("Consumption finished.Purchase: " + purchase + ", result: " + result);

            canPay = true;
            canConsume = true;
            if (result.isSuccess()) {
                LogUtil.d("Consumptionsuccessful. Provisioning.");
                LogUtil.d("Consumptionsuccessful. Provisioning.");
                PayOrder  payInfo = PayInfoCache.getInstance().getPayInfo(purchase.getDeveloperPayload());
                if (payInfo != null) {
                    verifyOrder(payInfo);
                }
            } else {
                LogUtil.e("Error whileconsuming: " + result);
            }
        }
    };

    /**
     * Checks Play Services and then billing readiness before opening the flow; each check fails
     * with its own code. 1001 is the request code, so the host must pass that activity result to
     * handleBillingResult for the listener to run.
     */
    private void launchPurchase(String productId, String orderId) {
        if (!isPlayServicesAvailable(activity)) {
            lastMessage = "google play services is not available in your device";
            onError(-300, lastMessage);
            LogUtil.e(lastMessage);
            return;
        }
        if (!billingReady) {
            String msg = activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_google_init_failed","string",packageName));
            onError(-600, msg);
            return;
        }

        // Blocks further pay calls until the purchase listener sets the flag back.
        canPay = false;

        billingHelper.launchPurchaseFlow(activity, productId, 1001, new BillingHelper.PurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(BillingStatus result, BillingPurchase info) {
                canPay = true;
                LogUtil.e("Purchase finished: " + result + ", purchase: " + info);
                if (info == null || !result.isSuccess()) {
                    // Only the player's cancel is reported as such; other failures give their reason.
                    onError(-300, result.isFailure() && result.getResponse() != BillingStatus.USER_CANCELED
                            ? result.getMessage() : "支付取消");
                } else {

                    // The raw purchase JSON and its signature are attached to the cached order.
                    // The order is marked handled and saved before consuming, so they survive if
                    // the process ends before verification.
                    JSONObject callbackInfo = new JSONObject();
                    try {
                        callbackInfo.put("inapp_purchase_data", info.getOriginalJson());
                        callbackInfo.put("inapp_data_signature", info.getSignature());

                        purchase = info;
                        PayOrder  payInfo = PayInfoCache.getInstance().getPayInfo(info.getDeveloperPayload());
                        payInfo.setCallbackInfo(callbackInfo);
                        payInfo.setHandled(true);
                        PayInfoCache.getInstance().addPayInfo(payInfo);
                        PayInfoCache.getInstance().saveCachePayInfos(getContext());
                        consumePurchase(info);
                    } catch (JSONException ex) {
                        // Only the JSONObject.put calls above throw JSONException.
                        onError(-300, "verify failed.Exception:" + ex);
                        ex.printStackTrace();
                    }
                }
            }
        }, orderId);
    }

    /**
     * Any status other than SUCCESS counts as unavailable, including states the user could
     * resolve, such as an update being required.
     */
    public static boolean isPlayServicesAvailable(Context activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result == ConnectionResult.SUCCESS) {
            return true;
        }
        return false;
    }

    public static boolean isShowLog() {
        return showLog;
    }

    /**
     * Loads all four keys first, then checks them in a fixed order: Facebook id, AppsFlyer key,
     * Google client id, Play public key. Only the first empty one is reported with -100. For
     * example, if both appsflyer_key and google_client_id are empty, only appsflyer_key is named.
     * If a resource is missing entirely, getIdentifier returns 0 and getString throws
     * Resources.NotFoundException.
     */
    private boolean hasConfigError() {
        boolean hasError = false;
        facebookAppId = activity.getString(activity.getResources().getIdentifier("facebook_app_id","string",packageName));
        appsFlyerKey = activity.getString(activity.getResources().getIdentifier("appsflyer_key","string",packageName));
        googleClientId = activity.getString(activity.getResources().getIdentifier("google_client_id","string",packageName));
        googlePublicKey = activity.getString(activity.getResources().getIdentifier("google_pay_public_key","string",packageName));
        if(TextUtils.isEmpty(facebookAppId)){
            // The error text is the key name followed by the localized not-null suffix.
            onError(-100, "facebook_app_id"+activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_not_null","string",packageName)));
            hasError = true;
        }else {
            if(TextUtils.isEmpty(appsFlyerKey)){
                onError(-100, "appsflyer_key"+activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_not_null","string",packageName)));
                hasError = true;
            }else {
                if(TextUtils.isEmpty(googleClientId)){
                    onError(-100, "google_client_id"+activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_not_null","string",packageName)));
                    hasError = true;
                }else {
                    if(TextUtils.isEmpty(googlePublicKey)){
                        onError(-100, "google_pay_public_key"+activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_not_null","string",packageName)));
                        hasError = true;
                    }
                }
            }
        }

        return hasError;
    }

    /**
     * hasConfigError must have loaded the keys these read.
     */
    private void initSdks() {
        // Billing starts last. Its setup runs asynchronously, so initSdks returns before
        // billingReady can be true.
        initAppsFlyer();
        initFacebook();
        initBilling();
    }

    /**
     * Without Play Services this reports -300 during init and leaves billing unset. A failed setup
     * only logs, so billingReady stays false and later purchases are refused with -600.
     */
    private void initBilling() {
        if (!isPlayServicesAvailable(activity)) {
            lastMessage = "google play services is not available in your device";
            onError(-300, lastMessage);
            LogUtil.e(lastMessage);
            return;
        }
        if (!billingReady) {
            billingHelper = new BillingHelper(activity, googlePublicKey);
            // Debug logging is enabled whatever SHOW_LOG says.
            billingHelper.enableDebugLogging(true);
            billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                @Override
                public void onSetupFinished(BillingStatus result) {
                    LogUtil.d("Setup finished.");
                    if (!result.isSuccess()) {
                        LogUtil.d("**** TrivialDrive Error: " + result);
                    } else if (billingHelper != null) {
                        billingReady = true;
                        LogUtil.d("Setup successful. Querying inventory.");
                        // A successful setup immediately queries the inventory, so purchases still
                        // owned from an earlier session get consumed and verified.
                        queryInventory();
                    }
                }
            });
        }
    }

    /**
     * Sets the Android ID before init, registers a listener that only logs conversion and
     * attribution data, starts tracking on the Application, and stores the AppsFlyer UID in the
     * session.
     */
    private void initAppsFlyer() {
        AppsFlyerLib.getInstance().setAndroidIdData(SdkUtils.getAndroidId(activity));
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().init(appsFlyerKey, new AppsFlyerConversionListener() {

            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    LogUtil.d("onInstallConversionDataLoaded: " + attrName + "=" + conversionData.get(attrName));
                }
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                LogUtil.d("onInstallConversionFailure:" + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    LogUtil.d("onAppOpenAttribution: " + attrName + "=" + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtil.d("onAttributionFailure:" + errorMessage);
            }
        });
        AppsFlyerLib.getInstance().startTracking(activity.getApplication(), appsFlyerKey);
        AppsFlyerLib.getInstance().sendDeepLinkData(activity);
        AppsFlyerLib.getInstance().sendPushNotificationData(activity);
        // onInitSuccess reads the UID again later, which updates this value.
        loginState.appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
    }

    private void initFacebook() {
        // The SDK is initialized with the application context before activateApp and the logger
        // use it.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        AppEventsLogger.activateApp(activity);
        eventsLogger = AppEventsLogger.newLogger(activity, facebookAppId);

        printKeyHash();
    }

    /**
     * Logs a Base64 SHA digest of each signing certificate, one line per signature. It uses
     * android.util.Log directly, so the line appears whatever the SHOW_LOG flag is. Lookup and
     * digest failures are logged and not thrown.
     */
    private void printKeyHash() {
        PackageInfo info;
        try {
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {

                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash", "KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("Name not found:" + e.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e("No such an algorithm:" + e.toString());
        }
    }

    /**
     * For every owned SKU it starts a consume; consumeListener then verifies the cached order
     * behind each one. A failed query, or a helper set to null, stops here with nothing consumed.
     */
    BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingStatus result, BillingInventory info) {
            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper == null || result.isFailure()) {
                return;
            }
            // Consume every purchase still owned so it can be verified
            int count = info.getAllOwnedSkus().size();
            // Consumes are started back to back, so the purchase field ends up holding the last
            // SKU's purchase.
            for (int i = 0; i < count; i++) {
                BillingPurchase purchase = info.getPurchase((String) info.getAllOwnedSkus().get(i));
                consumePurchase(purchase);
            }
            LogUtil.d("Query inventory was successful.");
        }
    };

    /**
     * Needs billingHelper from initBilling. Without Play Services it reports -300 instead of
     * querying.
     */
    private void queryInventory() {
        if (!isPlayServicesAvailable(activity)) {
            lastMessage = "google play services is not available in your device";
            onError(-300, lastMessage);
            LogUtil.e(lastMessage);
            return;
        }
        billingHelper.queryInventoryAsync(inventoryListener);
    }

    /**
     * A null listener is ignored. Once one listener is held, later calls are ignored too, so the
     * first listener receives every callback.
     */
    public void addListener(IListener listener) {
        if (listeners != null && listeners.size() == 0 && listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * The constructor always sets mainHandler, so the activity branch is only a fallback. Posting
     * means the runnable runs later even when called on the main thread.
     */
    public void runOnUiThread(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        } else if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Before init, activity is null and no toast is shown.
     */
    public void showToast(final String msg) {
        if (activity != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Checks run in this order: throttle, then init, login and productId. Server calls for pay
     * state and for the order follow. For example, a call at t=0 passes, a call at t=4000 ms is
     * rejected with -600 and leaves lastOperateTime at 0, and a call at t=10000 passes.
     */
    public void pay(JSONObject jsonObject) {
        long current = System.currentTimeMillis();
        if (current - lastOperateTime < 10000 || !canPay) {
            onError(-600, activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_operate_often","string",packageName)));
            return;
        }

        // The timestamp is stored before the init and login checks, so a call rejected for not
        // being logged in still starts a new 10-second window.
        lastOperateTime = current;

        if (!isInitialized()) {
            onError(-300, activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_not_init","string",packageName)));
            return;
        }
        if (!isLoggedIn()) {
            onError(-300, activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_not_login","string",packageName)));
            return;
        }

        // Missing fields become empty strings, and price defaults to "0".
        String serverId = jsonObject.optString("serverId", "");
        String serverName = jsonObject.optString("serverName", "");
        String roleId = jsonObject.optString("roleId", "");
        String roleName = jsonObject.optString("roleName", "");
        String roleLevel = jsonObject.optString("roleLevel", "");

        String price = jsonObject.optString("price", "0");
        String productId = jsonObject.optString("productId", "");
        String productName = jsonObject.optString("productName", "");
        String currencyType = jsonObject.optString("currencyType", "");
        String cpNotifyUrl = jsonObject.optString("notifyURL", "");
        String extension = jsonObject.optString("extension", "");

        if (TextUtils.isEmpty(productId)) {
            String tipText = "productId"+activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_not_null","string",packageName));
            onError(-300, tipText);
            return;
        }

        final String uid = loginState.currentUser.getUid();

        // Both PayService calls return their result directly, so pay blocks its calling thread
        // until each one completes.
        JsonEnvelope r1 = new PayService().getPayState(uid, price, serverId, serverName, roleId, roleName, roleLevel,
                productId, productName, currencyType, extension);
        int code = 0;
        // When r1 or its state is null, lastMessage keeps whatever an earlier step stored.
        if (r1 != null && r1.state != null) {
            code = r1.state.optInt("code", 0);
            lastMessage = r1.state.optString("msg", activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_paystate_failed","string",packageName)));
        }
        String paySource = "";
        // A pay source is read only from a response with code 1. An empty or missing payState
        // stops the payment with -300.
        if (code == 1) {
            paySource = r1.data.optString("payState", "");
        }

        if (TextUtils.isEmpty(paySource)) {
            onError(-300, lastMessage);
            return;
        }

        JsonEnvelope r = new PayService().getOrder(uid, price, serverId, serverName, roleId, roleName, roleLevel,
                productId, productName, currencyType, cpNotifyUrl, extension);
        code = 0;
        if (r != null && r.state != null) {
            code = r.state.optInt("code", 0);
            lastMessage = r.state.optString("msg", activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_order_failed","string",packageName)));
        }

        // On code 1 the order is cached in memory before dispatch. Source "1" starts a Play
        // purchase, and "2" opens the web pay dialog with pay_url. Any other value leaves the
        // order cached, with nothing launched and no callback.
        if (code == 1) {
            String orderId = r.data.optString("order_id", "");
            String url = r.data.optString("pay_url", "");
            canPay = true;
            currentOrder = new PayOrder();
            currentOrder.setUid(uid);
            currentOrder.setPrice(price);
            currentOrder.setCurrencyType(currencyType);
            currentOrder.setProductId(productId);
            currentOrder.setOrderId(orderId);
            currentOrder.setPayType(paySource);
            currentOrder.setExtension(extension);
            // Not saved to disk here; launchPurchase saves the cache once the purchase finishes.
            PayInfoCache.getInstance().addPayInfo(currentOrder);
            switch (paySource) {
                case "1":
                    launchPurchase(productId, orderId);
                    break;
                case "2":
                    ControlUI.getInstance().showPayDialog(activity, currentOrder, url);
                    break;
                default:
                    break;
            }

        } else {
            onError(-300, lastMessage);
        }
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }


    public String getPackageName() {
        return packageName;
    }

    /**
     * Reads the activity field rather than context, so init must have set it. The loading UI
     * appears only while isInitialized is false.
     */
    public void doInit(Context context, String appId, String appKey) {
        // Session ids are set before the SDKs start.
        loginState.androidId = SdkUtils.getAndroidId(activity);
        loginState.extraParam = "";

        initSdks();
        if (!isInitialized()) {
            ControlUI.getInstance().showLoading(loginState, context, appId, appKey);
        }
    }

    /**
     * type defaults to "5". Type "5" is accepted without a login and sends an empty uid. Any other
     * type needs a logged-in user, or the call reports -500. For example, type "5" with no user
     * sends uid "" to enterGame, while type "3" with no user is refused.
     */
    public void reportRoleInfo(JSONObject jsonObject) {
        String type = jsonObject.optString("type", "5");
        if (!isInitialized()) {
            onError(-500, activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_not_init","string",packageName)));
            return;
        }
        if (!isLoggedIn() && !"5".equals(type)) {
            onError(-500, activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_not_login","string",packageName)));
            return;
        }

        String uid = isLoggedIn() ? loginState.currentUser.getUid() : "";
        String serverId = jsonObject.optString("serverId", "");
        String serverName = jsonObject.optString("serverName", "");
        String roleId = jsonObject.optString("roleId", "");
        String roleName = jsonObject.optString("roleName", "");
        String roleLevel = jsonObject.optString("roleLevel", "");
        String payLevel = jsonObject.optString("payLevel", "");
        String extension = jsonObject.optString("extension", "");
        GameRoleInfo role = new GameRoleInfo(uid, serverId, serverName, roleId, roleName, roleLevel, payLevel,
                extension);
        apiClient.enterGame(role);
    }

    /**
     * Returns the helper's answer on whether it consumed the result. It needs initBilling to have
     * created billingHelper.
     */
    public boolean handleBillingResult(int requestCode, int resultCode, Intent data) {
        return billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * All three must hold: the session exists, ScreenInfo.orientation is not -1, and
     * setInitialized has run.
     */
    public boolean isInitialized() {
        return (loginState != null && ScreenInfo.orientation != -1 && initialized);
    }

    public void setInitialized() {
        this.initialized = true;
    }

    public boolean isLoggedIn() {
        return loginState.currentUser != null;
    }

    /**
     * When a user is already logged in, nothing happens and no callback fires. Otherwise the saved
     * loginType picks the welcome-back screen, and any other value opens the main login dialog.
     */
    public void login() {
        if (!isInitialized()) {
            onError(-200, activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_not_init","string",packageName)));
            return;
        }
        if (!isLoggedIn()) {
            String type = SdkUtils.getSavedString(activity, "loginType");
            boolean isBind = SdkUtils.getSavedBoolean(activity, "isBindEmail");
            loginState.bindEmail = isBind;
            switch (type) {
                case "visitor":
                    ControlUI.getInstance().showVisitorWelcomeBack();
                    break;
                case "email":
                    ControlUI.getInstance().showEmailWelcomeBack();
                    break;
                case "facebook":
                    ControlUI.getInstance().showFacebookWelcomeBack();
                    break;
                case "google":
                    ControlUI.getInstance().showGoogleWelcomeBack();
                    break;
                default:
                    ControlUI.getInstance().showDialog(activity, ControlUI.DIALOG_TYPE.LOGIN_MAIN, "");
                    break;
            }

        }
    }

    /**
     * Sets the Facebook flag before opening the login, so onActivityResult forwards the result to
     * the new CallbackManager. Success gives the user id and token to ControlUI's loading step.
     * Cancel and error clear the flag and report -200.
     */
    public void facebookLogin() {
        loginState.isFacebookLogin = true;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {

            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                AccessToken token = loginResult.getAccessToken();
                String uid = token.getUserId();
                String accessToken = token.getToken();
                ControlUI.getInstance().showFacebookLoginLoading(uid, accessToken);
            }

            @Override
            public void onCancel() {
                loginState.isFacebookLogin = false;
                // PlatformSdk.this is required because this anonymous class declares its own
                // onError(FacebookException).
                PlatformSdk.this.onError(-200, "facebook"+activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_login_cancel","string",packageName)));
                LogUtil.e("登录取消");
            }

            @Override
            public void onError(FacebookException exception) {
                LogUtil.e("登录错误:" + exception);
                loginState.isFacebookLogin = false;
                PlatformSdk.this.onError(-200, "facebook"+activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_login_failed","string",packageName))+exception);
                // On an authorization failure, the session is logged out so the next attempt
                // starts without the rejected token.
                if(exception instanceof  FacebookAuthorizationException){
                    LoginManager.getInstance().logOut();
                }
            }
        });
        LoginManager manager = LoginManager.getInstance();
        manager.setDefaultAudience(manager.getDefaultAudience());
        manager.setLoginBehavior(manager.getLoginBehavior());
        // Only the public_profile read permission is requested.
        manager.logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    public void googleLogin() {
        // Uses SdkUtils' check rather than isPlayServicesAvailable; a failure reports -200 before
        // any flag is set.
        boolean available = SdkUtils.checkGooglePlayServices(activity);
        if (!available) {
            onError(-200, "GooglePlay Service is not available");
            return;
        }
        loginState.isGoogleLogin = true;

        // Requests email, id, profile and an ID token for googleClientId. handleGoogleSignIn reads
        // these fields.
        signInOptions = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(googleClientId)
                .requestProfile()
                .build();

        // A new client is built on each call. Connection failures and suspensions report -200, but
        // the sign-in intent below is still launched.
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        LogUtil.e("google login onConnected:"+bundle);
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        onError(-200, "google login connectionSuspended");
                        LogUtil.e("google login onConnectionSuspended:"+i);
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        onError(-200, "google login connectionFailed");
                        LogUtil.e("google login onConnectionFailed:"+connectionResult.toString());
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
        // Connected now, so that logout can sign the account out again.
        googleApiClient.connect();

       Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
       // onActivityResult only parses the result when it arrives with this request code.
       activity.startActivityForResult(signInIntent, 3222);
    }

    /**
     * currentUser is cleared first, so isLoggedIn is false whatever the providers do. Google
     * sign-out needs the client that googleLogin connected.
     * onLogoutSuccess runs in every path past the login check.
     */
    public void logout() {
        if (!isLoggedIn()) {
            onError(-400, activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_not_login","string",packageName)));
            return;
        }
        loginState.currentUser = null;
        if (loginState.isFacebookLogin) {
            LoginManager.getInstance().logOut();
            loginState.isFacebookLogin = false;
        }

        // If the Google flag is set but the client is not connected, sign-out is skipped and the
        // flag stays set. The sign-out result only logs, and onLogoutSuccess does not wait for it.
        if (loginState.isGoogleLogin && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback() {

                @Override
                public void onResult(Result result) {
                    onSignOutResult((Status) result);
                }

                private void onSignOutResult(Status status) {
                    LogUtil.e("google signOut:" + status);
                }
            });
            loginState.isGoogleLogin = false;
        }
        onLogoutSuccess();
    }

    public UserSession getLoginState() {
        return loginState;
    }

    /**
     * Recreates the static client if it is null; otherwise it returns the one made by the
     * constructor.
     */
    public SdkApiClient getApiClient() {
        if (PlatformSdk.apiClient == null) {
            PlatformSdk.apiClient = new SdkApiClient();
        }
        return apiClient;
    }

    /**
     * Returns null before init.
     */
    public Context getContext() {
        return activity;
    }

    /**
     * Refreshes the AppsFlyer UID, shows a toast and calls onInit on the listener. It does not set
     * the initialized flag.
     */
    public void onInitSuccess() {
        loginState.appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
        showToast(activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_init_success","string",packageName)));
        for (IListener listener : listeners) {
            listener.onInit();
        }
    }

    /**
     * Logs the Facebook and AppsFlyer login events and sets the AppsFlyer customer id to the uid.
     * It notifies the listener first, then passes the cached orders to processPayInfos.
     */
    public void onLoginSuccess(LoginResult result) {
        showToast(activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_login_success","string",packageName)));
        LogUtil.e("登錄成功:" + result.toString());
        eventsLogger.logEvent("Login");

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_channel", loginState.channel);
        eventValue.put("af_content_type", "category_a");
        AppsFlyerLib.getInstance().trackEvent(activity, "af_login", eventValue);
        AppsFlyerLib.getInstance().setCustomerUserId(result.getUid());
        for (IListener listener : listeners) {
            listener.onLoginResult(result);
        }
        PayInfoCache.getInstance().processPayInfos(activity);
    }

    /**
     * Re-enables paying, so a purchase left pending by the previous user does not block the next
     * one.
     */
    public void onLogoutSuccess() {
        showToast(activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_logout_success","string",packageName)));
        canPay = true;
        eventsLogger.logEvent("Logout");
        for (IListener listener : listeners) {
            listener.onLogout();
        }
    }

    /**
     * The price must parse as a double, and the currency must be an ISO 4217 code. Otherwise
     * Double.parseDouble throws NumberFormatException or Currency.getInstance throws
     * IllegalArgumentException. For example, price "4.99" with "USD" logs a purchase of 4.99 USD.
     * The af_purchase event is sent only when the result is marked as sent.
     */
    public void onPaySuccess(PayResult result) {
        showToast(activity.getString(activity.getResources().getIdentifier("com_veldatix_sdk_tip_pay_success","string",packageName)));
        canPay = true;
        eventsLogger.logPurchase(BigDecimal.valueOf(Double.parseDouble(result.getPrice())),
                Currency.getInstance(result.getCurrencyType()));
        LogUtil.e("isSend:" + result.isSend());
        if (result.isSend()) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_revenue", result.getPrice());
            eventValue.put("af_content_type",result.getPayType());
            eventValue.put("af_content_id", result.getProductId());
            eventValue.put("af_currency", result.getCurrencyType());
            AppsFlyerLib.getInstance().trackEvent(activity, "af_purchase", eventValue);
        }

        for (IListener listener : listeners) {
            listener.onPayResult(result);
        }

    }

    /**
     * Forwards to the listener with no other effect.
     */
    public void onSubmitExtraDataResult() {
        for (IListener listener : listeners) {
            listener.onSubmitExtraDataResult();
        }
    }

    /**
     * Pairs with activateApp in initFacebook, so pauses are reported to app events.
     */
    public void onPause() {
        AppEventsLogger.deactivateApp(activity);
    }

    public void onResume() {
        LogUtil.d("onActivityResume");
        // The flag is cleared before the check, so each request triggers at most one permission
        // dialog.
        if (loginState.needCheckPermission) {
            loginState.needCheckPermission = false;
            checkPermissions();
        }
    }

    /**
     * Has no effect; the host's onStop changes no state here.
     */
    public void onStop() {

    }
}
