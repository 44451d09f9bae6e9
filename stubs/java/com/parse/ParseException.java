// Stand-in for the Parse SDK ParseException, which can't be had here (see Parse.java). Only named as
// the error type of the callbacks, so it is an Exception and nothing more.
package com.parse;

public class ParseException extends Exception {
}
