/*
 * Turns process start and stop events into stats actions and calls DSApplication's own foreground
 * and background hooks. ON_STOP sets isInBackground; the next ON_START sees it and records a
 * resume, asks MainActivity to reload its tab and maybe run a hidden login, then clears it. A
 * start with the flag unset is recorded as a launch.
 */
package it.taldalor.edicola.utils

import android.app.Application

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.models.local.statsParamsMap
import it.taldalor.edicola.ui.activities.MainActivity

class AppLifecycleObserver(val application: Application): LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground(){
        // Expired splash advert data is cleared before anything else runs.
        if(PreferencesManager.isEpaperSplashpageAdvExpired(application))
            (application as DSApplication).appComponent.provideAdvManager().setCustomData(null)

        if(isInBackground) {
            MainActivity.mustReloadTab = true
            DSApplication.statsHandler?.trackAction("resume_applicazione",
                statsParamsMap(origin = if(startedFromPush) "app_push" else ""))

            if(DSApplication.hiddenFragmentFactory?.mustCallLoginOnResume() == true) {
                MainActivity.callHiddenLoginOnResume = true
            }

            isInBackground = false
        } else {
            DSApplication.statsHandler?.trackAction("avvio_applicazione",
                statsParamsMap(origin = if(startedFromPush) "app_push" else ""))
        }

        // Cleared on each start, so only the first start after being set reports app_push.
        startedFromPush = false

        (application as DSApplication).onEnterForeground()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground(){
        isInBackground = true

        // While a reader timone is set, the background event carries it.
        if (DSApplication.timoneFromIssueReaderActivity != null) {
            DSApplication.statsHandler?.trackAction(
                "background_applicazione_sfoglio",
                statsParamsMap(
                    timone = DSApplication.timoneFromIssueReaderActivity
                )
            )
        } else {
            DSApplication.statsHandler?.trackAction("background_applicazione", statsParamsMap())
        }

        (application as DSApplication).onEnterBackground()
    }

    companion object {
        /**
         * Must be set before ON_START to affect the origin reported.
         */
        var startedFromPush: Boolean = false
        var isInBackground: Boolean = false
    }
}
