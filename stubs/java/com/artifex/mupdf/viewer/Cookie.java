// Stand-in for MuPDF's render Cookie (see MuPDFCore.java, MuPDF is not served here). Only its type
// is named, by MuPDFCore.drawPage; callers pass null.
package com.artifex.mupdf.viewer;

public class Cookie {
}
