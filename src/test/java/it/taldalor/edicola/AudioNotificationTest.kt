/*
 * Checks that player status events from a page's JavaScript interface start and stop
 * PlayerNotificationsService. The notification it shows must carry the track title and open the
 * activity the playback started from. page() opens SecondaryPageActivity on the static paywall
 * page, triggers onPageFinished by hand and takes the "AndroidPlayerListener" interface. The
 * service is not run by itself, so runService builds it on the intent the app started and runs
 * create and one start command. startedActions() drains the queue of started services, so each
 * call sees only requests made since the last drain.
 */
package it.taldalor.edicola

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.webkit.WebView
import backend.BackendServer
import it.taldalor.edicola.services.PlayerNotificationsService
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.activities.SecondaryPageActivity
import it.taldalor.edicola.utils.AudioNotificationManager
import it.taldalor.edicola.viewmodels.WebViewViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A page's player events drive the audio notification. */
@RunWith(RobolectricTestRunner::class)
class AudioNotificationTest {
    private val runner = AppRunner()
    private lateinit var backend: BackendServer
    /**
     * %s is filled with the cover URL through String.format. One test uses a cover the backend
     * serves, the other one it lacks.
     */
    private val track = """{"playerId": "p", "audioId": "a1", "title": "Il podcast del giorno", "image": "%s"}"""

    @Before
    fun startBackend() {
        // the service the activity binds to answers with its name and a binder, as Android does
        shadowOf(runner.app).setComponentNameAndServiceForBindService(
            ComponentName(runner.app, PlayerNotificationsService::class.java), Binder())
        backend = AppRunner.startBackend()
    }

    @After
    fun stopBackend() = backend.stop()

    private fun page(): Pair<SecondaryPageActivity, WebViewViewModel> {
        // The page URL is the paywall file under the settings' static files URL, which the backend
        // serves.
        val page = runner.launch(SecondaryPageActivity.makeIntent(runner.app, DSApplication.settings.urlStaticFiles + "paywall.html")) as SecondaryPageActivity
        // The first child of the content view is expected to be the WebView, and the cast fails
        // otherwise.
        val webView = page.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // onPageFinished is called directly with an empty URL, and must leave the player observer
        // script as the last JavaScript evaluated.
        shadowOf(webView).webViewClient.onPageFinished(webView, "")
        assertEquals(DSApplication.playerJsObserver, shadowOf(webView).lastEvaluatedJavascript)
        // The JavaScript interface registered under this name is expected to be the
        // WebViewViewModel.
        return page to shadowOf(webView).getJavascriptInterface("AndroidPlayerListener") as WebViewViewModel
    }

    /** The actions the app asked the service for since the last look (binding asks for none). */
    private fun startedActions() = generateSequence { shadowOf(runner.app).nextStartedService }.mapNotNull { it.action }.toList()

    /** Runs the service on the intent the app started it with; gives the notification it shows. */
    private fun runService(intent: Intent) =
        Robolectric.buildService(PlayerNotificationsService::class.java, intent).create().startCommand(0, 1).get()

    @Test
    fun aPlayEventShowsTheTrackAndAStopEventRemovesIt() {
        val (_, player) = page()
        player.onPlayerStatusChanged("play", track.format(DSApplication.settings.urlStaticFiles + "covers/quotidiano-citta.png"))
        // The condition is always false, so this runs the looper for the full second and lets the
        // event's work finish.
        runner.idleUntil(1) { false }
        // nextStartedService removes the entry it returns, so the later startedActions() calls do
        // not see it again.
        val start = shadowOf(runner.app).nextStartedService
        assertEquals(PlayerNotificationsService.START_ACTION, start.action)
        val service = runService(start)
        assertTrue(runner.idleUntil { shadowOf(service).lastForegroundNotification != null })
        val notification = shadowOf(service).lastForegroundNotification
        // "android.title" is the key of Notification.EXTRA_TITLE.
        assertEquals("Il podcast del giorno", notification.extras.getString("android.title"))
        // Tapping the notification must reopen SecondaryPageActivity, the activity the track
        // played in.
        assertEquals(SecondaryPageActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        player.onPlayerStatusChanged("pause", null)
        runner.idleUntil(1) { false }
        // A pause must not ask the service for any action.
        assertTrue(startedActions().isEmpty())

        player.onPlayerStatusChanged("stop", null)
        runner.idleUntil(1) { false }
        // A stop must ask for STOP_ACTION and for nothing else.
        assertEquals(listOf(PlayerNotificationsService.STOP_ACTION), startedActions())
        val stop = Intent(runner.app, PlayerNotificationsService::class.java).setAction(PlayerNotificationsService.STOP_ACTION)
        // The stop intent is delivered by hand with start id 2, because nothing runs the service
        // on its own, and the service must then stop itself.
        service.onStartCommand(stop, 0, 2)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    /** Here the track has a cover the backend doesn't have: the notification shows without it. */
    @Test
    fun playingFromTheMainScreenOpensTheMainScreenAgain() {
        // MainActivity is launched directly, without the launcher flow or a preceding follow().
        val main = runner.launch(Intent(runner.app, MainActivity::class.java)) as Activity
        // handlePlayBackStatus is called directly, with the status built by Gson from the same
        // JSON but with a cover the backend does not have.
        AudioNotificationManager(main).handlePlayBackStatus(WebViewViewModel.PlaybackStatus("play",
            com.google.gson.Gson().fromJson(track.format(DSApplication.settings.urlStaticFiles + "covers/nessuna.png"), it.taldalor.edicola.models.local.AudioInfo::class.java)))
        // The first service the app started after the play status is the one run here.
        val service = runService(shadowOf(runner.app).nextStartedService)
        assertTrue(runner.idleUntil { shadowOf(service).lastForegroundNotification != null })
        // The content intent now targets MainActivity, the activity the playback started from.
        assertEquals(MainActivity::class.java.name,
            shadowOf(shadowOf(service).lastForegroundNotification.contentIntent).savedIntent.component!!.className)
    }
}
