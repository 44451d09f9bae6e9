package it.taldalor.edicola.ui.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Carries an in-app deep link to the screen that acts on it (the main screen registers one at run
 * time with [onDeepLink]). The broadcast goes to this app's package only.
 */
class DeepLinkBroadcastReceiver(private val onDeepLink: (deepLink: String) -> Unit) : BroadcastReceiver() {

    companion object {
        const val ACTION_DEEP_LINK = "it.taldalor.edicola.action.DEEP_LINK"
        const val EXTRA_DEEP_LINK = "deep_link"

        fun sendDeepLinkBroadcast(context: Context, deepLink: String) {
            val intent = Intent(ACTION_DEEP_LINK)
            intent.setPackage(context.packageName)
            intent.putExtra(EXTRA_DEEP_LINK, deepLink)
            context.sendBroadcast(intent)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_DEEP_LINK) return
        val deepLink = intent.getStringExtra(EXTRA_DEEP_LINK) ?: return
        onDeepLink(deepLink)
    }
}
