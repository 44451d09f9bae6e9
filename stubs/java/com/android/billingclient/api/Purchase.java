// Stand-in for Google Play Billing (com.android.billingclient:billing), a billing service that
// can't be had here. It answers unpaid: see BillingClient.java.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

/** A purchase as Play reports it: its JSON, whose "productId" names the product bought. */
public final class Purchase {
    private final String originalJson;
    private final String productId;

    public Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.productId = new JSONObject(originalJson).optString("productId");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public List<String> getSkus() {
        return Collections.singletonList(productId);
    }
}
