// Stand-in for Google Play Billing (com.android.billingclient:billing), a billing service that
// can't be had here. It answers unpaid: see BillingClient.java.
package com.android.billingclient.api;

/** A product of the store: its id and SkuType. */
public final class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
