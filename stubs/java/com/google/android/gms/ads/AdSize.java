// Stand-in for Google Mobile Ads (play-services-ads, Ad Manager): the one version served here lacks
// the admanager API, and no ad server is reachable. Plain: a load answers at once, no ad is served
// (see admanager/AdManagerAdView.java). A banner size in dp.
package com.google.android.gms.ads;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
