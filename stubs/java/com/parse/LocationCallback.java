// Stand-in for the Parse SDK callback LocationCallback, which can't be had here (see Parse.java); only the
// done(...) that its R8 companion LocationCallback$_CC calls.
package com.parse;

public interface LocationCallback {
    void done(ParseGeoPoint geoPoint, ParseException e);
}
