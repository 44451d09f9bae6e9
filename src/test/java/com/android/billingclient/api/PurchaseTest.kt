/*
 * Drives PurchaseActivity under Robolectric from store deep links and checks the result code and
 * extras it finishes with, plus the startup purchase check. Before each test the backend runs and
 * the app is followed to its main screen. purchase() broadcasts a link, follows the activity that
 * the app starts, optionally presses a dialog button, and waits for the activity to finish.
 * BillingClient.purchases is static state shared by all tests: pay() fills it and @After clears
 * it.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import it.taldalor.dshinapppurchase.CheckPurchases
import it.taldalor.dshinapppurchase.PurchaseActivity
import it.taldalor.dshinapppurchase.interfaces.ICheckPurchasesListener
import it.taldalor.edicola.AppRunner
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver
import it.taldalor.edicola.utils.PreferencesManager
import it.taldalor.edicola.utils.Settings
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Purchases from the store deep links, on the billing stand-in (unpaid unless a test pays). */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    private val runner = AppRunner()
    private lateinit var backend: BackendServer

    @Before
    fun startOnTheMainScreen() {
        // The tutorial flag is written before launch, so the launch is expected to reach the main
        // screen rather than the onboarding.
        PreferencesManager.setOnBoardingTutorialShown(runner.app, true)
        // The backend is started before launch, on the port of the settings' service URL, so that
        // the app's startup requests find it.
        backend = AppRunner.startBackend()
        runner.launch()
        runner.follow()
    }

    @After
    fun stopBackend() {
        // Clearing the static map keeps a purchase paid in one test from also counting as owned in
        // the next one.
        BillingClient.purchases.clear()
        backend.stop()
    }

    /** The account pays for the product (test code only: the stand-in answers unpaid otherwise). */
    private fun pay(product: String) {
        // Only the SUBS entry is set. Its order id "o1" is what
        // aPaidPurchaseIsValidatedByTheBackend reads back from PURCHASE_DATA.
        BillingClient.purchases[BillingClient.SkuType.SUBS] = listOf(Purchase("""{"productId": "$product", "purchaseToken": "t1", "orderId": "o1"}"""))
    }

    /** Sends the store link as the app does, runs PurchaseActivity and gives its result once it ends. */
    private fun purchase(link: String, confirm: Int? = null): Pair<Int, android.content.Intent?> {
        DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(runner.app, link)
        // follow() idles the looper until the broadcast leads to a started activity. The cast
        // fails the test when no activity starts or a different one does.
        val activity = runner.follow() as PurchaseActivity
        // confirm is a DialogInterface button id such as BUTTON_POSITIVE. When it is null, no
        // dialog is awaited and no button is pressed.
        if (confirm != null) {
            assertTrue(runner.idleUntil { runner.dialog() != null })
            (runner.dialog() as AlertDialog).getButton(confirm).performClick()
        }
        // The result code and intent are read only once isFinishing is true. idleUntil gives up
        // after 10 s, and the assertion then fails.
        assertTrue(runner.idleUntil { activity.isFinishing })
        return shadowOf(activity).resultCode to shadowOf(activity).resultIntent
    }

    @Test
    fun buyingUnpaidEndsCancelled() {
        // pay() is not called, so the purchases map is empty for this test.
        val (code, data) = purchase("dsh://buy?subscriptionid=abbonamento_mensile")
        assertEquals(Activity.RESULT_CANCELED, code)
        assertEquals(8000, data!!.getIntExtra(PurchaseActivity.PURCHASE_FAILED_ERROR_CODE, 0))
    }

    @Test
    fun restoringNothingEndsWithPurchasesEmpty() {
        // Only the error code is checked here; the result code is ignored.
        val (_, data) = purchase("dsh://restore")
        assertEquals(7000, data!!.getIntExtra(PurchaseActivity.PURCHASE_FAILED_ERROR_CODE, 0))
    }

    @Test
    fun aPaidPurchaseIsValidatedByTheBackend() {
        pay("abbonamento_mensile")
        // pay() makes the purchase owned, and the dialog is then confirmed with the positive
        // button.
        val (code, data) = purchase("dsh://buy?subscriptionid=abbonamento_mensile", DialogInterface.BUTTON_POSITIVE)
        assertEquals(Activity.RESULT_OK, code)
        // PURCHASE_DATA holds the purchase JSON, and its orderId must be the "o1" given in pay().
        assertEquals("o1", JSONObject(data!!.getStringExtra(PurchaseActivity.PURCHASE_DATA)!!).getString("orderId"))
    }

    @Test
    fun aPurchaseTheBackendRefusesEndsInError() {
        // The purchase is owned here, yet the backend refuses it, so the activity is expected to
        // end cancelled with error 5000.
        pay("prodotto_sconosciuto")
        val (code, data) = purchase("dsh://buy?subscriptionid=prodotto_sconosciuto", DialogInterface.BUTTON_NEGATIVE)
        assertEquals(Activity.RESULT_CANCELED, code)
        assertEquals(5000, data!!.getIntExtra(PurchaseActivity.PURCHASE_FAILED_ERROR_CODE, 0))
    }

    @Test
    fun theStartupCheckValidatesTheOwnedPurchasesAndReports() {
        pay("abbonamento_mensile")
        val reports = mutableListOf<String>()
        // The check uses the SSO transaction service variable from the config, and the last
        // activity the runner started, which is the main screen.
        val check = CheckPurchases(DSApplication.settings.configVarsManager.getServiceVar(Settings.CONFIG_VAR_SSO_TRANSACTION), null, runner.started.last())
        check.mCheckPurchasesListener = object : ICheckPurchasesListener {
            override fun onCheckCompleted() { reports += "completed" }
            override fun onCheckFailed() { reports += "failed" }
        }
        check.startCheck()
        // The test waits for the first report and then requires exactly one "completed", so a
        // "failed" report or a second report both fail it.
        assertTrue(runner.idleUntil { reports.isNotEmpty() })
        assertEquals(listOf("completed"), reports)
    }
}
