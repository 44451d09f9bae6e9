package it.taldalor.utility;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.taldalor.flipper.models.ArticleRaw;

/**
 * Reads the SQLite file (Timone.getPathSQLite).
 */
public class SQLiteTimoneHelper {

    /**
     * Reads one article from the table articles.
     *
     * @param path      path of the SQLite file
     * @param articleId id of the article
     * @return the article, or null when the file has no article with that id
     */
    public static ArticleRaw loadArticle(String path, int articleId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        try (Cursor cursor = db.rawQuery(
                "SELECT id, headline, subhead, subheading, section, signature, text FROM articles WHERE id = ?",
                new String[]{String.valueOf(articleId)})) {
            if (!cursor.moveToFirst())
                return null;
            return new ArticleRaw(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6));
        } finally {
            db.close();
        }
    }
}
