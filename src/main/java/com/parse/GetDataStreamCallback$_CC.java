/*
 * Routes the Object-and-Throwable form of done to done(InputStream, ParseException) on the same
 * callback instance.
 */
package com.parse;

import com.android.tools.r8.annotations.SynthesizedClassV2;

import java.io.InputStream;

@SynthesizedClassV2(kind = 8, versionHash = "7a5b85d3ee2e0991ca3502602e9389a98f55c0576b887125894a7ec03823f8d3")
public final class GetDataStreamCallback$_CC {
    public static void $default$done(GetDataStreamCallback _this, Object result, Throwable error) {
        // The stream is passed on as given, not read or closed here; a wrong runtime type throws
        // ClassCastException.
        _this.done((InputStream) result, (ParseException) error);
    }
}
