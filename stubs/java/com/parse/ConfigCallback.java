// Stand-in for the Parse SDK callback ConfigCallback, which can't be had here (see Parse.java); only the
// done(...) that its R8 companion ConfigCallback$_CC calls.
package com.parse;

public interface ConfigCallback {
    void done(ParseConfig config, ParseException e);
}
