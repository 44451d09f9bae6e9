/*
 * Robolectric tests of the start-up notices: the Google banner wrapper's callbacks, the newsstand
 * banner's place and lifetime, the info banner's time window and the store-rating dialog's opening
 * count. Each test instance starts its own backend and stops it after the test. settings() merges
 * test keys over the assets' config.json and installs the result as the global settings, so it
 * must run before a screen is launched. open() goes through the splash, while main() starts
 * MainActivity directly.
 */
package it.taldalor.edicola

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.admanager.AdManagerAdView
import it.taldalor.edicola.adv.BannerAdvFactory
import it.taldalor.edicola.adv.BannerAdvInterface
import it.taldalor.edicola.adv.BannerAdvLoadListenerInterface
import it.taldalor.edicola.adv.google.GoogleBannerAdv
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.utils.CustomSettings
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.edicolacustom.BuildConfig
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Banners (ads stand-in), the info banner and the store-rating dialog of the start. */
@RunWith(RobolectricTestRunner::class)
class BannerNoticesTest {
    private val runner = AppRunner()
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh backend, which
     * stopBackend stops.
     */
    private val backend = AppRunner.startBackend()

    @After
    fun stopBackend() = backend.stop()

    /** The assets' config with [config] over it. */
    private fun settings(config: String, labels: String) {
        val base = JSONObject(runner.app.assets.open("config.json").reader().readText())
        // Only top-level keys are replaced: a key in config overwrites the asset's whole value for
        // that key, and keys it lacks keep the asset's value.
        JSONObject(config).let { c -> c.keys().forEach { base.put(it, c.get(it)) } }
        // Installed globally and initialised with the application, so screens launched afterwards
        // read these values.
        DSApplication.settings = CustomSettings(base.toString(), labels).apply { init(runner.app) }
    }

    /** An opening of the app: the splash, then the main screen it opens. */
    private fun open(): ActivityController<MainActivity> {
        PreferencesManager.setOnBoardingTutorialShown(runner.app, true)
        runner.launch()
        var next: Intent? = null
        // Idles until the splash starts an activity and keeps that intent; the assert fails the
        // test if none is started within the wait.
        assertTrue(runner.idleUntil { shadowOf(runner.app).nextStartedActivity?.also { next = it } != null })
        // Building from the captured intent gives the main screen whatever the splash passed it;
        // the controller is returned so a test can drive its lifecycle.
        return Robolectric.buildActivity(MainActivity::class.java, next).setup()
    }

    private fun main() = runner.launch(Intent(runner.app, MainActivity::class.java)) as FragmentActivity

    @Test
    fun bannerReportsLoadedFailedAndAppEventsToItsListener() {
        val got = mutableListOf<String>()
        val listener = object : BannerAdvLoadListenerInterface {
            override fun onAdLoaded(adv: BannerAdvInterface, view: View) { got += "loaded " + (view as AdManagerAdView).adUnitId }
            override fun onAdFailed(adv: BannerAdvInterface, message: String) { got += "failed '${adv.getUnitId()}'" }
            override fun onDataReceived(adv: BannerAdvInterface, data: Map<String, String>) { got += "data $data" }
        }
        // Each call loads at once with a 320x50 size and a targeting map, and every outcome goes
        // to the shared listener in arrival order.
        fun banner(id: String) = BannerAdvFactory.getAdv(BannerAdvFactory.AdvProviderType.GOOGLE, runner.app, id, 320, 50, mapOf("sezione" to "edicola"), listener).apply { load() }
        val adv = banner("/6499/example") as GoogleBannerAdv
        shadowOf(Looper.getMainLooper()).idle()
        // an app event, delivered as the ads SDK would
        adv.adView.appEventListener.onAppEvent("colore", "rosso")
        // An empty unit id ends in onAdFailed, which records the id the wrapper reports, here
        // empty.
        banner("")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("loaded /6499/example", "data {colore=rosso}", "failed ''"), got)
    }

    @Test
    fun newsstandShowsItsBannerAtTheBottomUntilTheScreenGoes() {
        val controller = open()
        val slot = controller.get().findViewById<ViewGroup>(R.id.newsstand_banner)
        // Waits until the slot has a first child and that child is shown.
        assertTrue(runner.idleUntil { slot.getChildAt(0)?.isShown == true })
        val ad = slot.getChildAt(0) as AdManagerAdView
        assertEquals("/6499/example/banner", ad.adUnitId)
        // The slot's top at or under the list's bottom means the banner sits below the list
        // without covering it.
        assertTrue(slot.top >= controller.get().findViewById<View>(R.id.newsstand_list).bottom)
        // Reads the view's declared destroyed field by reflection, to see whether destroying the
        // screen also destroys the ad.
        val destroyed = AdManagerAdView::class.java.getDeclaredField("destroyed").apply { isAccessible = true }
        assertTrue(!destroyed.getBoolean(ad))
        controller.destroy()
        assertTrue(destroyed.getBoolean(ad))
    }

    @Test
    fun infoBannerShowsOnceAndOnlyInsideItsWindow() {
        // Seconds since the epoch, the unit the window bounds are written in here.
        val now = System.currentTimeMillis() / 1000
        fun window(start: Long, end: Long) = settings("""{"banner_info_enabled": true, "banner_info_start": $start, "banner_info_end": $end}""",
            """{"banner_info_title": "Avviso", "banner_info_content": "Domani in edicola alle 8"}""")
        // One window ended an hour ago (now-7200 to now-3600), the other starts in a minute
        // (now+60 to now+3660); neither holds now, so no dialog appears.
        for (outside in listOf(now - 7200, now + 60)) {
            window(outside, outside + 3600)
            main()
            assertNull(runner.dialog())
        }
        window(now - 60, now + 3600)
        val main = main()
        assertEquals(listOf("Avviso", "Domani in edicola alle 8", "OK"), runner.texts(main))
        runner.dialog()!!.dismiss()
        // After the dismissal, a new launch inside the same window shows nothing, so the banner
        // appears once.
        main()
        assertNull(runner.dialog())
    }

    @Test
    fun asoDialogShowsAtTheConfiguredOpeningOnly() {
        // Enabled for this build's version name and due at the second opening; button1's link is
        // what the positive button must open below.
        settings("""{"aso_enabled": true, "aso_app_version": "${BuildConfig.VERSION_NAME}", "aso_first_opening": 2,
            "aso_button1_link": "https://store.example/edicola"}""",
            """{"aso_message": "Ti piace l'app?", "aso_button1_text": "Valuta", "aso_button3_text": "Più tardi"}""")
        // True only if the fragment tagged asoDialog appears within the wait bound of 2.
        fun aso(main: FragmentActivity) = runner.idleUntil(2) { main.supportFragmentManager.findFragmentByTag("asoDialog") != null }
        assertTrue(!aso(open().get()))
        val main = open().get()
        assertEquals(2, PreferencesManager.getStartupCounter(runner.app))
        assertTrue(aso(main))
        assertEquals(listOf("Ti piace l'app?", "Più tardi", "Valuta"), runner.texts(main))
        // Clears earlier starts so the next started activity read is the one the click causes.
        shadowOf(runner.app).clearNextStartedActivities()
        (runner.dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://store.example/edicola", shadowOf(runner.app).nextStartedActivity.dataString)
        // the same opening again, then the third
        assertTrue(!aso(main()))
        assertTrue(!aso(open().get()))
    }
}
