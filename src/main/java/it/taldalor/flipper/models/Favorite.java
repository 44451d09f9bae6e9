package it.taldalor.flipper.models;

import android.content.Context;

import it.taldalor.utils.Utils;

import java.io.Serializable;
import java.util.Locale;

/**
 * An article as the article screen shows it (and as it is kept among the favourites). Travels in
 * intents, hence Serializable.
 */
public class Favorite implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int article_id;
    private final String headline;
    private final String subhead;
    private final String subheading;
    private final String section;
    private final String signature;
    private final String text;
    private final int page_number;
    private final String newspaper_description;
    private final String edition_description;
    private final String issue;
    private final String issue_description;
    private boolean inArchive;

    /**
     * @param page_number       1-based number of the page the article is on
     * @param issue             the issue (publication date) it belongs to
     * @param issue_description the issue as shown to the user
     * @param inArchive         whether the article is among the saved favourites
     */
    public Favorite(int article_id, String headline, String subhead, String subheading, String section,
                    String signature, String text, int page_number, String newspaper_description,
                    String edition_description, String issue, String issue_description, boolean inArchive) {
        this.article_id = article_id;
        this.headline = headline;
        this.subhead = subhead;
        this.subheading = subheading;
        this.section = section;
        this.signature = signature;
        this.text = text;
        this.page_number = page_number;
        this.newspaper_description = newspaper_description;
        this.edition_description = edition_description;
        this.issue = issue;
        this.issue_description = issue_description;
        this.inArchive = inArchive;
    }

    /**
     * Builds the Favorite of an article read from the issue's SQLite, on the given page of the
     * given issue. The page number is the page's pgnum; the issue description is the issue date
     * written as the newsstand writes it (e.g. "20261202" → "2 dicembre 2026"). A freshly read
     * article is not (yet) among the favourites.
     */
    public static Favorite parseFavorite(Context context, Timone timone, Page page, ArticleRaw articleRaw) {
        return new Favorite(articleRaw.getId(), articleRaw.getHeadline(), articleRaw.getSubhead(),
                articleRaw.getSubheading(), articleRaw.getSection(), articleRaw.getSignature(), articleRaw.getText(),
                Integer.parseInt(page.getPgnum().trim()), timone.getNewspaperDescription(),
                timone.getEditionDescription(), timone.getIssue(),
                Utils.INSTANCE.formatIssue(timone.getIssue(), "d MMMM yyyy", Locale.ITALIAN), false);
    }

    public int getArticle_id() {
        return article_id;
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

    public int getPage_number() {
        return page_number;
    }

    public String getNewspaper_description() {
        return newspaper_description;
    }

    public String getEdition_description() {
        return edition_description;
    }

    public String getIssue() {
        return issue;
    }

    public String getIssue_description() {
        return issue_description;
    }

    public boolean isInArchive() {
        return inArchive;
    }

    public void setInArchive(boolean inArchive) {
        this.inArchive = inArchive;
    }
}
