/*
 * Shows a one-time info alert whose title and text come from the app settings. It is shown only
 * while the current time is inside the configured window.
 */
package it.taldalor.edicola.common

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.utils.PreferencesManager

fun showBannerInfo(context: Context) {
    val settings = DSApplication.settings
    // A start or end value of 0 disables the banner, as does an earlier display or the enabled
    // flag being off.
    if (!PreferencesManager.isBannerInfoShown(context) &&
        settings.isBannerInfoEnabled &&
        settings.bannerInfoStart() != 0L &&
        settings.bannerInfoEnd() != 0L) {
        val currentTime = System.currentTimeMillis()
        // Start and end are stored in seconds
        if (currentTime >= settings.bannerInfoStart() * 1000 && System.currentTimeMillis() <= settings.bannerInfoEnd() * 1000) {
            // Marked as shown before the alert opens, so it is displayed at most once, even if it
            // is dismissed right away.
            PreferencesManager.setBannerInfoShown(context, true)
            val title: String = settings.bannerInfoTitle()
            val content: String = settings.bannerInfoContent()
            showBannerInfoAlert(context, title, content)
        }
    }
}

/**
 * The only button closes the dialog, and a tap outside it also closes it.
 */
private fun showBannerInfoAlert(context: Context, title: String?, content: String?) {
    val bannerAlertBuilder = AlertDialog.Builder(context)
    bannerAlertBuilder.setTitle(title)
    bannerAlertBuilder.setMessage(content)
    bannerAlertBuilder.setCancelable(true)
    bannerAlertBuilder.setPositiveButton(R.string.ok) { dialog, which -> if (which == DialogInterface.BUTTON_POSITIVE) dialog.dismiss() }
    val alert = bannerAlertBuilder.create()
    alert.show()
}
