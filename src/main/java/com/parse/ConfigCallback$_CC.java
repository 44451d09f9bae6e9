/*
 * Forwards a generic done(Object, Throwable) call to the callback's typed done(ParseConfig,
 * ParseException) by casting both arguments.
 */
package com.parse;

import com.android.tools.r8.annotations.SynthesizedClassV2;

@SynthesizedClassV2(kind = 8, versionHash = "7a5b85d3ee2e0991ca3502602e9389a98f55c0576b887125894a7ec03823f8d3")
public final class ConfigCallback$_CC {
    public static void $default$done(ConfigCallback _this, Object result, Throwable error) {
        // Null arguments pass through; a non-null value of another type throws ClassCastException.
        _this.done((ParseConfig) result, (ParseException) error);
    }
}
