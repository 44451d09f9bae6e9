// Stand-in for the Nielsen App SDK (com.nielsen.app.sdk), which is not served here. There is no
// measurement service to report to, so registering the lifecycle observer records nothing.
package com.nielsen.app.sdk;

import android.app.Application;

public class AppSdk {
    public static void registerLifeCycleObserver(Application application) {
    }
}
