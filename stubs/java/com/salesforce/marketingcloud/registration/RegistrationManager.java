// Stand-in for the Salesforce Marketing Cloud SDK registration manager (see
// ../MarketingCloudSdk.java, not served here). Keeps the contact key on the device; no
// registration reaches a server.
package com.salesforce.marketingcloud.registration;

public class RegistrationManager {
    private volatile String contactKey;

    public Editor edit() {
        return new Editor();
    }

    public class Editor {
        private String contactKey = RegistrationManager.this.contactKey;

        public Editor setContactKey(String contactKey) {
            this.contactKey = contactKey;
            return this;
        }

        public boolean commit() {
            RegistrationManager.this.contactKey = contactKey;
            return true;
        }
    }
}
