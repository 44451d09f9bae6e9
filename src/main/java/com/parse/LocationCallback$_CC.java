/*
 * Converts a generic done call into done(ParseGeoPoint, ParseException) on the supplied callback.
 */
package com.parse;

import com.android.tools.r8.annotations.SynthesizedClassV2;

@SynthesizedClassV2(kind = 8, versionHash = "7a5b85d3ee2e0991ca3502602e9389a98f55c0576b887125894a7ec03823f8d3")
public final class LocationCallback$_CC {
    public static void $default$done(LocationCallback _this, Object result, Throwable error) {
        // The casts throw ClassCastException unless the result is a ParseGeoPoint or null and the
        // error a ParseException or null.
        _this.done((ParseGeoPoint) result, (ParseException) error);
    }
}
