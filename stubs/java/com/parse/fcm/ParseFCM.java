// Stand-in for the Parse FCM module (com.parse:parse-fcm), which is not served here. Registering a
// token stores it in the device's Parse installation (see ParseInstallation); no server is told.
package com.parse.fcm;

import com.parse.ParseInstallation;

public class ParseFCM {
    public static void register(String token) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("deviceToken", token);
        installation.saveInBackground();
    }
}
