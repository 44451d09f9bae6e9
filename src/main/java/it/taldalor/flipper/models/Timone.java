package it.taldalor.flipper.models;

import android.content.Context;

import it.taldalor.flipper.models.enrichments.Enrichment;
import it.taldalor.flipper.models.geometry.Geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * An issue as the flipper shows it: its pages, the article areas (geometries) and the enrichments
 * of each page. Travels in intents, hence Serializable.
 */
public class Timone implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String newspaper;
    private final String newspaperDescription;
    private final String edition;
    private final String editionDescription;
    private final String issue;
    private final ArrayList<Page> pages;
    private final ArrayList<Geometry> geometries;
    private final ArrayList<Enrichment> enrichments;

    /**
     * @param pages       pages in reading order (index 0 is the first page)
     * @param geometries  article areas of all pages; each knows its 1-based page number
     * @param enrichments enrichments of all pages; each knows its 1-based page number
     */
    public Timone(String newspaper, String newspaperDescription, String edition, String editionDescription,
                  String issue, List<Page> pages, List<Geometry> geometries, List<Enrichment> enrichments) {
        this.newspaper = newspaper;
        this.newspaperDescription = newspaperDescription;
        this.edition = edition;
        this.editionDescription = editionDescription;
        this.issue = issue;
        this.pages = pages != null ? new ArrayList<>(pages) : new ArrayList<Page>();
        this.geometries = geometries != null ? new ArrayList<>(geometries) : new ArrayList<Geometry>();
        this.enrichments = enrichments != null ? new ArrayList<>(enrichments) : new ArrayList<Enrichment>();
    }

    public String getNewspaper() {
        return newspaper;
    }

    public String getNewspaperDescription() {
        return newspaperDescription;
    }

    public String getEdition() {
        return edition;
    }

    public String getEditionDescription() {
        return editionDescription;
    }

    public String getIssue() {
        return issue;
    }

    public List<Page> getPages() {
        return pages;
    }

    /**
     * @param index 0-based page index
     */
    public Page getPage(int index) {
        return pages.get(index);
    }

    /**
     * Article areas of one page.
     *
     * @param pageNumber 1-based page number
     */
    public LinkedList<Geometry> getGeometries(int pageNumber) {
        LinkedList<Geometry> result = new LinkedList<>();
        for (Geometry geometry : geometries) {
            if (geometry.getPage() == pageNumber)
                result.add(geometry);
        }
        return result;
    }

    /**
     * Enrichments of one page.
     *
     * @param pageNumber 1-based page number
     */
    public Vector<Enrichment> getPageEnrichments(int pageNumber) {
        Vector<Enrichment> result = new Vector<>();
        for (Enrichment enrichment : enrichments) {
            if (isOnPage(enrichment, pageNumber))
                result.add(enrichment);
        }
        return result;
    }

    // An enrichment's page is a string holding the 1-based number (FlipperSurface parses it too).
    private static boolean isOnPage(Enrichment enrichment, int pageNumber) {
        if (enrichment.getPage() == null)
            return false;
        try {
            return Integer.parseInt(enrichment.getPage().trim()) == pageNumber;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Folder of the downloaded version of this issue (page images and PDFs live below it).
     */
    public String getPathFolderVersion(Context context) {
        throw new UnsupportedOperationException("TODO(job 5)");
    }

    /**
     * Path of the issue's SQLite file (articles).
     */
    public String getPathSQLite(Context context) {
        throw new UnsupportedOperationException("TODO(job 5)");
    }
}
