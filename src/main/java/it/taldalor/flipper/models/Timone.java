package it.taldalor.flipper.models;

import android.content.Context;

import it.taldalor.flipper.models.enrichments.Enrichment;
import it.taldalor.flipper.models.enrichments.EnrichmentItem;
import it.taldalor.flipper.models.geometry.Geometry;
import it.taldalor.flipper.models.geometry.GeometryElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
    // 0-based page indexes (kept as a list: Bookmark is not Serializable)
    private final ArrayList<Integer> bookmarks;

    /**
     * @param pages       pages in reading order (index 0 is the first page)
     * @param geometries  article areas of all pages; each knows its 1-based page number
     * @param enrichments enrichments of all pages; each knows its 1-based page number
     */
    public Timone(String newspaper, String newspaperDescription, String edition, String editionDescription,
                  String issue, List<Page> pages, List<Geometry> geometries, List<Enrichment> enrichments) {
        this(newspaper, newspaperDescription, edition, editionDescription, issue, pages, geometries, enrichments, null);
    }

    private Timone(String newspaper, String newspaperDescription, String edition, String editionDescription,
                   String issue, List<Page> pages, List<Geometry> geometries, List<Enrichment> enrichments,
                   List<Integer> bookmarks) {
        this.newspaper = newspaper;
        this.newspaperDescription = newspaperDescription;
        this.edition = edition;
        this.editionDescription = editionDescription;
        this.issue = issue;
        this.pages = pages != null ? new ArrayList<>(pages) : new ArrayList<Page>();
        this.geometries = geometries != null ? new ArrayList<>(geometries) : new ArrayList<Geometry>();
        this.enrichments = enrichments != null ? new ArrayList<>(enrichments) : new ArrayList<Enrichment>();
        this.bookmarks = bookmarks != null ? new ArrayList<>(bookmarks) : new ArrayList<Integer>();
    }

    /**
     * Reads the timone.json of an issue package: pages, geometries (a GeometryElement for each
     * article area, a plain Geometry for each jump area), enrichments with their items, bookmarks
     * (0-based page indexes).
     *
     * @throws IllegalArgumentException when the text is not such a JSON object
     */
    public static Timone fromJson(String json) {
        try {
            JSONObject root = new JSONObject(json);

            List<Page> pages = new ArrayList<>();
            JSONArray jsonPages = root.getJSONArray("pages");
            for (int i = 0; i < jsonPages.length(); i++) {
                JSONObject p = jsonPages.getJSONObject(i);
                pages.add(new Page(p.getString("pgnum"), p.getString("secret"), p.getInt("width"), p.getInt("height")));
            }

            List<Geometry> geometries = new ArrayList<>();
            JSONArray jsonGeometries = root.getJSONArray("geometries");
            for (int i = 0; i < jsonGeometries.length(); i++) {
                JSONObject g = jsonGeometries.getJSONObject(i);
                int page = g.getInt("page");
                float x = (float) g.getDouble("x");
                float y = (float) g.getDouble("y");
                float width = (float) g.getDouble("width");
                float height = (float) g.getDouble("height");
                if (g.getBoolean("jump"))
                    geometries.add(new Geometry(page, x, y, width, height, true));
                else
                    geometries.add(new GeometryElement(page, x, y, width, height, g.getInt("article_id")));
            }

            List<Enrichment> enrichments = new ArrayList<>();
            JSONArray jsonEnrichments = root.getJSONArray("enrichments");
            for (int i = 0; i < jsonEnrichments.length(); i++) {
                JSONObject e = jsonEnrichments.getJSONObject(i);
                List<EnrichmentItem> items = new ArrayList<>();
                JSONArray jsonItems = e.getJSONArray("items");
                for (int j = 0; j < jsonItems.length(); j++)
                    items.add(new EnrichmentItem(jsonItems.getJSONObject(j).getString("url")));
                enrichments.add(new Enrichment(e.getString("page"), (float) e.getDouble("x"), (float) e.getDouble("y"),
                        (float) e.getDouble("width"), (float) e.getDouble("height"), items));
            }

            List<Integer> bookmarks = new ArrayList<>();
            JSONArray jsonBookmarks = root.getJSONArray("bookmarks");
            for (int i = 0; i < jsonBookmarks.length(); i++)
                bookmarks.add(jsonBookmarks.getInt(i));

            return new Timone(root.getString("newspaper"), root.getString("newspaper_description"),
                    root.getString("edition"), root.getString("edition_description"), root.getString("issue"),
                    pages, geometries, enrichments, bookmarks);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a timone: " + e.getMessage(), e);
        }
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
     * The bookmarked pages (0-based indexes) of the issue.
     */
    public Bookmark getBookmark() {
        return new Bookmark(bookmarks);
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
     * Folder of the downloaded version of this issue (page images and PDFs live below it):
     * files/issues/&lt;newspaper&gt;/&lt;edition&gt;/&lt;issue&gt;, where the issue package is unzipped.
     */
    public String getPathFolderVersion(Context context) {
        return context.getFilesDir() + "/issues/" + newspaper + "/" + edition + "/" + issue;
    }

    /**
     * Path of the issue's SQLite file (articles).
     */
    public String getPathSQLite(Context context) {
        return getPathFolderVersion(context) + "/issue.sqlite";
    }
}
