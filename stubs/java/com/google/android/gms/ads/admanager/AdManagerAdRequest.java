// Stand-in for Google Mobile Ads (play-services-ads, Ad Manager): the one version served here lacks
// the admanager API, and no ad server is reachable. Plain: a load answers at once, no ad is served
// (see AdManagerAdView.java). An ad request with its custom targeting.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;
import java.util.Map;

public final class AdManagerAdRequest {
    private final Map<String, String> customTargeting;

    private AdManagerAdRequest(Map<String, String> customTargeting) {
        this.customTargeting = customTargeting;
    }

    /** Whether this device's Android id is among the test device ids set on MobileAds. */
    public boolean isTestDevice(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MobileAds.getRequestConfiguration().getTestDeviceIds().contains(id);
    }

    public static final class Builder {
        private final Map<String, String> customTargeting = new HashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(new HashMap<>(customTargeting));
        }
    }
}
