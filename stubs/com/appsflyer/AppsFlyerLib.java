/** Stand-in for the AppsFlyer SDK's AppsFlyerLib: keeps what it is given and sends nothing. */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String androidId;
    private boolean debugLog;
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private String customerUserId;
    private String uid;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void init(String key, AppsFlyerConversionListener listener) {
        this.devKey = key;
        // The listener is stored but never called, so no conversion data ever arrives, unlike the
        // library.
        this.conversionListener = listener;
    }

    public void startTracking(Application application, String key) {
        this.devKey = key;
    }

    public void sendDeepLinkData(Activity activity) {
    }

    public void sendPushNotificationData(Activity activity) {
    }

    /** One id per process, made on first use. */
    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + ThreadLocalRandom.current().nextLong(Long.MAX_VALUE);
        }
        return uid;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Only logs when debug logging is on; the library sends the event.
        if (debugLog) {
            Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
        }
    }

    public void setCustomerUserId(String customerUserId) {
        this.customerUserId = customerUserId;
    }
}
