/*
 * Starts the app from the launcher against a local backend, follows the splash into MainActivity,
 * and then checks the newsstand rows and the archive lists. Setup keeps the ActivityController of
 * the main screen so that one test can recreate it. Lists are polled until they are shown with the
 * expected number of rows. Covers are checked through the URL and headers that Glide was asked to
 * load. Taps are checked through the intent for CheckOpenIssueActivity, read back as the issue and
 * where it was opened from.
 */
package it.taldalor.edicola

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.Request
import com.google.gson.Gson
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.models.view.ViewEdition
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.edicola.ui.activities.CheckOpenIssueActivity
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.adapters.IssueClickListener
import it.taldalor.edicola.ui.adapters.NewsstandSliderAdapter
import it.taldalor.edicola.utils.PreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs

/** The newsstand and the archive of the main screen, after the start through the splash. */
@RunWith(RobolectricTestRunner::class)
class NewsstandArchiveTest {
    private val runner = AppRunner()
    private lateinit var backend: BackendServer
    /**
     * Kept instead of the runner's own activity so that recreate() can rebuild the same screen
     * with its saved state.
     */
    private lateinit var main: ActivityController<MainActivity>

    /** The app started from the launcher: the splash loads the issues, then opens the main screen. */
    @Before
    fun start() {
        PreferencesManager.setOnBoardingTutorialShown(runner.app, true)
        // Gives the files directory 100,000 blocks, of which 50,000 are free and available.
        ShadowStatFs.registerStats(runner.app.filesDir, 100_000, 50_000, 50_000)
        backend = AppRunner.startBackend()
        runner.launch()
        // as runner.follow(), keeping the controller to recreate the activity
        var next: Intent? = null
        // The splash must start MainActivity itself. The started intent is captured so that the
        // activity can be built here instead.
        assertTrue(runner.idleUntil { shadowOf(runner.app).nextStartedActivity?.also { next = it } != null })
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        // setup() takes the activity through create, start and resume to visible, so the main
        // screen is ready when each test begins.
        main = Robolectric.buildActivity(MainActivity::class.java, next).setup()
    }

    @After
    fun stopBackend() {
        backend.stop()
    }

    /** The list [id] of the screen shown, once it shows [rows] rows. */
    private fun list(id: Int, rows: Int): RecyclerView {
        var view: RecyclerView? = null
        // The id is looked up again on each poll. The wait succeeds only when the list is shown
        // with exactly rows children, so a wrong count times out and fails the assertion.
        assertTrue(runner.idleUntil { view = main.get().findViewById(id); view?.isShown == true && view!!.childCount == rows })
        return view!!
    }

    /**
     * The newsstand is expected to show two rows.
     */
    private fun newsstandRow(row: Int): View = list(R.id.newsstand_list, 2).getChildAt(row)

    /** What Glide was asked to load into the row's cover (covers can't be drawn here). */
    private fun coverRequest(row: Int): GlideUrl {
        val cover = newsstandRow(row).findViewById<ImageView>(R.id.pager_item_img_cover)
        // Glide keeps its current Request in this view tag, and the URL sits in the request's
        // private model field, read by reflection.
        val request = cover.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as Request
        return request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request) as GlideUrl
    }

    /**
     * A cover URL is the static-files base from the app settings followed by the path.
     */
    private fun cover(path: String) = DSApplication.settings.urlStaticFiles + path

    /** The issue check the tap asked for (not started: only its intent is checked), as (issue, from). */
    private fun checkedIssue(): Pair<CompactViewIssue, String?> {
        // nextStartedActivity removes the intent from the queue, so each call reads the intent of
        // the next tap, one per tap.
        val intent = shadowOf(runner.app).nextStartedActivity
        assertEquals(CheckOpenIssueActivity::class.java.name, intent.component!!.className)
        // The issue travels as JSON in the extra and is decoded with Gson so it can be compared as
        // a value.
        val issue = Gson().fromJson(intent.getStringExtra(CheckOpenIssueActivity.ARGUMENT_KEY_COMPACT_ISSUE), CompactViewIssue::class.java)
        return issue to intent.getStringExtra(CheckOpenIssueActivity.ARGUMENT_KEY_FROM)
    }

    @Test
    fun newsstandShowsEachPublicationsLatestCoverAndATapChecksThatIssue() {
        assertEquals(cover("covers/quotidiano-citta.png"), coverRequest(0).toStringUrl())
        assertEquals(cover("covers/settimanale-nazionale.png"), coverRequest(1).toStringUrl())
        // The cover request must carry the app's User-Agent header.
        assertEquals("edicola-android", coverRequest(0).headers["User-Agent"])

        newsstandRow(0).findViewById<View>(R.id.pager_item_img_cover).performClick()
        // A tap on the cover checks the latest issue of the row's edition, tagged as opened from
        // the newsstand.
        assertEquals(CompactViewIssue("quotidiano", "citta", "20261203") to "edicola", checkedIssue())
        newsstandRow(1).findViewById<View>(R.id.pager_item_img_cover).performClick()
        assertEquals(CompactViewIssue("settimanale", "nazionale", "20261219") to "edicola", checkedIssue())
    }

    @Test
    fun aRowBoundAgainForAnEditionWithoutIssuesKeepsNoLabelOrTapOfTheRowBefore() {
        val list = list(R.id.newsstand_list, 2)
        // The first row holds the second publication's real editions and the second holds an
        // edition with no issues, so binding one holder to both checks a rebind to an empty row.
        val rows = listOf((list.adapter as NewsstandSliderAdapter).getItem(1), listOf(ViewEdition("vuota", "Vuota", emptyList())))
        val adapter = NewsstandSliderAdapter(main.get(), rows)
        val taps = mutableListOf<ViewIssue>()
        adapter.setClickListener(object : IssueClickListener {
            override fun onIssueClick(view: View?, position: Int, issue: ViewIssue) { taps += issue }
        })
        val holder = adapter.onCreateViewHolder(list, 0)
        // The same holder is bound to the row with issues and then to the empty one, as a recycled
        // view would be. The tap must then report nothing, and the name must be the new edition's.
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        holder.imgCover.performClick()
        assertEquals(emptyList<ViewIssue>(), taps)
        assertEquals("Vuota", holder.editionName.text.toString())
    }

    @Test
    fun changedEditionIsStillChosenAfterTheActivityIsRecreated() {
        fun spinner() = newsstandRow(0).findViewById<Spinner>(R.id.pager_item_editions_selector_list)
        assertEquals(listOf("Città", "Provincia"), (0 until spinner().count).map {
            spinner().adapter.getView(it, null, spinner()).findViewById<TextView>(android.R.id.text1).text.toString() })
        // The second publication has a single edition, so its selector is hidden and the edition's
        // name is shown as text.
        assertEquals(View.GONE, newsstandRow(1).findViewById<View>(R.id.pager_item_editions_selector_list).visibility)
        assertEquals("Nazionale", newsstandRow(1).findViewById<TextView>(R.id.pager_item_edition_name_txt).text.toString())

        spinner().setSelection(1)
        // Choosing Provincia reloads the row's cover, so the wait ends once the request points at
        // that edition's cover.
        assertTrue(runner.idleUntil { coverRequest(0).toStringUrl() == cover("covers/quotidiano-provincia.png") })
        // The choice is stored per row: index 0 of the saved map holds the edition chosen for the
        // first row.
        assertEquals("provincia", PreferencesManager.getSelectedEditionsMap(runner.app)[0])

        // After the rebuild, the spinner must come back on Provincia and a tap must check that
        // edition's issue.
        main.recreate()
        assertEquals(1, spinner().selectedItemPosition)
        assertTrue(runner.idleUntil { coverRequest(0).toStringUrl() == cover("covers/quotidiano-provincia.png") })
        newsstandRow(0).findViewById<View>(R.id.pager_item_img_cover).performClick()
        assertEquals(CompactViewIssue("quotidiano", "provincia", "20261203") to "edicola", checkedIssue())
    }

    @Test
    fun archiveListsAnEditionsIssuesAndATapChecksTheIssue() {
        main.get().findViewById<View>(R.id.bottom_button_archive).performClick()
        // The archive shows three editions across both publications.
        val editions = list(R.id.archive_editions, 3)
        assertEquals(listOf("Città", "Provincia", "Nazionale"),
            (0 until 3).map { editions.getChildAt(it).findViewById<TextView>(R.id.item_title).text.toString() })

        editions.getChildAt(1).performClick()
        // Tapping Provincia lists its issues newest first, each titled with the Italian weekday
        // and dated underneath.
        val issues = list(R.id.archive_issues, 3)
        assertEquals(listOf("giovedì" to "3 dicembre 2026", "mercoledì" to "2 dicembre 2026", "martedì" to "1 dicembre 2026"),
            (0 until 3).map { issues.getChildAt(it).run {
                findViewById<TextView>(R.id.item_title).text.toString() to findViewById<TextView>(R.id.item_subtitle).text.toString() } })

        issues.getChildAt(2).findViewById<View>(R.id.item_cover).performClick()
        // The third, oldest issue is checked as opened from the archive.
        assertEquals(CompactViewIssue("quotidiano", "provincia", "20261201") to "archivio", checkedIssue())

        // back returns to the editions
        main.get().onBackPressedDispatcher.onBackPressed()
        // Waiting again for the three editions proves that back returned from the issues to the
        // edition list.
        list(R.id.archive_editions, 3)
    }
}
