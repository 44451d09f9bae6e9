package it.taldalor.edicola.adv

import android.app.Application

import it.taldalor.edicola.utils.PreferencesManager

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Holds the custom targeting data added to the app's ad requests (e.g. the data of the e-paper
 * splash page ad). One per app, provided by Dagger.
 */
@Singleton
class AdvManager @Inject constructor(private val application: Application) {

    /** Custom targeting data, or null when there is none. */
    var customData: Map<String, String>? = null
        private set

    /**
     * Replaces the custom data; null clears it, together with its expiry time (so an expired
     * e-paper splash page ad is cleared once).
     */
    fun setCustomData(data: Map<String, String>?) {
        customData = data
        if (data == null) {
            PreferencesManager.setEpaperSplashpageAdvExpiration(application, 0L)
        }
    }
}
