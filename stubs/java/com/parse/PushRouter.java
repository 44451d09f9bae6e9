// Stand-in for the Parse SDK PushRouter, which can't be had here (see Parse.java). Routes a push to
// the app as Parse does: a broadcast com.parse.push.intent.RECEIVE, limited to the app's own
// package, carrying the push JSON in the extra com.parse.Data, which the app's
// ParsePushBroadcastReceiver subclass receives.
package com.parse;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

public class PushRouter {
    private static final PushRouter INSTANCE = new PushRouter();

    public static PushRouter getInstance() {
        return INSTANCE;
    }

    /**
     * A push without data, or arriving while Parse is not initialised, has nowhere to go and is
     * dropped. The id, time and channel are not used: this stand-in keeps no push history.
     */
    public void handlePush(String pushId, String timestamp, String channel, JSONObject data) {
        Context context = Parse.getApplicationContext();
        if (context == null || data == null) {
            Log.w("PushRouter", "push dropped: " + (context == null ? "Parse not initialised" : "no data"));
            return;
        }
        Intent intent = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, data.toString());
        context.sendBroadcast(intent);
    }
}
