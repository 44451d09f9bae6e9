/*
 * Casts a generic result and error to byte[] and ParseException, then hands them to the typed
 * done.
 */
package com.parse;

import com.android.tools.r8.annotations.SynthesizedClassV2;

@SynthesizedClassV2(kind = 8, versionHash = "7a5b85d3ee2e0991ca3502602e9389a98f55c0576b887125894a7ec03823f8d3")
public final class GetDataCallback$_CC {
    public static void $default$done(GetDataCallback _this, Object result, Throwable error) {
        // Either argument may be null; a mismatched type fails the cast.
        _this.done((byte[]) result, (ParseException) error);
    }
}
