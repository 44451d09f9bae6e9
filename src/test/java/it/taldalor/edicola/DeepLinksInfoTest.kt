/*
 * Robolectric tests of the main screen's info page, the deep links it handles and what it does on
 * resume. Deep links arrive either through the splash, as a launch intent or a push payload in
 * mainFromSplash, or while the screen runs, broadcast by send(), which idles the main looper so
 * the receiver's work is done before the asserts. MainActivity's static reload and hidden-login
 * flags are reset before each test, and the backend, started only by mainFromSplash, is stopped
 * after it.
 */
package it.taldalor.edicola

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import backend.BackendServer
import it.taldalor.dshinapppurchase.PurchaseActivity
import it.taldalor.edicola.models.view.CompactViewIssue
import it.taldalor.edicola.ui.activities.IssueReaderActivity
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.activities.SecondaryPageActivity
import it.taldalor.edicola.ui.activities.SplashpageActivity
import it.taldalor.edicola.ui.adapters.ContentFragmentAdapter
import it.taldalor.edicola.ui.fragments.DownloadedIssuesFragment
import it.taldalor.edicola.ui.fragments.HiddenWebViewFragment
import it.taldalor.edicola.ui.fragments.InfoFragment
import it.taldalor.edicola.ui.fragments.MemoryManagerFragment
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.utils.CustomSettings
import it.taldalor.edicola.utils.GigyaProfileHandler
import it.taldalor.edicola.utils.PreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The info page, the deep links and the resume actions of the main screen. */
@RunWith(RobolectricTestRunner::class)
class DeepLinksInfoTest {
    private val runner = AppRunner()
    /**
     * Null unless mainFromSplash ran, so stopBackend stops a server only then.
     */
    private var backend: BackendServer? = null

    @Before
    fun resetFlags() {
        // These flags are static and outlive a test, so each test starts with both off.
        MainActivity.mustReloadTab = false
        MainActivity.callHiddenLoginOnResume = false
    }

    @After
    fun stopBackend() {
        backend?.stop()
    }

    private fun main() = runner.launch(Intent(runner.app, MainActivity::class.java)) as FragmentActivity

    /** The main screen opened by the splash, started with [intent], once the backend's services are loaded. */
    private fun mainFromSplash(intent: Intent): Activity {
        PreferencesManager.setOnBoardingTutorialShown(runner.app, true)
        backend = AppRunner.startBackend()
        // setClass keeps the intent's action, data and extras, so the splash receives the link or
        // push payload the test put in it.
        runner.launch(intent.setClass(runner.app, SplashpageActivity::class.java))
        // follow() gives the activity the splash started; the test fails unless it is the main
        // screen.
        return runner.follow()!!.also { assertTrue(it is MainActivity) }
    }

    private fun send(link: String) {
        DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(runner.app, link)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun over(main: FragmentActivity) = main.supportFragmentManager.findFragmentById(R.id.main_overlay)

    @Test
    @Config(qualifiers = "h800dp") // all the rows in view
    fun infoPageListsTheRelatedAppsIdsAndTheUserSignedInWhenItIsShown() {
        // A device id file on external storage; the info page shows its text, without the trailing
        // newline, under the app's own id.
        File(Environment.getExternalStorageDirectory(), "quotidiano_device_id.txt").apply { parentFile!!.mkdirs() }.writeText("q-42\n")
        val main = main()
        /** The info page, shown again after the newsstand, once it has [count] rows: label to text. */
        fun rows(count: Int): Map<String, String> {
            // Going to the newsstand and back makes the info page build its rows again with the
            // current sign-in state.
            main.findViewById<View>(R.id.bottom_button_newsstand).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            main.findViewById<View>(R.id.bottom_button_info).performClick()
            var list: RecyclerView? = null
            // Waits for the exact row count, since the user row is present only while someone is
            // signed in: 4 rows signed out, 5 signed in.
            assertTrue(runner.idleUntil { list = main.findViewById(R.id.info_list); list?.isShown == true && list!!.childCount == count })
            // Maps label to value; a repeated label would keep only its last row.
            return (0 until count).map { list!!.getChildAt(it) }.associate {
                it.findViewById<TextView>(R.id.info_label).text.toString() to it.findViewById<TextView>(R.id.info_text).text.toString()
            }
        }
        assertFalse("Utente" in rows(4))

        // commit() writes synchronously, so the profile handler's init() below finds the saved
        // session and signs the user in.
        runner.app.getSharedPreferences("gigya_session", 0).edit().putString("user_data",
            """{"UID": "u1", "userId": "U-7", "email": "anna@news.example", "displayName": "Anna"}""").commit()
        (DSApplication.profileHandler as GigyaProfileHandler).init()
        val settings = DSApplication.settings
        // The user row joins display name, user id and email with newlines; the device row joins
        // the app's id and the file's id.
        assertEquals(mapOf(
            "Sistema operativo" to "Android ${settings.osVersion}",
            "Versione app" to settings.appVersion,
            "Modello dispositivo" to "${settings.deviceModel} ${settings.deviceManufacturer}",
            "ID dispositivo" to "${settings.deviceId}\nq-42",
            "Utente" to "Anna\nU-7\nanna@news.example"), rows(5))
        assertTrue(settings.deviceId.isNotEmpty())

        DSApplication.profileHandler!!.logout(main)
        assertFalse("Utente" in rows(4))
    }

    @Test
    fun pushLinkOpensThePaywallPageWithTheLinkQuery() {
        // The paywall link carries a query string; the push payload holds the link under the key
        // "u".
        val link = AppDeepLinks.createDeepLinkOpenPaywall("newspaper=quotidiano&issue=20261203&source=edicola")
        mainFromSplash(Intent().putExtra("push_notification_json", """{"u": "$link"}"""))
        val page = runner.follow() as SecondaryPageActivity
        // The secondary page's first content child is its WebView, whose last loaded URL must be
        // the paywall page with the same query appended.
        val webView = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals("http://127.0.0.1:18080/static/paywall.html?newspaper=quotidiano&issue=20261203&source=edicola",
            shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun storeLinksStartThePurchaseScreenForResult() {
        val main = mainFromSplash(Intent(Intent.ACTION_VIEW, Uri.parse("dsh://buy?subscriptionid=mensile")))
        // Reads and consumes the main screen's next start-for-result, checks it targets the
        // purchase screen with its request code and transaction URL, and returns its intent for
        // the link-specific extra.
        fun purchase(): Intent = shadowOf(main).nextStartedActivityForResult.let {
            assertEquals(PurchaseActivity.REQUEST_CODE, it.requestCode)
            assertEquals(PurchaseActivity::class.java.name, it.intent.component!!.className)
            assertEquals("http://127.0.0.1:18080/sso/transaction", it.intent.getStringExtra(PurchaseActivity.SSO_TRANSACTION_URL))
            it.intent
        }
        assertEquals("mensile", purchase().getStringExtra(PurchaseActivity.SUBSCRIPTION_ID_KEY))
        // A restore link sent while running starts the purchase screen again, this time asking it
        // to check all purchases.
        send("dsh://restore")
        assertTrue(purchase().getBooleanExtra(PurchaseActivity.CHECK_ALL_PURCHASES_KEY, false))
    }

    @Test
    fun openLinkOpensACustomTabAndADeepLinkInsideIsActedOn() {
        main()
        // Clears the starts of the launch so the next read is the one caused by the link.
        shadowOf(runner.app).clearNextStartedActivities()
        send(AppDeepLinks.createDeepLinkOpenLink("https://www.news.example/politica/?ref=app"))
        val tab = shadowOf(runner.app).nextStartedActivity
        // The wrapped web address is opened as an ACTION_VIEW intent with the same data.
        assertEquals(Intent.ACTION_VIEW to "https://www.news.example/politica/?ref=app", tab.action to tab.dataString)

        // env/Stage, here inside an open link
        assertFalse(DSApplication.settings.preview)
        // When the wrapped address is itself an app deep link, it is handled in place: switching
        // to the Stage environment turns preview on and shows a toast.
        send(AppDeepLinks.createDeepLinkOpenLink("dsh://env/Stage"))
        assertTrue(DSApplication.settings.preview)
        assertEquals("Sei in ambiente di Test!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun memoryManagerShowsOverThePagerAndOpensTheDownloadedIssuesWhoseTapOpensTheIssue() {
        val issue = CompactViewIssue("quotidiano", "citta", "20261203")
        // A two-byte timone.json and a 5000-byte page make 5002 bytes in the issue's folder, the
        // size the memory manager must report.
        IssueReaderActivity.issueFolder(runner.app, issue).apply { mkdirs() }.let {
            File(it, "timone.json").writeText("{}")
            File(it, "1.pdf").writeBytes(ByteArray(5000))
        }
        val main = main()
        send(AppDeepLinks.createDeepLinkInvoke(AppDeepLinks.DEEP_LINK_TYPE_SHOW_MEMORY_MANAGER))
        // The memory manager fills the overlay, and the pager is hidden under it.
        assertTrue(over(main) is MemoryManagerFragment)
        assertFalse(main.findViewById<View>(R.id.main_pager).isShown)
        val size = main.findViewById<TextView>(R.id.memory_manager_size)
        // The size text is filled in later, so this waits for it to read 5002 bytes in the
        // screen's format.
        assertTrue(runner.idleUntil { size.text.toString() == main.getString(R.string.memory_occupied, Formatter.formatFileSize(main, 5002)) })
        assertTrue(main.findViewById<View>(R.id.delete_all_button).isEnabled)

        shadowOf(runner.app).clearNextStartedActivities()
        main.findViewById<View>(R.id.open_downloaded_issues_button).performClick()
        val intent = shadowOf(runner.app).nextStartedActivity
        // Only the CLEAR_TOP bit is checked; launching the same intent then shows the downloaded
        // issues in the overlay.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val again = runner.launch(intent) as FragmentActivity
        assertTrue(over(again) is DownloadedIssuesFragment)
        var list: RecyclerView? = null
        assertTrue(runner.idleUntil { list = again.findViewById(R.id.downloaded_issues_list); list?.isShown == true && list!!.childCount == 1 })
        list!!.getChildAt(0).findViewById<View>(R.id.item_cover).performClick()
        assertEquals(IssueReaderActivity::class.java.name, shadowOf(runner.app).nextStartedActivity.component!!.className)

        // back closes the screen over the pager
        again.onBackPressedDispatcher.onBackPressed()
        assertTrue(runner.idleUntil { again.findViewById<View>(R.id.main_pager).isShown })
    }

    @Test
    fun reloadLinkAndResumeReloadTheTabResumeRunsTheHiddenLogin() {
        // A controller, unlike runner.launch, lets the test pause and resume the screen.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val adapter = main.findViewById<ViewPager2>(R.id.main_pager).adapter as ContentFragmentAdapter
        main.findViewById<View>(R.id.bottom_button_info).performClick()
        // A reload must put a new, resumed InfoFragment at position 2 and remove the old one; the
        // identity check (!==) tells the two apart.
        fun reloaded(action: () -> Unit) {
            val before = adapter.getItemAt(2)!!
            action()
            assertTrue(runner.idleUntil { adapter.getItemAt(2).let { it !== before && it is InfoFragment && it.isResumed } })
            assertFalse(before.isAdded)
        }
        reloaded { send("dsh://reload/home") }
        // With mustReloadTab set, a pause and resume reloads the tab, and the flag is off
        // afterwards.
        reloaded { MainActivity.mustReloadTab = true; controller.pause().resume() }
        assertFalse(MainActivity.mustReloadTab)

        val url = "http://127.0.0.1:18080/sso/set_cookies"
        // Replaces the whole services map with just the cookie-setting URL that the hidden login
        // must load.
        DSApplication.settings.servicesConfigMap = mapOf(CustomSettings.CONFIG_VAR_SSO_SET_ALL_COOKIES to url)
        MainActivity.callHiddenLoginOnResume = true
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // The hidden login runs as a HiddenWebViewFragment tagged hidden_fragment that is given
        // the URL as an argument; the flag is cleared once it is used.
        val hidden = main.supportFragmentManager.findFragmentByTag("hidden_fragment") as HiddenWebViewFragment
        assertEquals(url, hidden.requireArguments().getString(HiddenWebViewFragment.ARGUMENT_KEY_URL))
        assertFalse(MainActivity.callHiddenLoginOnResume)
    }
}
