/*
 * Robolectric tests of sign-in, sign-out and what follows them: profile events, the profile
 * dialog's buttons, the hidden web view that sets or unsets cookies, and the user info built for
 * stats. start() must run first: it starts a backend on a temporary copy of the stub data with the
 * test's subscriptions, opens the app up to the main screen and records every profile event as a
 * short string in events. The handlers are read from DSApplication at each use.
 */
package it.taldalor.edicola

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import backend.BackendServer
import it.taldalor.edicola.models.remote.AuthResponse
import it.taldalor.edicola.ui.interfaces.ProfileEventsListenerInterface
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver
import it.taldalor.edicola.utils.CustomSettings
import it.taldalor.edicola.utils.CustomSubscriptionHandler
import it.taldalor.edicola.utils.GigyaProfileHandler
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.edicola.utils.StatsHandler.UserInfo
import it.taldalor.edicola.utils.getAnalyticsUserInfo
import it.taldalor.edicola.utils.getWebtrekkUserInfo
import it.taldalor.edicola.viewmodels.HiddenFragmentViewModel
import it.taldalor.edicola.viewmodels.HiddenFragmentViewModel.HiddenActionStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.time.Duration

/** Sign in and out through the sign-in stand-in, profile dialog, hidden cookie action, user info. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val runner = AppRunner()
    private var backend: BackendServer? = null
    private lateinit var screen: FragmentActivity
    private val events = mutableListOf<String>()
    /**
     * Getters rather than stored values, so the handlers current at each use are the ones read.
     */
    private val profile get() = DSApplication.profileHandler as GigyaProfileHandler
    private val subscriptions get() = DSApplication.subscriptionHandler as CustomSubscriptionHandler
    private val sso = "http://127.0.0.1:18080/static/sso"

    /** Backend with these subscriptions, the app started from its launcher up to the main screen. */
    private fun start(subscriptionsJson: String = "{}") {
        // A fresh copy for each test, so writing subscriptions.json leaves the shared stub data as
        // it was.
        val data = Files.createTempDirectory("backend").toFile()
        File("stubs/backend/data").copyRecursively(data)
        File(data, "subscriptions.json").writeText(subscriptionsJson)
        backend = AppRunner.startBackend(data)
        PreferencesManager.setOnBoardingTutorialShown(runner.app, true)
        runner.launch()
        screen = runner.follow() as FragmentActivity
        profile.addProfileEventsListener(object : ProfileEventsListenerInterface {
            // Each callback appends a string; for example, onLoginError("x") adds "error x", and
            // user data records only its email.
            override fun onUserLoginStatusChanged(logged: Boolean) { events += "status $logged" }
            override fun onLoginError(error: String) { events += "error $error" }
            override fun onAutoLoginEnded(logged: Boolean) { events += "auto $logged" }
            override fun onAutoLoginError(error: String) { events += "auto error" }
            override fun onUserDataReceived(userData: HashMap<String, String>) { events += "data ${userData["email"]}" }
        })
    }

    @After
    fun stopBackend() {
        backend?.stop()
    }

    /** Through the login dialog; waits for its outcome. */
    private fun signIn(email: String = "mario.rossi@news.example", password: String = "lettore2026") {
        // Cleared first, so the wait below ends on an event of this sign-in.
        events.clear()
        profile.showLogin(screen)
        val dialog = runner.dialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.login_edittext_username)!!.setText(email)
        dialog.findViewById<EditText>(R.id.login_edittext_password)!!.setText(password)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(runner.idleUntil { events.isNotEmpty() })
    }

    private fun hiddenWebView(): WebView {
        var view: View? = null
        // Waits until the fragment tagged hidden_fragment has a view; that view is the WebView.
        assertTrue(runner.idleUntil { screen.supportFragmentManager.findFragmentByTag("hidden_fragment")?.view.also { view = it } != null })
        return view as WebView
    }

    private fun profileDialog(): List<String> {
        profile.showProfileDialog(screen)
        shadowOf(Looper.getMainLooper()).idle()
        return runner.texts(screen)
    }

    private fun tapProfileButton(label: String) {
        val found = ArrayList<View>()
        runner.dialog()!!.window!!.decorView.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT)
        (found.single().parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun goodPasswordSignsInAndIsRestoredThenLogoutSignsOut() {
        start()
        signIn()
        assertEquals(listOf("status true", "data mario.rossi@news.example"), events)
        // A signed-in user with no subscriptions: zero cached subscriptions and user type
        // registrato.
        assertEquals(0, subscriptions.cachedUserSubscriptions)
        assertEquals("registrato", subscriptions.lastAuthInfo!!.profile!!["user_type"])
        // Sign-in makes the hidden web view load set_cookies.html with the user's uid.
        assertEquals("$sso/set_cookies.html?uid=a1f3c9e2", shadowOf(hiddenWebView()).lastLoadedUrl)

        events.clear()
        // Running init() again restores the saved session, reported as an auto login followed by
        // the user data.
        profile.init()
        assertTrue(runner.idleUntil { events == listOf("auto true", "data mario.rossi@news.example") })

        events.clear()
        profile.logout(screen)
        // Logout removes the stored session, forgets the last auth info and loads
        // unset_cookies.html for the same uid.
        assertEquals(listOf("status false"), events)
        assertFalse(profile.isLogged())
        assertFalse(runner.app.getSharedPreferences("gigya_session", 0).contains("user_data"))
        assertEquals(null, subscriptions.lastAuthInfo)
        assertEquals("$sso/unset_cookies.html?uid=a1f3c9e2", shadowOf(hiddenWebView()).lastLoadedUrl)
    }

    @Test
    fun withoutTheConsentPlatformsIdsTheAppStartsAndSignsIn() {
        // as the application builds its handlers and inits with those ids empty: no privacy, so no stats handler
        val app = runner.app as CustomDSApplication
        // The map is replaced with the site id key alone, set empty; the privacy and stats
        // handlers are then rebuilt from it before the app inits.
        DSApplication.settings.servicesConfigMap = mapOf(CustomSettings.CONFIG_VAR_IUBENDA_SITE_ID to "")
        DSApplication.privacyHandler = app.initPrivacyHandler()
        DSApplication.statsHandler = app.initStatsHandler()
        app.init()
        start()
        signIn()
        assertEquals(listOf("status true", "data mario.rossi@news.example"), events)
    }

    @Test
    fun wrongPasswordIsALoginError() {
        start()
        signIn(password = "sbagliata")
        // A wrong password gives a single error event with the backend's message and no status
        // change.
        assertEquals(listOf("error Email o password non corretti"), events)
        assertFalse(profile.isLogged())
    }

    @Test
    fun profileDialogButtonsFollowLoginAndSubscription() {
        // The subscriptions JSON given here makes the second user a subscriber, as the counts
        // below show.
        start("""{"b7d24e10": ["quotidiano"]}""")
        // Signed out, the dialog has no name and no logout button.
        assertEquals(listOf("Abbonati", "Gestione memoria"), profileDialog())
        runner.dialog()!!.dismiss()
        signIn()
        assertEquals(listOf("Mario Rossi", "Abbonati", "Gestione memoria", "Esci"), profileDialog())
        tapProfileButton("Gestione memoria")
        // The memory button sends the show_memory_manager deep link as a broadcast.
        val sent = shadowOf(runner.app).broadcastIntents.last()
        assertEquals("dsh://invoke/show_memory_manager", sent.getStringExtra(DeepLinkBroadcastReceiver.EXTRA_DEEP_LINK))
        profileDialog()
        tapProfileButton("Esci")
        assertFalse(profile.isLogged())
        signIn("giulia.bianchi@news.example", "edicola7")
        assertEquals(1, subscriptions.cachedUserSubscriptions)
        assertEquals(listOf("Giulia Bianchi", "I miei numeri", "Gestione memoria", "Esci"), profileDialog())
    }

    @Test
    fun hiddenCookieActionEndsAndEndsWithErrorOnTimeout() {
        start()
        signIn()
        // The status LiveData of the view model scoped to the activity; it stays null until a
        // hidden action ends.
        val status = ViewModelProvider(screen)[HiddenFragmentViewModel::class.java].hiddenActionStatus
        val page = hiddenWebView()
        // Fetches the loaded URL from the backend directly, to check that the page exists and
        // answers 200.
        assertEquals(200, (URL(shadowOf(page).lastLoadedUrl).openConnection() as HttpURLConnection).responseCode)
        // The shadow WebView only records the URL, so the page's end is reported by hand.
        shadowOf(page).webViewClient.onPageFinished(page, shadowOf(page).lastLoadedUrl)
        assertTrue(runner.idleUntil { status.value != null })
        assertEquals("set_cookies", (status.value as HiddenActionStatus.ENDED).action)

        profile.logout(screen)
        hiddenWebView() // its page never finishes loading
        // The unset page is never reported finished; after 10 seconds of main looper time the
        // action ends with an error and the fragment is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10_000))
        assertSame(HiddenActionStatus.ENDED_WITH_ERROR, status.value)
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag("hidden_fragment"))
    }

    @Test
    fun userInfoForTheFourLoginAndSubscriptionCases() {
        start("""{"b7d24e10": ["quotidiano"]}""")
        // Both user-info builders must agree in every case, so each call checks one against the
        // other.
        fun info() = getWebtrekkUserInfo(subscriptions, DSApplication.settings, "gigya")
            .also { assertEquals(it, getAnalyticsUserInfo(subscriptions, DSApplication.settings, "gigya")) }

        assertEquals(UserInfo("utente_non_loggato", "/", "stato-off", "no-promo", "no-product", "no-user", "no-zone"), info())
        signIn()
        assertEquals(UserInfo("utente_loggato", "gigya", "stato-off", "no-promo", "no-product", "registrato", "no-zone"), info())
        profile.logout(screen)
        signIn("giulia.bianchi@news.example", "edicola7")
        assertEquals(UserInfo("utente_loggato", "gigya", "stato-on", "no-promo", "quotidiano", "abbonato", ""), info())
        profile.logout(screen)
        // a subscription without login (e.g. bought in the app): an auth answer without profile
        subscriptions.update(AuthResponse(is_subscriber = true, product_id = "quotidiano"))
        assertEquals(UserInfo("utente_abbonato", "/", "stato-on", "no-promo", "quotidiano", "utente anonimo itunes", ""), info())
    }
}
