/*
 * Opens a URL in a Custom Tab with default settings.
 */
package it.taldalor.edicola.common

import android.net.Uri

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent

import timber.log.Timber

fun AppCompatActivity.openChromeCustomTab(url: String) {
    val intentBuilder = CustomTabsIntent.Builder()
    val customTabsIntent = intentBuilder.build()
    try {
        customTabsIntent.launchUrl(this, Uri.parse(url))
    } catch (e: Exception) {
        Timber.e("Error launching external browser - %s", e.message)
    }
}
