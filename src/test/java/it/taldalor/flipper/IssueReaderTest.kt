/*
 * Opens the sample issue in IssueReaderActivity against the backend replacement and checks its
 * FlipperSurface pages: the downloaded page images, taps on article areas and enrichments, the
 * pinch-zoom limits, the landscape spread layout and the PDF password. shownSurface() waits until
 * the pager's current item has a surface with its first page image. Taps are placed with at(),
 * which maps page fractions into page_rect1's pixels. HitTestTest checks the hit rule of Geometry
 * and Enrichment without a Robolectric runner.
 */
package it.taldalor.flipper

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.viewpager2.widget.ViewPager2
import it.taldalor.edicola.AppRunner
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.ui.activities.ArticleActivity
import it.taldalor.edicola.ui.activities.IssueReaderActivity
import it.taldalor.flipper.models.Page
import it.taldalor.flipper.models.enrichments.Enrichment
import it.taldalor.flipper.models.geometry.Geometry
import it.taldalor.flipper.pager.FlipperSurface
import it.taldalor.utility.PDFUtility
import it.taldalor.utility.Params
import it.taldalor.utility.Utility
import backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** The reader of the sample issue, started from its intent. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IssueReaderTest {
    private val runner = AppRunner()
    private lateinit var backend: BackendServer
    private lateinit var reader: IssueReaderActivity

    @Before
    fun openReader() {
        backend = AppRunner.startBackend()
        val intent = IssueReaderActivity.makeShowIssueIntent(runner.app, CompactViewIssue("quotidiano", "citta", "20261203"), "archivio")
        reader = runner.launch(intent) as IssueReaderActivity
    }

    @After
    fun stopBackend() = backend.stop()

    private fun pager(): ViewPager2 = reader.findViewById(R.id.reader_pager)

    /** The surface of the pager's current item, once its page images are shown. */
    private fun shownSurface(): FlipperSurface {
        var surface: FlipperSurface? = null
        assertTrue(runner.idleUntil {
            // ViewPager2 keeps its pages inside an inner RecyclerView, so the search walks all
            // descendants. Comparing position with currentItem skips the other bound items.
            surface = (0 until pager().childCount).asSequence().map { pager().getChildAt(it) }
                .flatMap { it.findViewsOf() }.firstOrNull { it.position == pager().currentItem && it.page_bitmap1 != null }
            surface != null
        })
        return surface!!
    }

    private fun android.view.View.findViewsOf(): Sequence<FlipperSurface> = when (this) {
        is FlipperSurface -> sequenceOf(this)
        is android.view.ViewGroup -> (0 until childCount).asSequence().flatMap { getChildAt(it).findViewsOf() }
        else -> emptySequence()
    }

    private fun tap(surface: FlipperSurface, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        surface.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        surface.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        // Advancing the main looper's clock by 500 ms lets any delayed handling of the tap run
        // before the test looks for a started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** The centre of an area given as page fractions, in the surface's pixels. */
    private fun FlipperSurface.at(x: Double, y: Double) =
        Pair(page_rect1.left + (x * page_rect1.width()).toFloat(), page_rect1.top + (y * page_rect1.height()).toFloat())

    @Test
    fun sampleIssueDownloadsAndItsRenderedPagesShow() {
        val surface = shownSurface()
        val folder = DSApplication.timoneFromIssueReaderActivity!!.getPathFolderVersion(reader)
        // The low-resolution image of page 1 must exist in the issue's version folder.
        assertTrue(File(surface.page1.getPathLow(folder)).exists())
        assertEquals("20261203", DSApplication.timoneFromIssueReaderActivity!!.issue)
        assertTrue(surface.isSinglePage)
    }

    @Test
    fun tapOnAnArticleAreaOpensThatArticle() {
        val surface = shownSurface()
        // The point halfway across and a quarter of the way down page 1 must fall in article 1's
        // area; for example, it is (150, 100) for a page_rect1 at the origin that is 300 wide and
        // 400 high.
        val (x, y) = surface.at(0.5, 0.25)
        tap(surface, x, y)
        val article = shadowOf(runner.app).nextStartedActivity
        assertEquals(ArticleActivity::class.java.name, article.component!!.className)
        assertEquals("1", article.getStringExtra(ArticleActivity.ARGUMENT_KEY_ARTICLEID))
        assertEquals("1", (article.getSerializableExtra(ArticleActivity.ARGUMENT_KEY_PAGE) as Page).pgnum)
    }

    @Test
    fun tapOnTheEnrichmentOpensItsLink() {
        pager().setCurrentItem(1, false)
        val surface = shownSurface()
        val enrichment = surface.enrichmentsPage1.first()
        // The enrichment's x, y, width and height are page fractions, so its centre goes through
        // at() just like the article point.
        val (x, y) = surface.at(enrichment.x + enrichment.width / 2.0, enrichment.y + enrichment.height / 2.0)
        tap(surface, x, y)
        val link = shadowOf(runner.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals(enrichment.getItem(0).url, link.dataString)
    }

    @Test
    fun pinchZoomStopsAtItsLimits() {
        val surface = shownSurface()
        val time = SystemClock.uptimeMillis()
        val props = Array(2) { MotionEvent.PointerProperties().apply { id = it } }
        // Both pointers sit at y 200 and at x 150 ± spread, so the distance between the fingers is
        // twice the spread: 20, then 200, then 2000 pixels.
        fun pinch(action: Int, spread: Float) = surface.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 2, props,
            Array(2) { MotionEvent.PointerCoords().apply { x = 150f + (if (it == 0) -spread else spread); y = 200f } },
            0, 0, 1f, 1f, 0, 0, 0, 0))
        // A single-pointer ACTION_DOWN starts the gesture, and the second pointer joins with
        // ACTION_POINTER_DOWN for index 1.
        surface.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 140f, 200f, 0))
        pinch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10f)
        pinch(MotionEvent.ACTION_MOVE, 100f)
        pinch(MotionEvent.ACTION_MOVE, 1000f)
        // Widening the distance from 200 to 2000 pixels must leave the scale held at exactly
        // MAX_ZOOM.
        assertEquals(FlipperSurface.MAX_ZOOM, surface.scale, 0f)
        // pinching on at the limit moves nothing
        val offset = surface.offSetX to surface.offSetY
        pinch(MotionEvent.ACTION_MOVE, 2000f)
        assertEquals(offset, surface.offSetX to surface.offSetY)
        // Shrinking the spread from 2000 back to 100 must leave the scale at exactly MIN_ZOOM.
        pinch(MotionEvent.ACTION_MOVE, 100f)
        assertEquals(FlipperSurface.MIN_ZOOM, surface.scale, 0f)
    }

    @Test
    @Config(qualifiers = "land")
    fun landscapeShowsTheCoverAloneThenSpreadsSideBySide() {
        assertTrue(shownSurface().isSinglePage)
        pager().setCurrentItem(1, false)
        val spread = shownSurface()
        // In landscape the cover is item 0 on its own, so item 1 starts at page index 1 and shows
        // two pages side by side: their widths are equal, page 2 starts where page 1 ends, and
        // page 1 is as high as page_rect_total.
        assertEquals(1, spread.realPosition)
        assertEquals(spread.page_rect1.right, spread.page_rect2.left)
        assertEquals(spread.page_rect1.width(), spread.page_rect2.width())
        assertEquals(spread.page_rect_total.height(), spread.page_rect1.height())
    }

    @Test
    fun pdfPasswordIsTheMd5OfTheSecretJoinedToTheAppSecret() {
        val page = Page("1", "abc", 595, 842)
        // removePrefix changes the salt only if it starts with an underscore, so the expected
        // password is the MD5 of the page secret, an underscore and SECRET_PDF.
        assertEquals(Utility.MD5("abc_" + Params.SECRET_PDF.removePrefix("_")), PDFUtility.getPassword(page))
    }
}

/** The hit tests of the tappable areas, in the pixels the surface gives them. */
class HitTestTest {
    @Test
    fun areasTakeTheirLeftAndTopEdgesButNotTheRightAndBottomOnes() {
        // Each area gets real pixels x 10, y 20, width 30 and height 40, so it covers x 10..39 and
        // y 20..59.
        val geometry = Geometry(1, 0f, 0f, 0f, 0f, false)
        val enrichment = Enrichment("1", 0f, 0f, 0f, 0f, emptyList())
        geometry.setReal_x(10); geometry.setReal_y(20); geometry.setReal_width(30); geometry.setReal_height(40)
        enrichment.setReal_x(10); enrichment.setReal_y(20); enrichment.setReal_width(30); enrichment.setReal_height(40)
        for (area in listOf(geometry::checkClick, enrichment::checkClick)) {
            assertTrue(area(10, 20) && area(39, 59))
            // The points just outside must miss: x 40 is on the right edge, y 60 on the bottom
            // edge, x 9 is left of the area and y 19 is above it.
            assertFalse(area(40, 30) || area(20, 60) || area(9, 30) || area(20, 19))
        }
    }
}
