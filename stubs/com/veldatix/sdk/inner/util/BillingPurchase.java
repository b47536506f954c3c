/*
 * Reads only productId and developerPayload, while Google's helper's Purchase also parses the
 * order id, token, purchase time and state.
 */
package com.veldatix.sdk.inner.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google's in-app billing helper: one purchase, as the store's signed purchase data
 * describes it.
 */
public class BillingPurchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String developerPayload;

    public BillingPurchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        this.sku = json.optString("productId");
        this.developerPayload = json.optString("developerPayload");
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "BillingPurchase:" + originalJson;
    }
}
