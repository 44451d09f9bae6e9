// Stand-in for the Salesforce Marketing Cloud SDK (marketingcloudsdk), which is not served here.
// Works locally only: the SDK is ready at once and talks to no Marketing Cloud server.
package com.salesforce.marketingcloud;

import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.registration.RegistrationManager;

public class MarketingCloudSdk {
    private static final MarketingCloudSdk INSTANCE = new MarketingCloudSdk();

    private final PushMessageManager pushMessageManager = new PushMessageManager();
    private final MarketingCloudConfig marketingCloudConfig = new MarketingCloudConfig();
    private final RegistrationManager registrationManager = new RegistrationManager();

    public interface WhenReadyListener {
        void ready(MarketingCloudSdk sdk);
    }

    /** Calls the listener at once, on the caller's thread, with the single SDK instance. */
    public static void requestSdk(WhenReadyListener listener) {
        listener.ready(INSTANCE);
    }

    public PushMessageManager getPushMessageManager() {
        return pushMessageManager;
    }

    public RegistrationManager getRegistrationManager() {
        return registrationManager;
    }

    public MarketingCloudConfig getMarketingCloudConfig() {
        return marketingCloudConfig;
    }
}
