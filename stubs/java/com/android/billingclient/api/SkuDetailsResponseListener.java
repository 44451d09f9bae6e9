// Stand-in for Google Play Billing (com.android.billingclient:billing), a billing service that
// can't be had here. It answers unpaid: see BillingClient.java.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    /** skuDetailsList is null when the query failed. */
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
