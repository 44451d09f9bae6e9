package it.taldalor.utility;

import it.taldalor.flipper.models.ArticleRaw;

/**
 * Reads the SQLite file (Timone.getPathSQLite).
 */
public class SQLiteTimoneHelper {

    /**
     * Reads one article.
     *
     * @param path      path of the SQLite file
     * @param articleId id of the article
     */
    public static ArticleRaw loadArticle(String path, int articleId) {
        throw new UnsupportedOperationException("TODO(job 6)");
    }
}
