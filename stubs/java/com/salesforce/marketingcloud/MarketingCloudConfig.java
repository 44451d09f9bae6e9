// Stand-in for the Salesforce Marketing Cloud SDK configuration (see MarketingCloudSdk.java, not
// served here).
package com.salesforce.marketingcloud;

public class MarketingCloudConfig {
    /** False: this stand-in sends no analytics anywhere. */
    public boolean analyticsEnabled() {
        return false;
    }
}
