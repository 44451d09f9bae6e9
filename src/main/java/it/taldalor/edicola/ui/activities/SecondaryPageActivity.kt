package it.taldalor.edicola.ui.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.utils.AudioNotificationManager
import it.taldalor.edicola.viewmodels.WebViewViewModel

/**
 * A secondary web page (the page that plays audio is opened again from the audio notification).
 * Shows the page of [ARGUMENT_KEY_URL] in a web view; its links stay in the page. The page gets the
 * app's player script, whose events drive the audio notification.
 */
class SecondaryPageActivity : AppCompatActivity() {

    companion object {
        const val ARGUMENT_KEY_URL = "url"

        fun makeIntent(context: Context, url: String): Intent =
            Intent(context, SecondaryPageActivity::class.java).putExtra(ARGUMENT_KEY_URL, url)
    }

    private val mViewModel: WebViewViewModel by viewModels()

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(mViewModel, "AndroidPlayerListener")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                view.evaluateJavascript(DSApplication.playerJsObserver, null)
            }
        }
        val audioNotificationManager = AudioNotificationManager(this)
        mViewModel.playbackStatus.observe(this) { audioNotificationManager.handlePlayBackStatus(it) }
        setContentView(webView)
        intent.getStringExtra(ARGUMENT_KEY_URL)?.let { webView.loadUrl(it) }
    }
}
