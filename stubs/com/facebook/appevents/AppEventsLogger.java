/** Stand-in for the Facebook SDK's AppEventsLogger: logs events locally instead of sending them. */
package com.facebook.appevents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEvents";

    private final String appId;

    private AppEventsLogger(String appId) {
        this.appId = appId;
    }

    public static void activateApp(Activity activity) {
        Log.d(TAG, "activateApp");
    }

    public static void deactivateApp(Context context) {
        Log.d(TAG, "deactivateApp");
    }

    public static AppEventsLogger newLogger(Context context, String appId) {
        // The context is ignored; the library uses it to build the logger.
        return new AppEventsLogger(appId);
    }

    public void logEvent(String eventName) {
        Log.d(TAG, appId + " event " + eventName);
    }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.d(TAG, appId + " purchase " + amount + " " + currency.getCurrencyCode());
    }
}
