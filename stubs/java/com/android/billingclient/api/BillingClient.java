// Stand-in for Google Play Billing (com.android.billingclient:billing), a billing service that
// can't be had here. It answers as a Play account that has paid for nothing: setup succeeds, every
// requested product exists, no purchase is owned, and a purchase flow ends without a purchase
// (USER_CANCELED). Answers come on the main thread, as Play's do. Nothing in the app can change
// that; only code in this package (a test) can give the account purchases, through `purchases`.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    /** The account's purchases by SkuType; empty, so unpaid. */
    static final Map<String, List<Purchase>> purchases = new HashMap<>();

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_DISCONNECTED = -1;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) details.add(new SkuDetails(sku, params.type));
        main.post(() -> responseListener.onSkuDetailsResponse(result(), ready ? details : null));
    }

    /** Shows no flow: ends it at once with the account's purchase of the product, if any. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result();
        SkuDetails details = params.skuDetails;
        for (Purchase purchase : owned(details.getType())) {
            if (purchase.getSkus().contains(details.getSku())) {
                main.post(() -> listener.onPurchasesUpdated(result(), Collections.singletonList(purchase)));
                return result();
            }
        }
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return result();
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>(owned(skuType));
        main.post(() -> responseListener.onQueryPurchasesResponse(result(), ready ? owned : new ArrayList<>()));
    }

    private static List<Purchase> owned(String skuType) {
        synchronized (purchases) {
            List<Purchase> list = purchases.get(skuType);
            return list == null ? Collections.emptyList() : list;
        }
    }

    private BillingResult result() {
        return new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
