/*
 * Robolectric tests of the favourites and search screens of the main screen, plus plain JUnit
 * tests of statsParamsMap. list() taps a bottom button and waits for that screen's list to show an
 * exact number of rows. Taps on rows only record the started intent, which openedArticle() reads
 * and checks. The favourites come from the repository over the configuration database, and the
 * search results come from an issue downloaded once from the backend, which is stopped before
 * searching.
 */
package it.taldalor.edicola

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.taldalor.edicola.models.local.statsParamsMap
import it.taldalor.edicola.models.mappers.toFavoriteArticle
import it.taldalor.edicola.models.store.FavoriteArticle
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.repositories.FavoriteArticlesRepository
import it.taldalor.edicola.ui.activities.ArticleActivity
import it.taldalor.edicola.ui.activities.IssueReaderActivity
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.adapters.FavoritesArticlesAdapter
import it.taldalor.flipper.models.Favorite
import it.taldalor.flipper.models.Page
import it.taldalor.flipper.models.Timone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The favourites and search screens of the main screen. */
@RunWith(RobolectricTestRunner::class)
class FavoritesSearchTest {
    private val runner = AppRunner()

    /** Shows the screen of that bottom button; its list, once it shows [rows] rows. */
    private fun list(main: Activity, button: Int, list: Int, rows: Int): RecyclerView {
        main.findViewById<View>(button).performClick()
        var view: RecyclerView? = null
        assertTrue(runner.idleUntil { view = main.findViewById(list); view?.isShown == true && view!!.childCount == rows })
        return view!!
    }

    private fun titles(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.favorite_title).text.toString() }

    /** The article screen the tap asked for (not started: only its intent is checked). */
    private fun openedArticle(): Intent {
        // Reading the next started activity consumes it, so each call checks the following start.
        val intent = shadowOf(runner.app).nextStartedActivity
        assertEquals(ArticleActivity::class.java.name, intent.component!!.className)
        return intent
    }

    @Test
    fun savedFavoriteIsListedOpensOnTapAndIsGoneOnceRemoved() {
        val repository = FavoriteArticlesRepository((runner.app as DSApplication).appComponent.provideConfigurationDb())
        val saved = FavoriteArticle("2", "20261203", "Mercato coperto, nuovi banchi", "Dodici espositori",
            "<p>Il mercato coperto…</p>", "3 dicembre 2026", "Città", "Il Quotidiano", 2)
        // Added before the main screen is built, so the favourites screen lists it from the first
        // showing.
        repository.add(saved)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val list = list(main.get(), R.id.bottom_button_favorites, R.id.favorites_list, 1)
        assertEquals(listOf(saved.headline), titles(list))

        list.getChildAt(0).performClick()
        val opened = openedArticle()
        val favorite = opened.getSerializableExtra(ArticleActivity.ARGUMENT_KEY_FAVORITE) as Favorite
        // The extra is a Favorite; mapping it back must give an equal FavoriteArticle, marked as
        // in the archive and tagged as opened from the favourites.
        assertEquals(saved, favorite.toFavoriteArticle())
        assertTrue(favorite.isInArchive)
        assertEquals("preferiti", opened.getStringExtra(ArticleActivity.ARGUMENT_KEY_FROM))
        // a tap before the list is laid out again after an update is not taken
        (list.adapter as FavoritesArticlesAdapter).setFavorites(listOf(saved))
        list.getChildAt(0).performClick()
        assertNull(shadowOf(runner.app).nextStartedActivity)

        // removed in the article screen, then back to the main screen
        repository.remove(saved)
        // Pausing and resuming reloads the favourites, now empty, and the empty-state view shows.
        main.pause().resume()
        assertTrue(runner.idleUntil { list.childCount == 0 })
        assertTrue(main.get().findViewById<View>(R.id.favorites_empty).isShown)
    }

    @Test
    fun searchFindsAnArticleOfADownloadedIssueByAWordOfItsTextAndOpensItWithTheTerm() {
        val issue = CompactViewIssue("quotidiano", "citta", "20261203")
        val backend = AppRunner.startBackend()
        try {
            // The reader downloads the issue from the backend and the wait allows up to 30 for
            // isDownloaded; finally stops the backend even when the wait fails, so the searches
            // below use only the local copy.
            runner.launch(IssueReaderActivity.makeShowIssueIntent(runner.app, issue, "archivio"))
            assertTrue(runner.idleUntil(30) { IssueReaderActivity.isDownloaded(runner.app, issue) })
        } finally {
            backend.stop()
        }

        val main = runner.launch(Intent(runner.app, MainActivity::class.java))
        // Before any search, the list is shown with no rows.
        val list = list(main, R.id.bottom_button_search, R.id.search_list, 0)
        val field = main.findViewById<EditText>(R.id.search_field)
        fun search(term: String) {
            field.setText(term)
            // Sends the search action, as the keyboard's search key would.
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }

        // A word absent from the issue gives no rows and shows the empty-state view.
        search("elefante")
        assertTrue(runner.idleUntil { main.findViewById<View>(R.id.search_empty).isShown })
        assertEquals(0, list.childCount)

        search("pallavolo")
        assertTrue(runner.idleUntil { list.childCount == 1 })
        assertFalse(main.findViewById<View>(R.id.search_empty).isShown)
        assertEquals(listOf("Finale combattuta, decisa al quinto set davanti a un palazzetto pieno"), titles(list))

        list.getChildAt(0).performClick()
        val opened = openedArticle()
        // The tapped result passes the search term to the article screen, tagged as coming from
        // the search, with the article's ids and issue data in the Favorite extra.
        assertEquals("pallavolo", opened.getStringExtra(ArticleActivity.ARGUMENT_KEY_SEARCH_STRING))
        assertEquals("ricerca", opened.getStringExtra(ArticleActivity.ARGUMENT_KEY_FROM))
        val favorite = opened.getSerializableExtra(ArticleActivity.ARGUMENT_KEY_FAVORITE) as Favorite
        assertEquals(listOf(3, 3, "20261203", "3 dicembre 2026"),
            listOf(favorite.article_id, favorite.page_number, favorite.issue, favorite.issue_description))
        assertTrue(favorite.text.contains("pallavolo"))
    }
}

/** The rules of the stats maps. */
class StatsParamsMapTest {
    @Test
    fun defaultsAreLeftOutPageIsAlwaysThereAndTheSwitchIsOnOrOff() {
        // With no arguments, only "page" is present, as an empty string.
        assertEquals(mapOf("page" to ""), statsParamsMap())
        // Null, empty text and -1 count as unset and are left out.
        assertEquals(mapOf("page" to ""), statsParamsMap(page = null, searchTerm = null, articleTitle = "", wordCount = -1, pageIndex = -1))
        // Zero is kept: wordCount 0 gives article_word_count 0 and pageIndex 0 gives
        // is_single_page 0; the first argument becomes origin_track.
        assertEquals(mapOf("page" to "3", "origin_track" to "ricerca", "search_term" to "pallavolo", "article_word_count" to 0, "is_single_page" to 0),
            statsParamsMap("ricerca", page = "3", searchTerm = "pallavolo", wordCount = 0, pageIndex = 0))
        // The flag maps true to "on", false to "off" and null to no key at all.
        assertEquals("on", statsParamsMap(autoMemoryCleanEnabled = true)["auto_memory_clean_enabled"])
        assertEquals("off", statsParamsMap(autoMemoryCleanEnabled = false)["auto_memory_clean_enabled"])
        assertFalse(statsParamsMap(autoMemoryCleanEnabled = null).containsKey("auto_memory_clean_enabled"))
    }

    @Test
    fun timoneValuesGoOverTheExplicitDescriptions() {
        val timone = Timone("quotidiano", "Il Quotidiano", "citta", "Città", "20261203",
            listOf(Page("1", "a", 595, 842), Page("2", "b", 595, 842)), emptyList(), emptyList())
        // With a Timone, its ids and descriptions win over the explicit ones, tot_pages is its
        // page count (2) and page_section is empty.
        assertEquals(mapOf("newspaper" to "quotidiano", "newspaper_description" to "Il Quotidiano", "edition" to "citta",
            "edition_description" to "Città", "page_section" to "", "pub_date" to "20261203", "tot_pages" to "2", "page" to "2"),
            statsParamsMap(newspaperDescription = "Altro", editionDescription = "Altra", timone = timone, page = "2"))
        // Without a Timone, the explicit descriptions are kept.
        assertEquals(mapOf("newspaper_description" to "Altro", "edition_description" to "Altra", "page" to ""),
            statsParamsMap(newspaperDescription = "Altro", editionDescription = "Altra"))
        // an explicit publication date goes over the Timone's issue
        assertEquals("20261202", statsParamsMap(timone = timone, pubDate = "20261202")["pub_date"])
    }
}
