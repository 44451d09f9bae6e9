/*
 * Runs the app under Robolectric to check the stats events sent for actions, pages and lifecycle
 * changes, and how consent changes reach push and tracking. It also covers answers served while
 * the backend is down, cookies shared between HTTP calls and WebViews, and image loading. Sent
 * events are caught by a Timber tree that records each debug line starting with "STATS" as its
 * (event, Bundle) arguments. newProcess() resets the process-wide lifecycle owner, the startup
 * initializer and two static flags, both at construction and after each test.
 */
package it.taldalor.edicola

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Looper
import android.webkit.CookieManager
import android.widget.ImageView
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import backend.BackendServer
import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.messages.push.PushMessageManager
import it.taldalor.edicola.models.local.statsParamsMap
import it.taldalor.edicola.models.remote.AuthResponse
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.activities.SplashpageActivity
import it.taldalor.edicola.ui.interfaces.PrivacyEventsInterface
import it.taldalor.edicola.utils.*
import it.taldalor.flipper.models.legacy.pagine.arricchimenti.GetImage
import it.taldalor.utility.NetworkUtility
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import timber.log.Timber
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Analytics, consent, lifecycle, cache, cookies, images. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AnalyticsConsentTest {
    /**
     * This block is placed before the properties so it runs first. With the lazy application, the
     * reset therefore happens before AppRunner makes getApplication create the app.
     */
    init { newProcess() }

    private val runner = AppRunner()
    private val app = runner.app as CustomDSApplication
    private var backend: BackendServer? = null
    /**
     * Requests to base reach the backend only if the settings' service URL uses port 18080, the
     * port startBackend listens on.
     */
    private val base = "http://127.0.0.1:18080"
    /**
     * These getters read the handlers on each use and cast them to the app's own classes. A
     * different handler type throws ClassCastException.
     */
    private val privacy get() = DSApplication.privacyHandler as IubendaPrivacyHandler
    private val profile get() = DSApplication.profileHandler as GigyaProfileHandler
    private val subscriptions get() = DSApplication.subscriptionHandler as CustomSubscriptionHandler

    /** What the stats handler sends to Firebase (its log line). */
    private val sent = mutableListOf<Pair<Any?, Bundle>>()
    /**
     * Trees are planted globally, so this one is uprooted in end() to stop it from recording into
     * a later test's list.
     */
    private val tree = object : Timber.Tree() {
        override fun d(message: String?, vararg args: Any?) {
            // args[0] is taken as the event name and args[1] as the parameter Bundle. A line whose
            // second argument is not a Bundle fails the cast.
            if (message?.startsWith("STATS") == true) sent += args[0] to args[1] as Bundle
        }
        // log() is abstract in Timber.Tree. It is overridden to drop everything, since only d()
        // lines matter here.
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) = Unit
    }.also { Timber.plant(it) }

    @After
    fun end() {
        Timber.uproot(tree)
        // backend is null when a test never started it, or stopped it itself.
        backend?.stop()
        // The reset is repeated after the test, so the next test class also starts clean.
        newProcess()
    }

    /** As in a new process (Robolectric keeps these). */
    private fun newProcess() {
        val owner = ProcessLifecycleOwner.get()
        // For a Class receiver this sets a static field; for any other receiver it sets a field of
        // its class. getDeclaredField sees only fields declared on that exact class, not inherited
        // ones.
        fun Any.set(field: String, value: Any?) = (this as? Class<*> ?: javaClass).getDeclaredField(field).apply { isAccessible = true }.set(this, value)
        // A fresh registry, zero counters and both "sent" flags true make the owner look as if no
        // activity had started yet.
        for ((name, value) in listOf("registry" to LifecycleRegistry(owner), "startedCounter" to 0, "resumedCounter" to 0, "pauseSent" to true, "stopSent" to true)) owner.set(name, value)
        // With the singleton cleared, the next use of AppInitializer creates a new instance, so
        // startup initializers can run again in this test.
        AppInitializer::class.java.set("sInstance", null)
        AppLifecycleObserver.isInBackground = false
        MainActivity.mustReloadTab = false
    }

    /** Backend up, the app launched to the main screen. */
    private fun start() {
        backend = AppRunner.startBackend()
        PreferencesManager.setOnBoardingTutorialShown(app, true)
        runner.launch()
        runner.follow()
    }

    /** Session from the prefs. */
    private fun signIn() {
        // commit() writes synchronously, so the session is stored before profile.init() runs.
        app.getSharedPreferences("gigya_session", 0).edit()
            .putString("user_data", """{"UID":"b7d24e10","email":"giulia.bianchi@news.example"}""").commit()
        profile.init()
        // Sign-in completes asynchronously, so the test waits until the subscription handler has
        // auth info.
        assertTrue(runner.idleUntil { subscriptions.lastAuthInfo != null })
    }

    /** Push on the Marketing Cloud stand-in. */
    private fun pushEnabled(): Boolean {
        var on = false
        // The flag is read by reflection from the private pushEnabled field. on stays false unless
        // the callback has run by the time requestSdk returns.
        MarketingCloudSdk.requestSdk { on = PushMessageManager::class.java.getDeclaredField("pushEnabled").apply { isAccessible = true }.getBoolean(it.pushMessageManager) }
        return on
    }

    @Test
    fun actionEventCarriesTheUserInfoOfASubscriber() {
        start()
        privacy.updateConsent("1")
        signIn()
        // then subscribed (a purchase)
        subscriptions.update(AuthResponse(mapOf("hash_id" to "h1", "user_type" to "abbonato"), product_id = "quotidiano", is_subscriber = true))
        // The list is cleared so that single() sees only this action, and fails on zero events or
        // on several.
        sent.clear()
        DSApplication.statsHandler!!.trackAction("salvataggio_preferito", statsParamsMap(page = "3"))
        val (event, params) = sent.single()
        assertEquals("preferito", event) // named by the assets
        // Each expected value lines up with the key at the same position in the second list, e.g.
        // "abbonato" with "tipo_utente".
        assertEquals(listOf("utente_loggato", "gigya", "stato-on", "quotidiano", "abbonato", "1", "3"),
            listOf("general_event_id", "logged_service", "subscription_status", "product_id", "tipo_utente", "logged", "page").map { params.getString(it) })
        // At most 25 parameters, the limit Firebase Analytics sets for one event.
        assertTrue(params.size() <= 25)
    }

    @Test
    fun pageEventOfAUserNotSignedInCarriesTheConfiguredNotLoggedId() {
        start()
        privacy.updateConsent("1")
        sent.clear()
        DSApplication.statsHandler!!.trackPage("gestione_memoria", emptyMap())
        assertEquals("utente_non_loggato", sent.single().second.getString("general_event_id"))
    }

    @Test
    fun consentReachesEachListener() {
        start()
        signIn()
        val heard = mutableListOf<Boolean>()
        privacy.addPrivacyEventsListener(object : PrivacyEventsInterface { override fun onConsentChanged(status: Boolean) { heard += status } })
        fun track() = DSApplication.statsHandler!!.trackAction("x", emptyMap())
        track()
        // Before any consent, push is off and the action is not sent.
        assertEquals(false to 0, pushEnabled() to sent.size)
        privacy.updateConsent("1")
        // The second "1" repeats the same value. heard at the end holds a single true, so a repeat
        // is not reported again.
        privacy.updateConsent("1")
        track()
        assertEquals(true to 1, pushEnabled() to sent.size)
        assertEquals("1", app.getSharedPreferences("iubenda_consent", 0).getString("consent_value", "")) // kept
        // Logging out turns push off even though consent is still "1", and signing back in turns
        // it on again.
        profile.logout(app)
        assertFalse(pushEnabled())
        signIn()
        assertTrue(pushEnabled())
        privacy.updateConsent("0")
        track()
        // After consent "0", push is off and the count stays at 1, so the new action is not sent.
        assertEquals(false to 1, pushEnabled() to sent.size)
        assertEquals(listOf(true, false), heard)
    }

    @Test
    fun startBackgroundAndResumeEventsInOrder() {
        // Consent is given first, so the lifecycle events below are sent.
        privacy.updateConsent("1")
        // the manifest's provider that starts ProcessLifecycleOwner: Android creates it, Robolectric not
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val splash = Robolectric.buildActivity(SplashpageActivity::class.java).setup()
        splash.pause().stop()
        // ProcessLifecycleOwner reports the app stopped only after a short delay following the
        // last pause, so the looper is advanced a full second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        splash.start().resume()
        // Exactly these three events are expected, in this order, and nothing else may be sent.
        assertEquals(listOf("avvio_applicazione", "background_applicazione", "resume_applicazione"), sent.map { it.first })
    }

    @Test
    fun cachedAnswersAreServedWhenTheBackendIsDown() {
        start()
        val repo = app.appComponent.provideHydraRepository()
        // The newsstand is loaded while the backend is still up, so the answers below can come
        // from what was kept.
        assertTrue(runner.idleUntil { repo.newsstand.value != null })
        val services = DSApplication.settings.servicesConfigMap
        backend!!.stop()
        // Setting backend to null keeps end() from stopping the server a second time.
        backend = null
        // After resetCache, both calls below are still expected to return the earlier answers,
        // though the backend no longer answers.
        repo.resetCache()
        runBlocking {
            assertEquals(services, repo.getServicesConfig())
            repo.updateIssues()
        }
        // The newsstand is expected to keep its two groups, with 2 and 1 items.
        assertEquals(listOf(2, 1), repo.newsstand.value!!.map { it.size })
    }

    @Test
    fun cookiesAreSharedByHttpCallsAndWebViews() {
        backend = AppRunner.startBackend()
        // The backend's /cookies answer sets a cookie from the query. The next call expects it
        // echoed back, so the HTTP client keeps cookies between calls.
        NetworkUtility.get("$base/cookies?sessione=abc")
        assertEquals("sessione=abc", NetworkUtility.get("$base/cookies"))
        val web = CookieManager.getInstance()
        // The WebView cookie store sees the same cookie for another path on the same host.
        assertEquals("sessione=abc", web.getCookie("$base/static/paywall.html"))
        web.setCookie(base, "vista=web")
        // A cookie set through the WebView store is sent by the HTTP client too, after the one it
        // already had.
        assertEquals("sessione=abc; vista=web", NetworkUtility.get("$base/cookies"))
    }

    @Test
    fun getImageLoadsAServedImage() {
        backend = AppRunner.startBackend()
        val view = ImageView(app)
        GetImage(view).execute("$base/static/covers/quotidiano-citta.png")
        assertTrue(runner.idleUntil { view.drawable != null })
        // The width is compared with the same file read from disk, so the loaded bitmap must not
        // be scaled.
        assertEquals(ImageIO.read(File("stubs/backend/data/static/covers/quotidiano-citta.png")).width, (view.drawable as BitmapDrawable).bitmap.width)
    }
}
