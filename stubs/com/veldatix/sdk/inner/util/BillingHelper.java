/*
 * Imitates the helper in memory: setup always succeeds, a purchase result that carries purchase
 * data is stored as owned, and consuming removes it.
 */
package com.veldatix.sdk.inner.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google's in-app billing helper and the Play store behind it. A purchase opens the
 * store's screen for result; only a result that carries purchase data (INAPP_PURCHASE_DATA, with
 * the order id as developerPayload) is paid. What is bought stays owned until consumed.
 */
public class BillingHelper {
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    /** The player's owned purchases, by sku, as the store keeps them. */
    private static final Map<String, BillingPurchase> owned = new LinkedHashMap<String, BillingPurchase>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private int requestCode = -1;
    private PurchaseFinishedListener purchaseListener;

    public interface SetupFinishedListener {
        void onSetupFinished(BillingStatus result);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingStatus result, BillingPurchase info);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(BillingPurchase purchase, BillingStatus result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingStatus result, BillingInventory info);
    }

    /**
     * The context and public key are ignored here, while Google's helper keeps the key to verify
     * each purchase's signature.
     */
    public BillingHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(SetupFinishedListener listener) {
        // Reports success at once without binding to the billing service, unlike Google's helper,
        // which binds first and can fail.
        listener.onSetupFinished(new BillingStatus(BillingStatus.OK, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String developerPayload) {
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        log("launchPurchaseFlow " + sku);
        // Starts an activity from a plain intent action, while Google's helper asks the billing
        // service for a buy intent and launches that.
        activity.startActivityForResult(new Intent(PURCHASE_ACTION)
                .putExtra("sku", sku)
                .putExtra("developerPayload", developerPayload), requestCode);
    }

    /**
     * Claims only the result of the pending purchase's request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        this.requestCode = -1;
        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        if (resultCode != Activity.RESULT_OK || purchaseData == null) {
            listener.onPurchaseFinished(new BillingStatus(BillingStatus.USER_CANCELED, "User canceled."), null);
            return true;
        }
        BillingPurchase purchase;
        try {
            // The signature is stored but never checked, unlike Google's helper, which rejects
            // purchases that fail verification.
            purchase = new BillingPurchase(purchaseData, data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
        } catch (Exception e) {
            listener.onPurchaseFinished(new BillingStatus(-1002, "Bad purchase data."), null);
            return true;
        }
        synchronized (owned) {
            owned.put(purchase.getSku(), purchase);
        }
        listener.onPurchaseFinished(new BillingStatus(BillingStatus.OK, "Success"), purchase);
        return true;
    }

    public void consumeAsync(final BillingPurchase purchase, final ConsumeFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BillingPurchase removed;
                synchronized (owned) {
                    removed = owned.remove(purchase.getSku());
                }
                listener.onConsumeFinished(purchase, removed != null
                        ? new BillingStatus(BillingStatus.OK, "Successful consume")
                        : new BillingStatus(8, "Item not owned"));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                BillingInventory inventory;
                synchronized (owned) {
                    inventory = new BillingInventory(new LinkedHashMap<String, BillingPurchase>(owned));
                }
                listener.onQueryInventoryFinished(new BillingStatus(BillingStatus.OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    private void log(String msg) {
        if (debugLog) {
            Log.d("BillingHelper", msg);
        }
    }
}
