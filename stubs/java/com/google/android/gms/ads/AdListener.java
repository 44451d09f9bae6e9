// Stand-in for Google Mobile Ads (play-services-ads, Ad Manager): the one version served here lacks
// the admanager API, and no ad server is reachable. Plain: a load answers at once, no ad is served
// (see admanager/AdManagerAdView.java). Load callbacks of a banner; each does nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }
}
