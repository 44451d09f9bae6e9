// Stand-in for the Parse SDK callback LogInCallback, which can't be had here (see Parse.java); only the
// done(...) that its R8 companion LogInCallback$_CC calls.
package com.parse;

public interface LogInCallback {
    void done(ParseUser user, ParseException e);
}
