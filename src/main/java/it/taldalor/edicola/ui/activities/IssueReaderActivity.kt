/*
 * onCreate decodes the issue from the intent and either shows it at once, when its timone file
 * already exists in the issue folder, or fetches the package on a background thread and shows it
 * from the UI thread once it is unpacked. showIssue loads the timone, queues renders for pages
 * that lack their low image, and gives the pager an adapter over the spreads, creating one
 * FlipperSurface for each bound item. The surfaces map, kept up by bind and recycle, lets touch
 * dispatch read the current item's zoom, and onDestroy stops the renderer and destroys the
 * surfaces. Renderer and surface callbacks become page broadcasts, article or link openings and
 * stats events.
 */
package it.taldalor.edicola.ui.activities

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.gson.Gson

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.common.openChromeCustomTab
import it.taldalor.edicola.models.local.GeometryData
import it.taldalor.edicola.models.local.statsParamsMap
import it.taldalor.edicola.models.mappers.toCompactViewIssue
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.models.view.ViewIssue
import it.taldalor.flipper.download.IRendererEvents
import it.taldalor.flipper.download.ProgressDownload
import it.taldalor.flipper.download.Renderer
import it.taldalor.flipper.models.Favorite
import it.taldalor.flipper.models.Page
import it.taldalor.flipper.models.Timone
import it.taldalor.flipper.models.enrichments.Enrichment
import it.taldalor.flipper.models.geometry.Geometry
import it.taldalor.flipper.pager.FlipperSurface
import it.taldalor.flipper.pager.IFlipperSurfaceClickListener
import it.taldalor.flipper.pager.IFlipperSurfacePageRenderedListener
import it.taldalor.flipper.pager.IFlipperSurfacePanListener
import it.taldalor.flipper.pager.IFlipperSurfaceZoomListener
import it.taldalor.utility.NetworkUtility

import java.io.File
import java.util.zip.ZipInputStream

import timber.log.Timber

/**
 * The page reader of an issue: downloads the issue's package when it is not on the device, renders
 * the page images from its PDFs and shows the pages, single in portrait and in spreads in landscape.
 */
class IssueReaderActivity : AppCompatActivity(), IRendererEvents, IFlipperSurfaceClickListener,
    IFlipperSurfaceZoomListener, IFlipperSurfacePanListener, IFlipperSurfacePageRenderedListener {

    companion object {
        const val ARGUMENT_KEY_COMPACT_ISSUE = "compact_issue"
        const val ARGUMENT_KEY_FROM = "from"
        private const val TIMONE_FILE = "timone.json"

        fun makeShowIssueIntent(context: Context?, issue: ViewIssue, from: String): Intent =
            makeShowIssueIntent(context, issue.toCompactViewIssue(), from)

        /** The issue travels as JSON of its compact form, as for CheckOpenIssueActivity. */
        fun makeShowIssueIntent(context: Context?, issue: CompactViewIssue, from: String): Intent {
            val intent = Intent(context, IssueReaderActivity::class.java)
            // Gson turns the compact issue into a string extra, and onCreate reads it back with
            // the same class.
            intent.putExtra(ARGUMENT_KEY_COMPACT_ISSUE, Gson().toJson(issue))
            intent.putExtra(ARGUMENT_KEY_FROM, from)
            return intent
        }

        /** The folder the issue's package is unpacked into (Timone.getPathFolderVersion). */
        fun issueFolder(context: Context, issue: CompactViewIssue) =
            File(context.filesDir, "issues/${issue.newspaper}/${issue.edition}/${issue.issue}")

        /** A whole package is on the device: its timone is written last. */
        fun isDownloaded(context: Context, issue: CompactViewIssue) = File(issueFolder(context, issue), TIMONE_FILE).exists()

        /**
         * The first page alone, then the pages two by two (a last odd one alone); each entry is the
         * 0-based index of the spread's first page.
         */
        fun spreads(pageCount: Int, landscape: Boolean): List<Int> =
            if (landscape) listOf(0) + (1 until pageCount step 2) else (0 until pageCount).toList()
    }

    /**
     * The pager's items are spreads, not pages: in landscape an item position differs from the
     * page index it shows.
     */
    private lateinit var pager: ViewPager2
    private lateinit var progress: ProgressBar
    private lateinit var issue: CompactViewIssue
    /**
     * Stays null until showIssue runs, so callbacks that come before it must tolerate null.
     */
    private var timone: Timone? = null
    private val renderer = Renderer()
    /**
     * Maps each pager position to the surface bound there at the moment; entries are added on bind
     * and removed on recycle.
     */
    private val surfaces = HashMap<Int, FlipperSurface>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue_reader)
        pager = findViewById(R.id.reader_pager)
        progress = findViewById(R.id.reader_progress)
        // Must run before issueFolder and isDownloaded, which build the folder from the issue's
        // newspaper, edition and issue.
        issue = Gson().fromJson(intent.getStringExtra(ARGUMENT_KEY_COMPACT_ISSUE), CompactViewIssue::class.java)

        val folder = issueFolder(this, issue)
        if (isDownloaded(this, issue)) {
            showIssue(folder)
        } else {
            progress.visibility = View.VISIBLE
            // The network fetch and the unpacking stay off the main thread; download posts every
            // view change back through runOnUiThread.
            Thread { download(folder) }.start()
        }
    }

    /** Downloads and unpacks the issue's package, reporting the progress. */
    private fun download(folder: File) {
        // Uses the same issues/{newspaper}/{edition}/{issue} path as the backend's permission
        // call, with package.zip added.
        val url = DSApplication.settings.hydraServiceUrl + "issues/${issue.newspaper}/${issue.edition}/${issue.issue}/package.zip"
        // The archive name includes all three parts of the issue, so packages of different issues
        // never share a temporary file.
        val zip = File(cacheDir, "package_${issue.newspaper}_${issue.edition}_${issue.issue}.zip")
        val done = try {
            // Because of the &&, unzip runs only when downloadFile returns true; either step
            // failing, or throwing, gives done = false.
            NetworkUtility.downloadFile(this, url, zip.path, { count, total ->
                runOnUiThread { progress.max = total.toInt(); progress.progress = count }
            }, true) && unzip(zip, folder)
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
        // The archive is deleted on success and on failure alike, so only the unpacked folder
        // remains.
        zip.delete()
        runOnUiThread {
            progress.visibility = View.GONE
            if (done) {
                showIssue(folder)
            } else {
                Toast.makeText(this, R.string.issue_download_error, Toast.LENGTH_LONG).show()
                // On failure the reader closes, since there is nothing to show.
                finish()
            }
        }
    }

    /** The timone is written last, so that its presence tells a whole package. */
    private fun unzip(zip: File, folder: File): Boolean {
        ZipInputStream(zip.inputStream()).use { input ->
            var timoneJson: ByteArray? = null
            // The timone entry is held in memory rather than written, so a crash partway through
            // leaves no timone and isDownloaded stays false.
            generateSequence { input.nextEntry }.filter { !it.isDirectory }.forEach { entry ->
                val target = File(folder, entry.name)
                // An entry whose canonical path falls outside the issue folder, such as one named
                // with "../", stops the unpack and makes it fail; the return leaves the lambda and
                // unzip, and use still closes the stream.
                if (!target.canonicalPath.startsWith(folder.canonicalPath + File.separator)) return false
                if (entry.name == TIMONE_FILE) {
                    timoneJson = input.readBytes()
                } else {
                    target.parentFile?.mkdirs()
                    target.outputStream().use { input.copyTo(it) }
                }
            }
            // A package with no timone entry fails here and leaves no marker, so the issue counts
            // as not downloaded.
            File(folder, TIMONE_FILE).writeBytes(timoneJson ?: return false)
        }
        return true
    }

    private fun showIssue(folder: File) {
        val timone = Timone.fromJson(File(folder, TIMONE_FILE).readText())
        this.timone = timone
        // Published on the application while this reader is open; onDestroy clears it only if it
        // is still this instance's timone.
        DSApplication.timoneFromIssueReaderActivity = timone

        // Only pages without their low-resolution image are queued, so reopening an issue renders
        // just the missing ones.
        timone.pages.filter { !File(it.getPathLow(folder.path)).exists() }.forEach {
            renderer.addPDFRender(cacheDir.path, it, folder.path, it.getPathPDF(folder.path), this)
        }

        // Orientation is read once here; the spreads and the single flag below depend on this
        // value.
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // With 6 pages, landscape gives [0, 1, 3, 5] (4 items) and portrait gives [0, 1, 2, 3, 4,
        // 5].
        val spreads = spreads(timone.pages.size, landscape)
        pager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = spreads.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(FrameLayout(parent.context).apply {
                    // ViewPager2 requires its pages to fill it, so each item is a frame matching
                    // the parent that holds one surface.
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                }) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val realPosition = spreads[position]
                // With 6 pages in landscape, item 0 (page 0) and item 3 (page 5, since 5 + 1 >= 6)
                // are single, while items 1 and 3's neighbours pair pages 1–2 and 3–4.
                val single = !landscape || realPosition == 0 || realPosition + 1 >= timone.pages.size
                val surface = FlipperSurface(this@IssueReaderActivity, timone, position, realPosition, single, this@IssueReaderActivity)
                surface.setFlipperSurfaceZoomListener(this@IssueReaderActivity)
                surface.setFlipperSurfacePanListener(this@IssueReaderActivity)
                surface.setFlipperSurfacePageRenderedListener(this@IssueReaderActivity)
                surface.updateBookmark(timone.bookmark)
                // A holder bound again may still hold the previous position's surface; clearing it
                // first destroys that surface and drops its map entry before the new one is added.
                onViewRecycled(holder)
                (holder.itemView as FrameLayout).addView(surface)
                surfaces[position] = surface
            }

            override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
                val frame = holder.itemView as FrameLayout
                // An empty frame returns null from getChildAt(0), so a first bind has nothing to
                // clear.
                val old = frame.getChildAt(0) as FlipperSurface? ?: return
                old.destroy()
                surfaces.remove(old.position)
                frame.removeAllViews()
            }
        }
    }

    /** Paging is off while the page in view is zoomed, so that a drag pans it. */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // Decided only on ACTION_DOWN, so the choice holds for the whole gesture; a position
            // with no bound surface counts as not zoomed, and paging stays on.
            pager.isUserInputEnabled = (surfaces[pager.currentItem]?.scale ?: FlipperSurface.MIN_ZOOM) <= FlipperSurface.MIN_ZOOM
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        // Pending page renders stop, so no render callback reaches an activity that is already
        // destroyed.
        renderer.interrupt()
        surfaces.values.forEach { it.destroy() }
        if (DSApplication.timoneFromIssueReaderActivity === timone) DSApplication.timoneFromIssueReaderActivity = null
        super.onDestroy()
    }

    // Renderer: each page image made is announced to the surfaces showing that page.
    override fun onRenderCompleted(page: Page) {
        // The page number in the action name lets a receiver register for a single page;
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(Intent(ProgressDownload.ACTION_RENDER_COMPLETED + "_" + page.pgnum)
            .putExtra("page", page.pgnum).setPackage(packageName))
    }

    override fun onRenderFailed(page: Page) {
        Timber.e("Render of page %s failed", page.pgnum)
    }

    // Surfaces
    override fun onArticleClicked(favorite: Favorite, timone: Timone, page: Page) {
        startActivity(ArticleActivity.openArticleIntent(this, favorite.article_id.toString(), timone,
            intent.getStringExtra(ARGUMENT_KEY_FROM) ?: "", page, trackRef = null))
    }

    override fun onEnrichmentClicked(enrichment: Enrichment, url: String?, page: Page?) {
        url?.let { openChromeCustomTab(it) }
    }

    override fun onOpenZoom() {
        // Paging turns back on only at the next ACTION_DOWN that finds the current surface at
        // MIN_ZOOM.
        pager.isUserInputEnabled = false
    }

    override fun onZoomEnd(visibleRects: Array<Rect?>, zoomIn: Boolean) {
        DSApplication.statsHandler?.trackAction("zoom", statsParamsMap(timone = timone,
            zoomDirection = if (zoomIn) "in" else "out", rects = visibleRects.filterNotNull()))
    }

    override fun onPan(visibleRects: Array<Rect?>) {
        DSApplication.statsHandler?.trackAction("pan", statsParamsMap(timone = timone, rects = visibleRects.filterNotNull()))
    }

    override fun onPageCompleted(pageRects: Array<Rect?>, realPosition: Int) {
        // A page may report before showIssue has set the timone; that report is dropped.
        val timone = timone ?: return
        DSApplication.statsHandler?.trackPage("sfogliatore", statsParamsMap(timone = timone,
            page = timone.getPage(realPosition).pgnum, rects = pageRects.filterNotNull(),
            geometryData = listOf(timone.getGeometries(realPosition + 1).map { it.toGeometryData() })))
    }

    /**
     * Converts the geometry's coordinates and size to floats for the stats parameters.
     */
    private fun Geometry.toGeometryData() = GeometryData(x.toFloat(), y.toFloat(), width.toFloat(), height.toFloat())
}
