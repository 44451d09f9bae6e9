package it.taldalor.edicola.ui.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

/**
 * A secondary web page (the page that plays audio is opened again from the audio notification).
 * Shows the page of [ARGUMENT_KEY_URL] in a web view; its links stay in the page. The audio-player
 * parts (player script, notification) are job 17.
 */
class SecondaryPageActivity : AppCompatActivity() {

    companion object {
        const val ARGUMENT_KEY_URL = "url"

        fun makeIntent(context: Context, url: String): Intent =
            Intent(context, SecondaryPageActivity::class.java).putExtra(ARGUMENT_KEY_URL, url)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        intent.getStringExtra(ARGUMENT_KEY_URL)?.let { webView.loadUrl(it) }
    }
}
