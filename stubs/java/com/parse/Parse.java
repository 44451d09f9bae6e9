// Stand-in for the Parse SDK entry point (parse-sdk-android). The served parse-android 1.17.3
// predates AndroidX and the FCM module is not served, so the SDK can't be had here. This stand-in
// works locally only: no Parse server is contacted, so the application id, client key and server
// URL are accepted and not used; it keeps the application context for the installation and the
// push routing.
package com.parse;

import android.content.Context;

public final class Parse {
    private static Context applicationContext;

    private Parse() {
    }

    public static void initialize(Configuration configuration) {
        applicationContext = configuration.context.getApplicationContext();
    }

    /** The context given to initialize, or null before it. */
    static Context getApplicationContext() {
        return applicationContext;
    }

    static Context requireApplicationContext() {
        if (applicationContext == null) throw new IllegalStateException("Parse.initialize was not called");
        return applicationContext;
    }

    public static final class Configuration {
        final Context context;

        Configuration(Context context) {
            this.context = context;
        }

        public static final class Builder {
            private final Context context;

            public Builder(Context context) {
                this.context = context;
            }

            public Builder applicationId(String applicationId) {
                return this;
            }

            public Builder clientKey(String clientKey) {
                return this;
            }

            public Builder server(String server) {
                return this;
            }

            public Configuration build() {
                return new Configuration(context);
            }
        }
    }
}
