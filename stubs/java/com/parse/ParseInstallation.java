// Stand-in for the Parse SDK ParseInstallation, which can't be had here (see Parse.java). The
// installation is kept on the device only: its fields live in the app's SharedPreferences and
// saveInBackground writes them there asynchronously; nothing is sent to a server.
package com.parse;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseInstallation {
    private static final String PREFS = "com.parse.installation";
    private static final String KEY = "data";
    private static ParseInstallation current;

    private final Context context;
    private final SharedPreferences prefs;
    private final JSONObject data;

    private ParseInstallation(Context context, SharedPreferences prefs, JSONObject data) {
        this.context = context;
        this.prefs = prefs;
        this.data = data;
    }

    /**
     * The one installation object of this device, read from its saved fields (or new) the first
     * time, and again if Parse was initialised with another context; Parse must be initialised.
     */
    public static synchronized ParseInstallation getCurrentInstallation() {
        Context context = Parse.requireApplicationContext();
        if (current == null || current.context != context) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            JSONObject data;
            try {
                data = new JSONObject(prefs.getString(KEY, "{}"));
            } catch (JSONException e) {
                data = new JSONObject();
            }
            current = new ParseInstallation(context, prefs, data);
        }
        return current;
    }

    public synchronized void put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public synchronized void saveInBackground() {
        prefs.edit().putString(KEY, data.toString()).apply();
    }
}
