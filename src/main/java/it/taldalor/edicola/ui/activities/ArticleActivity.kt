/*
 * Shows one newspaper article in a web view, with toolbar actions for email sharing, text size,
 * text-to-speech and bookmarking, and sends analytics events when the article opens, on each
 * action and when it closes. Callers build the launch Intent with one of the companion builders,
 * and onCreate reads those extras back. When no Favorite was passed, onCreate loads the raw
 * article, its reference and its word count from the issue's SQLite file and builds a Favorite
 * from them. That Favorite feeds the ArticleWebview, the favorite check in ArticleViewModel and
 * the opening and closing tracking maps. Toolbar icon state lives in view-model LiveData applied
 * by three observers, while web view and settings panel callbacks arrive through the two
 * implemented event interfaces.
 */
package it.taldalor.edicola.ui.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.common.convertToHtml
import it.taldalor.edicola.common.hideSystemUI
import it.taldalor.edicola.common.stripTags
import it.taldalor.edicola.databinding.ActivityArticleBinding
import it.taldalor.edicola.models.local.statsParamsMap
import it.taldalor.edicola.models.mappers.toFavoriteArticle
import it.taldalor.edicola.utils.SQLiteHelper
import it.taldalor.edicola.viewmodels.ArticleViewModel
import it.taldalor.flipper.article.AbsActivityArticle
import it.taldalor.flipper.article.ArticleWebview
import it.taldalor.flipper.article.ArticleWebviewEvents
import it.taldalor.flipper.article.SettingsView
import it.taldalor.flipper.models.ArticleRaw
import it.taldalor.flipper.models.Favorite
import it.taldalor.flipper.models.Page
import it.taldalor.flipper.models.Timone
import it.taldalor.utility.AnimationUtils
import it.taldalor.utility.SQLiteTimoneHelper
import it.taldalor.utility.Utility
import it.taldalor.utils.Utils
import org.jsoup.Jsoup
import timber.log.Timber

class ArticleActivity : AbsActivityArticle(), ArticleWebviewEvents,
    SettingsView.SettingsViewEvents {

    companion object {
        /**
         * Extra keys shared by the builders below and by onCreate; the article id travels under
         * the key "compact_issue", so anything reading the id must use this constant rather than
         * its name.
         */
        const val ARGUMENT_KEY_ARTICLEID = "compact_issue"
        const val ARGUMENT_KEY_TIMONE = "timone"
        const val ARGUMENT_KEY_PAGE = "page"
        const val ARGUMENT_KEY_SEARCH_STRING = "search_string"
        const val ARGUMENT_KEY_CATEGORY_TERM = "category_term"
        const val ARGUMENT_KEY_TRACK_REF = "track_ref"
        const val ARGUMENT_KEY_FAVORITE = "favorite"
        const val ARGUMENT_KEY_FROM = "from"
        const val ARGUMENT_KEY_IS_FAVORITE = "is_favorite"
        const val ARGUMENT_KEY_IS_ATTACHMENT = "is_attachment"

        /**
         * Builds the launch Intent for an article stored inside an issue database; onCreate later
         * needs timone to be non-null and articleId to parse as an Int whenever no favorite extra
         * is present.
         */
        fun openArticleIntent(
            context: Context,
            articleId: String,
            timone: Timone? = null,
            from: String = "",
            page: Page? = null,
            searchString: String = "",
            trackRef: String?,
            categoryTerm: String = ""
        ): Intent {
            return Intent(context, ArticleActivity::class.java).apply {
                putExtra(ARGUMENT_KEY_ARTICLEID, articleId)
                putExtra(ARGUMENT_KEY_FROM, from)
                putExtra(ARGUMENT_KEY_TIMONE, timone)
                putExtra(ARGUMENT_KEY_PAGE, page)
                putExtra(ARGUMENT_KEY_TRACK_REF, trackRef)
                putExtra(ARGUMENT_KEY_SEARCH_STRING, searchString)
                putExtra(ARGUMENT_KEY_CATEGORY_TERM, categoryTerm)
            }
        }

        /**
         * Builds the launch Intent for an already saved Favorite, so onCreate skips the SQLite
         * lookup and articleRef and wordCount stay at their defaults of "" and 0.
         */
        fun openArticleIntent(
            context: Context,
            favorite: Favorite,
            from: String = "",
            searchString: String = "",
            trackRef: String?,
            categoryTerm: String = ""
        ): Intent {
            return Intent(context, ArticleActivity::class.java).apply {
                putExtra(ARGUMENT_KEY_FROM, from)
                putExtra(ARGUMENT_KEY_FAVORITE, favorite)
                putExtra(ARGUMENT_KEY_TRACK_REF, trackRef)
                putExtra(ARGUMENT_KEY_SEARCH_STRING, searchString)
                putExtra(ARGUMENT_KEY_CATEGORY_TERM, categoryTerm)
            }
        }

        /**
         * Produces "<article_id>-<headline>" with tags stripped and the headline cut to 150
         * characters, for example id 42 with headline "<b>Rome</b>" gives "42-Rome"; a null
         * headline gives "42-".
         */
        fun articleTitleForTracking(favorite: Favorite) : String {
            var headline = (favorite.headline ?: "").stripTags()
            if (headline.length > 150) {
                headline = headline.substring(0, 150)
            }
            return "${favorite.article_id}-$headline"
        }
    }

    private lateinit var mBinding: ActivityArticleBinding

    private val mViewModel : ArticleViewModel by viewModels()

    private var articleId : String = ""
    private var timone: Timone? = null
    private var page: Page? = null
    private var searchString : String = ""
    private var categoryTerm: String = ""
    /**
     * Missing string extras collapse to "" here, so downstream tracking never receives null for
     * these fields.
     */
    private var trackRef : String = ""
    /**
     * Chooses which opening page name is tracked; neither builder sets it, so it reads false
     * unless a caller adds the extra itself.
     */
    private var isAttachment: Boolean = false
    private var isAFavorite: Boolean = false
    private var from: String = ""
    /**
     * Filled only on the SQLite path in onCreate and sent with both the opening and the closing
     * events.
     */
    private var articleRef: String = ""
    private var wordCount: Int = 0

    private lateinit var mArticleWebview: ArticleWebview
    private lateinit var mSettingsView : SettingsView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as DSApplication).appComponent.inject(mViewModel)

        articleId = intent.getStringExtra(ARGUMENT_KEY_ARTICLEID) ?: ""
        // Serializable extras come back as null when absent, so both casts are to nullable types.
        timone = intent.getSerializableExtra(ARGUMENT_KEY_TIMONE) as Timone?
        page = intent.getSerializableExtra(ARGUMENT_KEY_PAGE) as Page?
        searchString = intent.getStringExtra(ARGUMENT_KEY_SEARCH_STRING) ?: ""
        categoryTerm = intent.getStringExtra(ARGUMENT_KEY_CATEGORY_TERM) ?: ""
        trackRef = intent.getStringExtra(ARGUMENT_KEY_TRACK_REF) ?: ""
        isAttachment = intent.getBooleanExtra(ARGUMENT_KEY_IS_ATTACHMENT, false)
        isAFavorite = intent.getBooleanExtra(
            ARGUMENT_KEY_IS_FAVORITE,
            false
        )
        favorite = intent.getSerializableExtra(ARGUMENT_KEY_FAVORITE) as Favorite?
        from = intent.getStringExtra(ARGUMENT_KEY_FROM) ?: ""

        // With no Favorite extra, the article is rebuilt from the issue's SQLite file; timone!!
        // throws if the caller supplied neither a timone nor a favorite, and toInt throws on a
        // non-numeric id.
        if (favorite == null) {
            val path: String = timone!!.getPathSQLite(this)
            val articleRaw: ArticleRaw = SQLiteTimoneHelper.loadArticle(path, articleId.toInt())
            // reference dell'articolo
            articleRef = SQLiteHelper.getArticleReference(path, articleId)
            // conto le parole
            wordCount = SQLiteHelper.getWordCount(path, articleId)
            favorite = Favorite.parseFavorite(this, timone, page, articleRaw)
        }

        // Only normal-size screens are locked to portrait; larger screens keep rotating.
        if (Utils.isNormalScreen(this)) Utils.lockOrientationPortrait(this)

        mBinding = ActivityArticleBinding.inflate(layoutInflater)

        setContentView(mBinding.root)

        // The web view is built with the resolved Favorite, so the favorite lookup above must run
        // before this point.
        mArticleWebview = ArticleWebview(
            mBinding.webview,
            favorite,
            DSApplication.settings.getArticleTemplateUrl(false, false)
        )
        mArticleWebview.setEvents(this)

        mSettingsView = SettingsView()
        mSettingsView.onCreate(this)
        mSettingsView.setOnSettingsViewEvents(this)

        mBinding.appBarArticle.btnBack.setOnClickListener(toolbarBtnsOnclick)
        mBinding.appBarArticle.btnShare.setOnClickListener(toolbarBtnsOnclick)
        mBinding.appBarArticle.btnTextSize.setOnClickListener(toolbarBtnsOnclick)
        mBinding.appBarArticle.btnTextToSpeech.setOnClickListener(toolbarBtnsOnclick)
        mBinding.appBarArticle.btnBookmark.setOnClickListener(toolbarBtnsOnclick)

        // Each observer swaps a toolbar icon between its normal and selected drawable whenever the
        // matching view-model flag changes.
        mViewModel.textSizeButtonSelected.observe(this, mTextSizeButtonStatus)
        mViewModel.textToSpeechButtonSelected.observe(this, mTextToSpeechButtonStatus)
        mViewModel.favoriteButtonSelected.observe(this, mFavoriteButtonStatus)

        // Asks the view model whether this article is already saved, so the bookmark icon starts
        // in the correct state.
        mViewModel.checkIsFavorite(favorite.toFavoriteArticle())

        // Opening is tracked only on a fresh start, not when the activity is recreated after a
        // configuration change, so a rotation does not count as a second opening.
        if (savedInstanceState == null) {
            val map: Map<String, Any>
            val statsHandler = DSApplication.statsHandler
            // Issue-based articles send the timone and leave newspaper, edition and issue null,
            // while favorites send those three values from the Favorite instead.
            if (timone != null) {
                map = statsParamsMap(
                    from,
                    null,
                    null,
                    timone,
                    favorite!!.page_number.toString(),
                    categoryTerm,
                    searchString,
                    articleTitleForTracking(favorite!!),
                    trackRef,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    articleRef,
                    wordCount
                )
            } else {
                map = statsParamsMap(
                    from,
                    favorite!!.newspaper_description,
                    favorite!!.edition_description,
                    null,
                    favorite!!.page_number.toString(),
                    categoryTerm,
                    searchString,
                    articleTitleForTracking(favorite!!),
                    trackRef,
                    favorite!!.issue,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    articleRef,
                    wordCount
                )
            }

            // The page name depends on isAttachment; when the stats handler is null nothing is
            // tracked.
            statsHandler?.trackPage(
                if (isAttachment) "apertura_articolo_allegato" else "apertura_articolo_nazionale",
                map
            )
        }
    }

    private val toolbarBtnsOnclick = View.OnClickListener {v ->
        when(v.id) {
            // The back button finishes the activity directly, just like onBackPressed.
            R.id.btn_back -> finish()

            R.id.btn_share -> {
                val statsHandler = DSApplication.statsHandler
                statsHandler?.trackAction(
                    "apertura_share",
                    statsParamsMap(
                        from,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        getWhereValue()
                    )
                )
                shareEmail(favorite, this)
            }

            R.id.btn_text_size -> {
                // The flag is set to the opposite of the current visibility before toggling, so
                // the icon already matches the state the panel is about to take.
                mViewModel.setTextSizeButtonStatus(!mSettingsView.isVisible)

                if (mSettingsView.isVisible) {
                    mSettingsView.hide()
                } else {
                    val screenSize = Utility.getScreenSize(this)
                    // Places the settings panel 140dp above the bottom of the screen, converting
                    // dp to pixels first; for example, on a 2000 px tall screen where 140dp equals
                    // 420 px, the offset passed is 1580.
                    mSettingsView.show((screenSize.y - AnimationUtils.convertDpToPixel(140F)).toInt())
                }
            }

            R.id.btn_text_to_speech -> {
                // The tracking event fires only when speech is not running, meaning the press is
                // about to start reading rather than stop it.
                val textToSpeech = getTextToSpeech(this, this)
                if (!textToSpeech.isSpeaking) {
                    val statsHandler = DSApplication.statsHandler
                    statsHandler?.trackAction(
                        "text_to_speech",
                        statsParamsMap(
                            from,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            getWhereValue()
                        )
                    )
                }

                // The button state is derived before speak() toggles playback, so it reflects the
                // state after this press.
                mViewModel.setTextToSpeechButtonStatus(!textToSpeech.isSpeaking)

                speak()
            }

            R.id.btn_bookmark -> {
                val statsHandler = DSApplication.statsHandler
                statsHandler?.trackAction(
                    "salvataggio_preferito",
                    statsParamsMap(
                        from,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        getWhereValue()
                    )
                )

                // Tracking always fires before the toggle, whether the press adds or removes the
                // bookmark.
                saveFavorite(favorite)
            }
        }
    }

    private val mTextSizeButtonStatus : Observer<Boolean> = Observer { status ->
        mBinding.appBarArticle.btnTextSize.setImageDrawable(ContextCompat.getDrawable(this,
            if (status) R.drawable.ic_issue_reader_toolbar_text_size_selected
            else R.drawable.ic_issue_reader_toolbar_text_size))
    }

    private val mTextToSpeechButtonStatus : Observer<Boolean> = Observer { status ->
        mBinding.appBarArticle.btnTextToSpeech.setImageDrawable(ContextCompat.getDrawable(this,
            if (status) R.drawable.ic_issue_reader_toolbar_text_to_speech_selected
            else R.drawable.ic_issue_reader_toolbar_text_to_speech))
    }

    private val mFavoriteButtonStatus : Observer<Boolean> = Observer { status ->
        mBinding.appBarArticle.btnBookmark.setImageDrawable(ContextCompat.getDrawable(this,
            if (status) R.drawable.ic_issue_reader_toolbar_favorite_selected
            else R.drawable.ic_issue_reader_toolbar_favorite))
    }

    override fun onInit(status: Int) {
        super.onInit(status)

        // The engine reference can still be null when initialisation reports back, so the web view
        // is told the speaking state only once it exists.
        if (textToSpeech != null) {
            mArticleWebview.setSpeaking(textToSpeech.isSpeaking)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // The system bars come back when focus is lost, for example when a dialog opens, so they
        // are hidden again each time focus returns.
        if (hasFocus) {
            hideSystemUI(window)
        }
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onPause() {
        // Leaving the screen resets the speech button and the web view's speaking flag before the
        // base class pauses.
        mViewModel.setTextToSpeechButtonStatus(false)
        mArticleWebview.setSpeaking(false)
        mArticleWebview.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Asks the base class for the speech engine again on every resume, with this activity as
        // its listener, so speech works after returning to the screen.
        getTextToSpeech(this, this)
        mArticleWebview.onResume()
        // Clears the email flag on the web view each time the screen comes back into view.
        mArticleWebview.setEmail(false)
    }

    override fun onDestroy() {
        // Releases the settings panel and the web view before the closing event is sent;
        // favorite!! relies on onCreate having resolved a Favorite.
        mSettingsView.onDestroy()
        mArticleWebview.onDestroy()
        val statsHandler = DSApplication.statsHandler
        if (statsHandler != null) {
            // Unlike the opening event, the closing map sends the newspaper and edition values and
            // the timone together, plus articleRef and wordCount.
            statsHandler.trackPage(
                "chiusura_articolo", statsParamsMap(
                    from,
                    favorite!!.newspaper_description,
                    favorite!!.edition_description,
                    this.timone,
                    favorite!!.page_number.toString(),
                    categoryTerm,
                    searchString,
                    articleTitleForTracking(favorite!!),
                    trackRef,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    articleRef,
                    wordCount
                )
            )
        }
        super.onDestroy()
    }

    /* Webview events
    ==========================================================================================================*/
    private fun getWhereValue() : String {
        // Fixed location label attached to every toolbar and text-size tracking action.
        return "epaper"
    }

    override fun startLoading() {
        mBinding.progressBar.visibility = View.VISIBLE
    }

    /**
     * Once the page has rendered, the placeholder background and spinner are hidden, the favorite
     * mark is applied, and the stored font size is loaded and pushed into the web view.
     */
    override fun completedLoading() {
        mBinding.background.visibility = View.GONE
        mBinding.progressBar.visibility = View.GONE

        if (isFavorite) {
            mArticleWebview.setFavorite()
        }

        mSettingsView.loadFontSize()
        mArticleWebview.setDefaultFontSize(mSettingsView.currentFontSize)
    }

    override fun fullscreen() { }

    override fun openSettings(offsetY: Int) {
        // The requested offset is relative to the page, so the current scroll position is
        // subtracted to place the panel correctly on screen.
        mSettingsView.show(offsetY - mArticleWebview.currentScrollY)
        mArticleWebview.setSettings(true)
    }

    /* Article events
    ==========================================================================================================*/
    override fun saveFavorite(favorite: Favorite?) {
        favorite?.let {
            mViewModel.toggleFavoriteButton(it.toFavoriteArticle())
        }
    }

    override fun shareEmail() { }

    override fun delete() {
        TODO("Not yet implemented")
    }

    override fun setSpeaking(speaking: Boolean) {
        mArticleWebview.setSpeaking(speaking)
    }

    override fun close() {
        mArticleWebview.setSettings(false)
    }

    /**
     * A positive offset is tracked as "plus", while zero or a negative offset is tracked as
     * "minus"; the web view then applies the offset.
     */
    override fun textSizeChanged(fontOffset: Int) {
        val action:String
        if (fontOffset > 0) {
            action = "plus"
        } else {
            action = "minus"
        }
        val statsHandler = DSApplication.statsHandler
        statsHandler?.trackAction(
            "cambio_dimensione_testo",
            statsParamsMap(
                from,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                getWhereValue(),
                null,
                action
            )
        )

        mArticleWebview.setFontSize(fontOffset)
    }

    /**
     * Cuts text to whole words within size characters and appends "..."; each kept word adds a
     * leading space, so "one two three" with size 8 gives " one two...", and a first word longer
     * than size gives just "...".
     */
    private fun ellipsize(text: String, size: Int) : String {
        if (text.length > size) {
            var tmp = ""
            for (token in text.split("\\s+".toRegex())) {
                if ((tmp + " " + token).length > size) {
                    break
                } else {
                    tmp += " " + token
                }
            }

            return "$tmp..."
        } else {
            return text
        }
    }

    /**
     * Opens a mailto chooser with an empty address so the user picks the recipient; the subject
     * and body come from string resources, filled with the headline and the first 200 characters
     * of the plain text, and any failure is logged instead of thrown.
     */
    private fun shareEmail(currentFavorite : Favorite, context: Context) {
        try {
            val headline: String = Jsoup.parse(currentFavorite.headline?: "").text()
            val text: String = currentFavorite.text?: ""
            val txtSharing = ellipsize(text.stripTags(), 200)
            val subject: String = String.format(context.getString(R.string.share_object), headline)
            val body: String = String.format(context.getString(R.string.share_text), headline, headline, txtSharing)
            val intent: Intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",
                "",
                null
            ))
            // The formatted subject is passed through Jsoup so that any markup from the resource
            // or the headline is reduced to plain text.
            intent.putExtra(Intent.EXTRA_SUBJECT, Jsoup.parse(subject).text())
            intent.putExtra(Intent.EXTRA_TEXT, convertToHtml(body))
            intent.putExtra(Intent.EXTRA_HTML_TEXT, convertToHtml(body))
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_title)))
        } catch (e: Exception) {
            Timber.e(e, "Error sharing the article")
        }
    }
}
