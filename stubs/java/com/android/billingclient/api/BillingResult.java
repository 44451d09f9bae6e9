// Stand-in for Google Play Billing (com.android.billingclient:billing), a billing service that
// can't be had here. It answers unpaid: see BillingClient.java.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /** One of BillingClient.BillingResponseCode. */
    public int getResponseCode() {
        return responseCode;
    }
}
