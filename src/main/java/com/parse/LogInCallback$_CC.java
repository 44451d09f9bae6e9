/*
 * Sends an Object result and Throwable error to the callback's typed done(ParseUser,
 * ParseException).
 */
package com.parse;

import com.android.tools.r8.annotations.SynthesizedClassV2;

@SynthesizedClassV2(kind = 8, versionHash = "7a5b85d3ee2e0991ca3502602e9389a98f55c0576b887125894a7ec03823f8d3")
public final class LogInCallback$_CC {
    public static void $default$done(LogInCallback _this, Object result, Throwable error) {
        // Null passes through both casts; any other mismatched type throws ClassCastException.
        _this.done((ParseUser) result, (ParseException) error);
    }
}
