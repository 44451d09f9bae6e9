package it.taldalor.flipper.models.geometry;

/**
 * The area of an article on a page.
 */
public class GeometryElement extends Geometry {

    private static final long serialVersionUID = 1L;

    private final int articleId;

    /**
     * @param page      1-based page number
     * @param articleId id of the article in the SQLite file
     */
    public GeometryElement(int page, float x, float y, float width, float height, int articleId) {
        super(page, x, y, width, height, false);
        this.articleId = articleId;
    }

    public int getArticleId() {
        return articleId;
    }
}
