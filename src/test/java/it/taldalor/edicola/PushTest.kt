/*
 * Feeds push payloads to CustomFirebaseMessagingService and checks the notifications that result.
 * It also checks the path from a notification tap through the splash to the main screen opening
 * the pushed link, the handling of a Parse open broadcast, and token registration with Parse gated
 * by the services config. The service is set up once per test instance. After each message, push
 * lets pending work run so that notifications and broadcasts are in place before they are checked.
 */
package it.taldalor.edicola

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import backend.BackendServer
import com.google.firebase.messaging.RemoteMessage
import it.taldalor.edicola.push.CustomFirebaseMessagingService
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.activities.SplashpageActivity
import it.taldalor.edicola.utils.PreferencesManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A push from onMessageReceived to its notification, and from the tap to its link. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val runner = AppRunner()
    private lateinit var backend: BackendServer
    /**
     * setupService creates the service and runs its onCreate, so onMessageReceived can be called
     * directly.
     */
    private val service = Robolectric.setupService(CustomFirebaseMessagingService::class.java)

    @Before
    fun startBackend() {
        PreferencesManager.setOnBoardingTutorialShown(runner.app, true)
        backend = AppRunner.startBackend()
    }

    @After
    fun stopBackend() = backend.stop()

    private fun push(vararg data: Pair<String, String>) {
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").setData(mapOf(*data)).build())
        // Lets the work the message started, such as loading its image, finish before the checks.
        runner.idleUntil(1) { false }
    }

    private fun notifications() =
        shadowOf(runner.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun aPushShowsItsImageAndItsTapOpensItsLinkOnTheMainScreen() {
        val link = "https://www.news.example/politica/"
        push("push_id" to "p1", "data" to JSONObject().put("alert", "Ultima ora").put("u", link)
            .put("img", DSApplication.settings.urlStaticFiles + "covers/quotidiano-citta.png").toString())
        // single() fails unless exactly one notification was posted. The picture extra shows that
        // the image from img was put into it.
        val notification = notifications().single()
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE))

        // The tap intent targets the splash, which is launched by hand here and must lead on to
        // MainActivity.
        val splash = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashpageActivity::class.java.name, splash.component!!.className)
        runner.launch(splash)
        assertTrue(runner.follow() is MainActivity)
        val opened = shadowOf(runner.app).nextStartedActivity
        // MainActivity then opens the u link with a view intent.
        assertEquals(Intent.ACTION_VIEW to link, opened.action to opened.dataString)
    }

    @Test
    fun malformedAndMarketingCloudPushesShowNothing() {
        push("push_id" to "p2", "data" to "{not json")
        push("_sid" to "SFMC", "alert" to "Offerta")
        // Neither a payload whose data is not JSON nor one carrying _sid may post a notification
        // or be forwarded as a Parse receive broadcast.
        assertTrue(notifications().isEmpty())
        assertTrue(shadowOf(runner.app).broadcastIntents.none { it.action == "com.parse.push.intent.RECEIVE" })
    }

    @Test
    fun openingAPushWithoutULinkUsesItsOd() {
        runner.app.sendBroadcast(Intent("com.parse.push.intent.OPEN").setPackage(runner.app.packageName)
            .putExtra("com.parse.Data", """{"_od": "dsh://open/downloaded_issues"}"""))
        runner.idleUntil(1) { false }
        val splash = shadowOf(runner.app).nextStartedActivity
        // When the payload has no u, the JSON handed to the splash carries _od in its place.
        assertEquals("dsh://open/downloaded_issues", JSONObject(splash.getStringExtra("push_notification_json")!!).getString("u"))
    }

    @Test
    fun aNewTokenIsRegisteredWithParseOnlyWhenItIsOn() {
        val installation = runner.app.getSharedPreferences("com.parse.installation", 0)
        // With parse_enabled false, the token must not reach the Parse installation preferences.
        // indexOf on the empty default keeps the check valid when nothing was stored.
        DSApplication.settings.servicesConfigMap = mapOf("parse_enabled" to "false")
        service.onNewToken("t-off")
        runner.idleUntil(1) { false }
        assertTrue(installation.getString("data", "")!!.indexOf("t-off") < 0)
        // Turning Parse on makes the next token be written there.
        DSApplication.settings.servicesConfigMap = mapOf("parse_enabled" to "true")
        service.onNewToken("t-on")
        runner.idleUntil(1) { false }
        assertTrue(installation.getString("data", "")!!.contains("t-on"))
    }
}
