/*
 * Bridges the untyped done(Object, Throwable) to done(File, ParseException) by casting each
 * argument before the call.
 */
package com.parse;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import java.io.File;

@SynthesizedClassV2(kind = 8, versionHash = "7a5b85d3ee2e0991ca3502602e9389a98f55c0576b887125894a7ec03823f8d3")
public final class GetFileCallback$_CC {
    public static void $default$done(GetFileCallback _this, Object result, Throwable error) {
        // A null result or error stays null; other types fail the cast.
        _this.done((File) result, (ParseException) error);
    }
}
