package it.taldalor.edicola.utils

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/** Queries on an issue's SQLite file (table articles). */
object SQLiteHelper {

    /** The reference (code) of an article of the issue; "" when the article has none or is missing. */
    fun getArticleReference(path: String, articleId: String): String =
        query(path, "SELECT reference FROM articles WHERE id = ?", articleId) { it.getString(0) } ?: ""

    /** Number of words of an article's text (column word_count); 0 when the article is missing. */
    fun getWordCount(path: String, articleId: String): Int =
        query(path, "SELECT word_count FROM articles WHERE id = ?", articleId) { it.getInt(0) } ?: 0

    private fun <T> query(path: String, sql: String, articleId: String, read: (Cursor) -> T?): T? {
        val db = SQLiteDatabase.openDatabase(
            path, null, SQLiteDatabase.OPEN_READONLY or SQLiteDatabase.NO_LOCALIZED_COLLATORS
        )
        return db.use {
            it.rawQuery(sql, arrayOf(articleId)).use { cursor -> if (cursor.moveToFirst()) read(cursor) else null }
        }
    }
}
