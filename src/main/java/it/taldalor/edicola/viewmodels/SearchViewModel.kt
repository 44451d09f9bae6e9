/*
 * Searches every downloaded issue for a term and publishes the matching articles. On the IO
 * dispatcher, downloadedIssues walks the issue folders and keeps the complete ones. searchIssue
 * then opens each issue's SQLite file and maps the matching rows to FavoriteArticle. Back on the
 * main thread, term and results are set together.
 */
package it.taldalor.edicola.viewmodels

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import it.taldalor.edicola.models.store.FavoriteArticle
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.ui.activities.IssueReaderActivity
import it.taldalor.flipper.models.Timone
import it.taldalor.utils.Utils
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Search of a term in the articles of the downloaded issues (each issue's SQLite file, table
 * articles): headline, subheading or text containing it.
 */
class SearchViewModel(application: Application) : AndroidViewModel(application) {

    private val _results = MutableLiveData<List<FavoriteArticle>>()
    /** The articles found for the last term, newest issue first, in page order within an issue. */
    val results: LiveData<List<FavoriteArticle>> = _results

    /** The term [results] were found for. */
    var term: String = ""
        private set

    /** Searches [term] (trimmed; a blank one finds nothing) and publishes the articles found. */
    fun search(term: String) {
        // The trimmed text is both searched and stored, so "  roma " searches and reports "roma";
        // a term of only spaces becomes empty and finds nothing.
        val searched = term.trim()
        viewModelScope.launch {
            // Folder listing and database reads run off the main thread. The assignments after
            // this block run in viewModelScope's main context, where setting LiveData.value is
            // allowed.
            val found = withContext(Dispatchers.IO) {
                if (searched.isEmpty()) emptyList() else downloadedIssues().flatMap { searchIssue(it, searched) }
            }
            // term changes only when the results are published, so it always names the list
            // currently in results.
            this@SearchViewModel.term = searched
            _results.value = found
        }
    }

    /** The issues wholly on the device: folders issues/<newspaper>/<edition>/<issue> of the reader. */
    private fun downloadedIssues(): List<CompactViewIssue> {
        val app = getApplication<Application>()
        // listFiles returns null for a missing or unreadable folder; orEmpty turns that into no
        // entries, so a device without an issues folder yields no issues.
        fun File.folders() = listFiles()?.filter { it.isDirectory }.orEmpty()
        return File(app.filesDir, "issues").folders().flatMap { newspaper ->
            newspaper.folders().flatMap { edition ->
                edition.folders().map { CompactViewIssue(newspaper.name, edition.name, it.name) }
            }
        }.filter { IssueReaderActivity.isDownloaded(app, it) }.sortedByDescending { it.issue }
    }

    private fun searchIssue(issue: CompactViewIssue, term: String): List<FavoriteArticle> {
        val app = getApplication<Application>()
        // timone.json supplies the database path and the issue, edition and newspaper descriptions
        // copied into every result.
        val timone = Timone.fromJson(File(IssueReaderActivity.issueFolder(app, issue), "timone.json").readText())
        // The % wildcards on both sides make LIKE match the term anywhere in the column. SQLite's
        // LIKE ignores case only for ASCII letters.
        val pattern = "%$term%"
        // NO_LOCALIZED_COLLATORS lets the file open without Android's locale metadata table.
        val db = SQLiteDatabase.openDatabase(
            timone.getPathSQLite(app), null, SQLiteDatabase.OPEN_READONLY or SQLiteDatabase.NO_LOCALIZED_COLLATORS
        )
        // use closes the database, and the inner use closes the cursor, even when reading throws.
        return db.use {
            it.rawQuery(
                "SELECT id, page, headline, subheading, text FROM articles " +
                    "WHERE text LIKE ? OR headline LIKE ? OR subheading LIKE ? ORDER BY page, id",
                arrayOf(pattern, pattern, pattern)
            ).use { cursor ->
                generateSequence { if (cursor.moveToNext()) cursor else null }.map {
                    // The column indexes follow the SELECT list: 0 id, 1 page, 2 headline, 3
                    // subheading, 4 text. A null text column becomes "".
                    FavoriteArticle(
                        article_id = it.getString(0),
                        issue = timone.issue,
                        headline = it.getString(2) ?: "",
                        subheading = it.getString(3) ?: "",
                        text = it.getString(4) ?: "",
                        issue_description = Utils.formatIssue(timone.issue, "d MMMM yyyy", Locale.ITALIAN),
                        edition_description = timone.editionDescription,
                        newspaper_description = timone.newspaperDescription,
                        page_number = it.getInt(1)
                    )
                }.toList()
            }
        }
    }
}
