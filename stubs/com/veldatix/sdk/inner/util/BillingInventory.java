package com.veldatix.sdk.inner.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google's in-app billing helper: the purchases the player owns.
 */
public class BillingInventory {
    private final Map<String, BillingPurchase> purchases;

    BillingInventory(Map<String, BillingPurchase> purchases) {
        this.purchases = purchases;
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }

    public BillingPurchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
