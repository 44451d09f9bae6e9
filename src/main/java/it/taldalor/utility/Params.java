package it.taldalor.utility;

/**
 * Fixed parameters of the flipper.
 */
public class Params {

    /**
     * Salt of the page PDF passwords: a page PDF opens with MD5(page secret + "_" + SECRET_PDF)
     * (see PDFUtility.getPassword).
     */
    public static final String SECRET_PDF = "flipper_pdf";
}
