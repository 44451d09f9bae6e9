// Stand-in for the Parse SDK logger PLog, which can't be had here (see Parse.java): writes to the
// Android log.
package com.parse;

import android.util.Log;

public class PLog {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
