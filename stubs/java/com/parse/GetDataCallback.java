// Stand-in for the Parse SDK callback GetDataCallback, which can't be had here (see Parse.java); only the
// done(...) that its R8 companion GetDataCallback$_CC calls.
package com.parse;

public interface GetDataCallback {
    void done(byte[] data, ParseException e);
}
