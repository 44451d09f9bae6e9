package it.taldalor.flipper.models;

import java.io.Serializable;

/**
 * One page of a Timone (an issue). Travels in intents, hence Serializable.
 */
public class Page implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String pgnum;
    private final String secret;
    private final int page_width;
    private final int page_height;

    /**
     * @param pgnum       page number as written in the issue package
     * @param secret      page secret, the first half of the PDF password (see PDFUtility)
     * @param page_width  page width as given by the issue package
     * @param page_height page height as given by the issue package
     */
    public Page(String pgnum, String secret, int page_width, int page_height) {
        this.pgnum = pgnum;
        this.secret = secret;
        this.page_width = page_width;
        this.page_height = page_height;
    }

    public String getPgnum() {
        return pgnum;
    }

    public String getSecret() {
        return secret;
    }

    public int getPage_width() {
        return page_width;
    }

    public int getPageHeight() {
        return page_height;
    }

    /**
     * Path of the low-resolution page image inside the version folder.
     */
    public String getPathLow(String folder) {
        return folder + "/low/" + pgnum + ".jpg";
    }

    /**
     * Path of the page PDF inside the version folder.
     */
    public String getPathPDF(String folder) {
        return folder + "/pdf/" + pgnum + ".pdf";
    }
}
