/*
 * Shows the settings-driven ASO dialog on selected app startups. It is shown only when the stored
 * preferences allow it and every settings condition passes, and then a dialog fragment is built
 * from the settings' message, button texts and links.
 */
package it.taldalor.edicola.common

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

import it.taldalor.edicola.ui.fragments.AsoDialogFragment
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.edicola.utils.Settings

fun showAsoBanner(activity: FragmentActivity, settings: Settings) {
    // All conditions must hold. ASO is enabled, the ASO version equals the current app version,
    // and the startup counter equals either configured opening. For example, with first opening 3
    // and second opening 10, the dialog can appear only when the counter reads 3 or 10.
    if (PreferencesManager.isAsoBannerToShow(activity)) {
        if (settings.asoIsEnabled &&
            settings.asoAppVersion == settings.appVersion &&
            (settings.asoFirstOpening == PreferencesManager.getStartupCounter(activity) ||
            settings.asoSecondOpening == PreferencesManager.getStartupCounter(activity))
        ) {
            val content = settings.asoMessage
            val button1Text = settings.asoButton1Text
            val button2Text = settings.asoButton2Text
            val button3Text = settings.asoButton3Text
            val button1Link = settings.asoButton1Link
            val button2Link = settings.asoButton2Link

            showAsoDialog(
                activity,
                content,
                button1Text,
                button2Text,
                button3Text,
                button1Link,
                button2Link
            )
        }
    }
}

/**
 * The third button is given only text, with no link. The fragment is shown under the tag
 * "asoDialog".
 */
private fun showAsoDialog(activity: FragmentActivity, content: String, button1Text: String, button2Text: String, button3Text: String, button1Link: String, button2Link: String) {
    val ft: FragmentTransaction = activity.supportFragmentManager.beginTransaction()
    val asoDialogFragment: AsoDialogFragment = AsoDialogFragment.newInstance(
        content,
        button1Text,
        button2Text,
        button3Text,
        button1Link,
        button2Link
    )
    asoDialogFragment.show(ft, "asoDialog")
}
