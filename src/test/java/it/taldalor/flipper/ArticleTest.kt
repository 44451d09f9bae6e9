/*
 * Checks the article screen. ArticleActivity loads a template page into its WebView and then sends
 * the article, and each later change of state, as javascript: URLs; the page answers through the
 * object registered as window.Android. Each test first starts a real IssueReaderActivity to get
 * the issue's timone, then builds an ArticleActivity for article 1 on the first page. The
 * assertions read the last URL the shadow WebView loaded, the ArticleViewModel's button states,
 * the favourites repository and the intents the app started.
 */
package it.taldalor.flipper

import android.content.Intent
import android.speech.tts.TextToSpeech
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import backend.BackendServer
import it.taldalor.edicola.AppRunner
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.ui.activities.ArticleActivity
import it.taldalor.edicola.ui.activities.IssueReaderActivity
import it.taldalor.edicola.viewmodels.ArticleViewModel
import it.taldalor.flipper.article.ArticleBuilder as B
import it.taldalor.flipper.article.SettingsView
import it.taldalor.flipper.models.Favorite
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.ShadowTextToSpeech

/** Article 1 of the sample issue, opened with the intent the reader's tap builds. */
@RunWith(RobolectricTestRunner::class)
class ArticleTest {
    private val runner = AppRunner()
    private lateinit var backend: BackendServer
    private lateinit var article: ArticleActivity
    private lateinit var web: WebView
    private lateinit var template: String
    private lateinit var articleScript: String
    private val headline = "Riapre la biblioteca comunale dopo i lavori di restauro"
    private val textStart = "Dopo otto mesi di lavori"

    @Before
    fun openArticle() {
        backend = AppRunner.startBackend()
        runner.launch(IssueReaderActivity.makeShowIssueIntent(runner.app, CompactViewIssue("quotidiano", "citta", "20261203"), "archivio"))
        // The reader stores the issue it opened in DSApplication.timoneFromIssueReaderActivity,
        // and open() needs it, so the looper runs until that field is set.
        assertTrue(runner.idleUntil { DSApplication.timoneFromIssueReaderActivity != null })
        open()
    }

    private fun open() {
        val timone = DSApplication.timoneFromIssueReaderActivity!!
        val intent = ArticleActivity.openArticleIntent(runner.app, "1", timone, "archivio", timone.pages[0], trackRef = null)
        // Only create() runs at first, so the template URL can be read. The test then calls
        // onPageFinished itself, and the activity sends the article script, which becomes the last
        // URL loaded. The remaining lifecycle steps run once both URLs are captured.
        val controller = Robolectric.buildActivity(ArticleActivity::class.java, intent).create()
        article = controller.get()
        web = article.findViewById(R.id.webview)
        template = shadowOf(web).lastLoadedUrl
        shadowOf(web).webViewClient.onPageFinished(web, template)
        articleScript = shadowOf(web).lastLoadedUrl
        controller.start().postCreate(null).resume().visible()
    }

    @After
    fun stopBackend() = backend.stop()

    private fun viewModel() = ViewModelProvider(article)[ArticleViewModel::class.java]
    /**
     * idleUntil with a condition that is already true idles the main looper once and returns, so
     * any work the click posted has run before the assertions.
     */
    private fun click(id: Int) = article.findViewById<View>(id).performClick().also { runner.idleUntil { true } }
    private fun pageScript() = shadowOf(web).lastLoadedUrl

    /** What the page would call on window.Android. */
    private fun pageCalls(method: String) {
        val android = shadowOf(web).getJavascriptInterface("Android")
        // The no-argument method is found by name and invoked by reflection, as the page's
        // JavaScript would call it.
        android.javaClass.getMethod(method).apply { isAccessible = true }.invoke(android)
        runner.idleUntil { true }
    }

    @Test
    fun articleIsHandedToTheTemplatePageWhichReportsItShown() {
        assertEquals("file:///android_asset/article/index.html", template)
        assertTrue(articleScript.startsWith("javascript:dsh.setArticolo("))
        assertTrue(articleScript.contains(headline) && articleScript.contains(textStart))
        // Once the page reports that it has loaded, the activity hides the background view and
        // sends the font size, which is 18 before any change in this test.
        pageCalls("completedLoading")
        assertEquals(View.GONE, article.findViewById<View>(R.id.background).visibility)
        assertEquals("javascript:dsh.changeFontSize(18);", pageScript())
    }

    /** Keeps every script the page is sent (Robolectric keeps the last one only). */
    @Implements(WebView::class)
    class RecordingWebView : ShadowWebView() {
        val urls = mutableListOf<String>()

        @Implementation
        override fun loadUrl(url: String) {
            urls += url
            super.loadUrl(url)
        }
    }

    @Test
    @Config(shadows = [RecordingWebView::class])
    fun savedArticleReopenedFromTheReaderIsAFavouriteInThePage() {
        // Shadow.extract reads the shadow of the current web, which open() replaces, so the list
        // holds only the scripts sent to the WebView being checked.
        fun favouriteScripts() = Shadow.extract<RecordingWebView>(web).urls.filter { it.startsWith("javascript:dsh.setFavourite") }
        pageCalls("completedLoading")
        assertTrue(favouriteScripts().isEmpty())
        click(R.id.btn_bookmark)
        article.finish()
        // Reopening with the same timone builds a new activity and WebView. The favourite saved by
        // the bookmark tap must now reach the page as exactly one setFavourite(true) script after
        // completedLoading.
        open()
        pageCalls("completedLoading")
        assertEquals(listOf("javascript:dsh.setFavourite(true);"), favouriteScripts())
    }

    @Test
    fun templateDefinesEveryFunctionOfTheScripts() {
        val html = runner.app.assets.open("article/index.html").reader().readText()
        val favorite = Favorite(1, "h", null, null, null, null, "t", 1, null, null, "20261203", null, false)
        val scripts = listOf(B.getLoadArticle(favorite, 18), B.getChangeFontSize(18), B.setFavorite(favorite), B.setSettings(true),
            B.setSpeaking(true), B.hideFavouriteButton(), B.showTrashButton(), B.setFullScreen(true), B.setEmail(true), B.setTrash(true))
        for (script in scripts) {
            // The function name comes from the first dsh.<name>( in each script; for example,
            // javascript:dsh.changeFontSize(18); gives changeFontSize. The template must declare
            // it as a member written "name: function".
            val name = Regex("""dsh\.(\w+)\(""").find(script)!!.groupValues[1]
            assertTrue(name, html.contains("$name: function"))
        }
    }

    @Test
    fun bookmarkButtonSavesThenRemovesTheFavourite() {
        val repository = viewModel().favoriteArticlesRepository
        assertEquals(false, viewModel().favoriteButtonSelected.value)
        click(R.id.btn_bookmark)
        assertEquals(true, viewModel().favoriteButtonSelected.value)
        assertEquals(listOf(headline), repository.getAll().map { it.headline })
        click(R.id.btn_bookmark)
        assertEquals(false, viewModel().favoriteButtonSelected.value)
        assertTrue(repository.getAll().isEmpty())
    }

    @Test
    fun shareBuildsTheEmailWithHeadlineAndExcerpt() {
        click(R.id.btn_share)
        val chooser = shadowOf(runner.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO to "mailto:", mail.action to mail.dataString)
        assertEquals("Articolo: $headline", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        val text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
        // The body holds the headline and the start of the text and ends with "...", so only an
        // excerpt of the article is sent.
        assertTrue(text, text.contains(headline) && text.contains(textStart) && text.trimEnd().endsWith("..."))
    }

    @Test
    fun textSizePanelOpensChangesTheKeptSizeAndCloses() {
        click(R.id.btn_text_size)
        assertEquals(true, viewModel().textSizeButtonSelected.value)
        click(R.id.settings_text_larger)
        assertEquals("javascript:dsh.changeFontSize(20);", pageScript())
        // A new SettingsView set up on the same activity reads 20, so the larger size outlives the
        // view that changed it.
        assertEquals(20, SettingsView().apply { onCreate(article) }.currentFontSize)
        click(R.id.btn_text_size)
        assertEquals(false, viewModel().textSizeButtonSelected.value)
        assertTrue(!article.findViewById<View>(R.id.settings_text_larger).isShown)
        // Closing the panel tells the page through setSettings(false), which is the last script
        // sent.
        assertEquals("javascript:dsh.setSettings(false);", pageScript())
    }

    @Test
    fun speechButtonReadsTheArticleUntilItsEnd() {
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // The test reports a successful engine start to the activity's init listener before it
        // presses the button.
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        article.findViewById<View>(R.id.btn_text_to_speech).performClick()
        assertEquals(true, viewModel().textToSpeechButtonSelected.value)
        // The spoken text begins with the headline, a full stop and a new line, followed by the
        // article text.
        assertTrue(shadowOf(tts).lastSpokenText.startsWith("$headline.\n$textStart"))
        assertEquals("javascript:dsh.setAudio(true);", pageScript())
        // the engine stand-in reports each utterance done once the main looper runs
        runner.idleUntil { true }
        assertEquals("javascript:dsh.setAudio(false);", pageScript())
    }
}
