// Stand-in for the Parse SDK callback GetFileCallback, which can't be had here (see Parse.java); only the
// done(...) that its R8 companion GetFileCallback$_CC calls.
package com.parse;

public interface GetFileCallback {
    void done(java.io.File file, ParseException e);
}
