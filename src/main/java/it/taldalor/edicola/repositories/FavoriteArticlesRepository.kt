/*
 * Reads and writes favourite article rows in the shared database, addressing a row by article_id
 * and issue through the KEY selection with bound arguments. add overwrites an existing row, remove
 * deletes it, isFavorite tests for it, and getAll maps every row back into a FavoriteArticle. Each
 * method needs db to be non-null.
 */
package it.taldalor.edicola.repositories

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import it.taldalor.edicola.db.ConfigurationDB
import it.taldalor.edicola.models.store.FavoriteArticle

/**
 * Favourite articles, kept in the favorite_articles table. An article is its id within its issue.
 */
class FavoriteArticlesRepository(private val db: ConfigurationDB?) {

    /**
     * Only the article_id column is fetched. moveToFirst is true when at least one row matched,
     * and use closes the cursor either way.
     */
    fun isFavorite(article: FavoriteArticle): Boolean =
        db!!.readableDatabase.query(TABLE, arrayOf("article_id"), KEY, arrayOf(article.article_id, article.issue), null, null, null)
            .use { it.moveToFirst() }

    fun add(article: FavoriteArticle) {
        // CONFLICT_REPLACE deletes a row with the same article_id and issue before inserting the
        // new one. The new row normally gets a higher rowid, so re-adding an article moves it to
        // the front of getAll.
        db!!.writableDatabase.insertWithOnConflict(TABLE, null, ContentValues().apply {
            put("article_id", article.article_id)
            put("issue", article.issue)
            put("headline", article.headline)
            put("subheading", article.subheading)
            put("text", article.text)
            put("issue_description", article.issue_description)
            put("edition_description", article.edition_description)
            put("newspaper_description", article.newspaper_description)
            put("page_number", article.page_number)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun remove(article: FavoriteArticle) {
        // Deleting an article that is not saved matches no row and changes nothing.
        db!!.writableDatabase.delete(TABLE, KEY, arrayOf(article.article_id, article.issue))
    }

    /** The saved articles, last saved first. */
    fun getAll(): List<FavoriteArticle> =
        db!!.readableDatabase.query(TABLE, null, null, null, null, null, "rowid DESC").use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.toFavoriteArticle() else null }.toList()
        }

    private fun Cursor.toFavoriteArticle() = FavoriteArticle(
        article_id = getString(getColumnIndexOrThrow("article_id")),
        issue = getString(getColumnIndexOrThrow("issue")),
        headline = getString(getColumnIndexOrThrow("headline")),
        subheading = getString(getColumnIndexOrThrow("subheading")),
        text = getString(getColumnIndexOrThrow("text")),
        issue_description = getString(getColumnIndexOrThrow("issue_description")),
        edition_description = getString(getColumnIndexOrThrow("edition_description")),
        newspaper_description = getString(getColumnIndexOrThrow("newspaper_description")),
        page_number = getInt(getColumnIndexOrThrow("page_number"))
    )

    private companion object {
        const val TABLE = ConfigurationDB.TABLE_FAVORITE_ARTICLES
        const val KEY = "article_id = ? AND issue = ?"
    }
}
