package it.taldalor.flipper.models.enrichments;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Extra content placed on a page (e.g. a link). x, y, width and height are fractions of the page
 * size; the real_* values are the same area in the surface's page coordinates, set by
 * FlipperSurfaceEnrichment.resizeEnrichment once the page is laid out.
 */
public class Enrichment implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String page;
    private final float x;
    private final float y;
    private final float width;
    private final float height;
    private final ArrayList<EnrichmentItem> items;

    private int real_x;
    private int real_y;
    private int real_width;
    private int real_height;

    /**
     * @param page 1-based page number, as text
     */
    public Enrichment(String page, float x, float y, float width, float height, List<EnrichmentItem> items) {
        this.page = page;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<EnrichmentItem>();
    }

    public String getPage() {
        return page;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public EnrichmentItem getItem(int index) {
        return items.get(index);
    }

    public int getReal_x() {
        return real_x;
    }

    public int getReal_y() {
        return real_y;
    }

    public int getReal_width() {
        return real_width;
    }

    public int getReal_height() {
        return real_height;
    }

    public void setReal_x(int real_x) {
        this.real_x = real_x;
    }

    public void setReal_y(int real_y) {
        this.real_y = real_y;
    }

    public void setReal_width(int real_width) {
        this.real_width = real_width;
    }

    public void setReal_height(int real_height) {
        this.real_height = real_height;
    }

    /**
     * Hit test in page coordinates: left and top edges are inside, right and bottom edges are
     * not, so an area not yet laid out (size 0) is never hit.
     */
    public boolean checkClick(int x, int y) {
        return x >= real_x && x < real_x + real_width
                && y >= real_y && y < real_y + real_height;
    }
}
