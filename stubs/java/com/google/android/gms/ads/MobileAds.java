// Stand-in for Google Mobile Ads (play-services-ads, Ad Manager): the one version served here lacks
// the admanager API, and no ad server is reachable. Plain: a load answers at once, no ad is served
// (see admanager/AdManagerAdView.java). Holds the process-wide request configuration.
package com.google.android.gms.ads;

public final class MobileAds {
    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }
}
