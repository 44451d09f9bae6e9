// Stand-in for the Salesforce Marketing Cloud SDK push manager (see MarketingCloudSdk.java, not
// served here). Keeps the token and the enabled state on the device and recognises Marketing Cloud
// pushes by the "_sid" marker of their data; it shows no Marketing Cloud message, as there is no
// server behind it.
package com.salesforce.marketingcloud.messages.push;

import com.google.firebase.messaging.RemoteMessage;

public class PushMessageManager {
    private volatile String pushToken;
    private volatile boolean pushEnabled;

    public static boolean isMarketingCloudPush(RemoteMessage message) {
        return "SFMC".equals(message.getData().get("_sid"));
    }

    public void setPushToken(String token) {
        pushToken = token;
    }

    public boolean enablePush() {
        pushEnabled = true;
        return true;
    }

    public boolean disablePush() {
        pushEnabled = false;
        return true;
    }

    /** True when the message is a Marketing Cloud push (taken and not shown), false otherwise. */
    public boolean handleMessage(RemoteMessage message) {
        return isMarketingCloudPush(message);
    }
}
