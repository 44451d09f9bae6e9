/*
 * Opens the app's single SQLite database through SQLiteOpenHelper and creates its three tables
 * when the file is first made. Callers get the one shared helper from getInstance. The
 * repositories refer to the tables through the constants here.
 */
package it.taldalor.edicola.db

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's own database (favourite articles, page bookmarks, downloaded issues), one per
 * process. Repositories query it with parameters (selectionArgs / ContentValues), never with
 * values written into the SQL.
 */
class ConfigurationDB private constructor(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Runs only when the database file does not exist yet. Each primary key makes a second row
     * with the same key a conflict: the same page of the same issue bookmarked twice clashes,
     * while the same article id under a different issue is a separate favourite.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE_FAVORITE_ARTICLES (" +
                "article_id TEXT NOT NULL, issue TEXT NOT NULL, headline TEXT NOT NULL, " +
                "subheading TEXT NOT NULL, text TEXT NOT NULL, issue_description TEXT, " +
                "edition_description TEXT, newspaper_description TEXT, page_number INTEGER NOT NULL, " +
                "PRIMARY KEY (article_id, issue))"
        )
        db.execSQL(
            "CREATE TABLE $TABLE_BOOKMARKS (" +
                "newspaper TEXT NOT NULL, edition TEXT NOT NULL, issue TEXT NOT NULL, " +
                "page_number INTEGER NOT NULL, " +
                "PRIMARY KEY (newspaper, edition, issue, page_number))"
        )
        db.execSQL(
            "CREATE TABLE $TABLE_DOWNLOADED_ISSUES (" +
                "newspaper TEXT NOT NULL, edition TEXT NOT NULL, issue TEXT NOT NULL, " +
                "issue_description TEXT, edition_description TEXT, download_date INTEGER NOT NULL, " +
                "PRIMARY KEY (newspaper, edition, issue))"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Version 1 is the first schema, so there is no older one to migrate from.
    }

    companion object {
        const val DATABASE_NAME = "configuration.db"
        /**
         * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade
         * when it is higher.
         */
        const val DATABASE_VERSION = 1
        const val TABLE_FAVORITE_ARTICLES = "favorite_articles"
        const val TABLE_BOOKMARKS = "bookmarks"
        const val TABLE_DOWNLOADED_ISSUES = "downloaded_issues"

        @Volatile
        private var instance: ConfigurationDB? = null

        @JvmStatic
        fun getInstance(application: Application): ConfigurationDB =
            instance ?: synchronized(this) {
                instance ?: ConfigurationDB(application).also { instance = it }
            }
    }
}
