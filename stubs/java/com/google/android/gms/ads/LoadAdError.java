// Stand-in for Google Mobile Ads (play-services-ads, Ad Manager): the one version served here lacks
// the admanager API, and no ad server is reachable. Plain: a load answers at once, no ad is served
// (see admanager/AdManagerAdView.java). Why a load failed.
package com.google.android.gms.ads;

public final class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
