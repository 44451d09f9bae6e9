package it.taldalor.flipper.models;

/**
 * One article as read from the SQLite file (SQLiteTimoneHelper.loadArticle), before it
 * is turned into a Favorite (Favorite.parseFavorite) with the issue and page it belongs to.
 */
public class ArticleRaw {

    private final int id;
    private final String headline;
    private final String subhead;
    private final String subheading;
    private final String section;
    private final String signature;
    private final String text;

    public ArticleRaw(int id, String headline, String subhead, String subheading, String section,
                      String signature, String text) {
        this.id = id;
        this.headline = headline;
        this.subhead = subhead;
        this.subheading = subheading;
        this.section = section;
        this.signature = signature;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public String getHeadline() {
        return headline;
    }

    public String getSubhead() {
        return subhead;
    }

    public String getSubheading() {
        return subheading;
    }

    public String getSection() {
        return section;
    }

    public String getSignature() {
        return signature;
    }

    public String getText() {
        return text;
    }
}
