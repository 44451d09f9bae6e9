// Stand-in for Google Play Billing (com.android.billingclient:billing), a billing service that
// can't be had here. It answers unpaid: see BillingClient.java.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
