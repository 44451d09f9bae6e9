// Stand-in for the Parse SDK class ParseConfig, which can't be had here (see Parse.java). Only named as a
// callback result type by the R8 companions; nothing reads it.
package com.parse;

public class ParseConfig {
}
