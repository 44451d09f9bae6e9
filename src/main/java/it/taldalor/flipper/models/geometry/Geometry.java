package it.taldalor.flipper.models.geometry;

import java.io.Serializable;

/**
 * A tappable area of a page. x, y, width and height are fractions of the page size; the real_*
 * values are the same area in the surface's page coordinates, set by FlipperSurface once the page
 * is laid out. A jump area links to another page; any other area is a GeometryElement (an
 * article).
 */
public class Geometry implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int page;
    private final float x;
    private final float y;
    private final float width;
    private final float height;
    private final boolean jump;

    private int real_x;
    private int real_y;
    private int real_width;
    private int real_height;

    /**
     * @param page 1-based page number
     */
    public Geometry(int page, float x, float y, float width, float height, boolean jump) {
        this.page = page;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.jump = jump;
    }

    public int getPage() {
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

    public boolean isJump() {
        return jump;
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
