// Stand-in for the Parse SDK callback GetDataStreamCallback, which can't be had here (see Parse.java); only the
// done(...) that its R8 companion GetDataStreamCallback$_CC calls.
package com.parse;

public interface GetDataStreamCallback {
    void done(java.io.InputStream input, ParseException e);
}
