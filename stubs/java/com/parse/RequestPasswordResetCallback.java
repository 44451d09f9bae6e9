// Stand-in for the Parse SDK callback RequestPasswordResetCallback, which can't be had here (see
// Parse.java); only the done(...) that its R8 companion calls.
package com.parse;

public interface RequestPasswordResetCallback {
    void done(ParseException e);
}
