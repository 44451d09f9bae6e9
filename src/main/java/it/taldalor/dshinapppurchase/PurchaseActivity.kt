/*
 * Runs one Google Play Billing operation, chosen by intent extras, checks any completed purchase
 * against a server URL on a background thread, and hands the outcome back to the calling activity
 * through setResult. onCreate reads the URL and creates the BillingManager; its listener's setup
 * callback calls startTask, which starts either a buy flow or a purchase check. A purchased item
 * starts SsoTransactionTask on a new thread, which posts a message to the main-looper handler. The
 * handler routes the message to managePurchaseSuccess or managePurchaseError, which show a dialog
 * or finish with a result intent carrying a numeric code.
 */
package it.taldalor.dshinapppurchase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

import it.taldalor.dshinapppurchase.interfaces.IPaymentsHandlerListener

import org.json.JSONObject

import timber.log.Timber

class PurchaseActivity : Activity() {

    /**
     * Read by SsoTransactionTask on its worker thread; if it is null the task returns without
     * posting any message, so the activity gets no result from that purchase.
     */
    private var mSSOTransactionUrl: String? = null
    /**
     * Created in onCreate on the main looper; notifyTaskResultToUi dereferences it with !!, so it
     * relies on onCreate having assigned it before a background task reports.
     */
    private var mHandler: Handler? = null
    /**
     * Hidden by both managePurchaseError and managePurchaseSuccess, which dereference it with !!.
     */
    private var loader: View? = null

    private var loadingMsg: TextView? = null

    /**
     * Assigned only when the SSO_TRANSACTION_URL extra is present; the check methods dereference
     * it with !!.
     */
    private var inAppBillingManager: BillingManager? = null

    /**
     * Posts the purchase's original JSON to the stored URL through
     * PurchaseConfig.entitlementHandler, then reports back to the main thread via
     * notifyTaskResultToUi.
     */
    inner class SsoTransactionTask(private var mContext: Context, purchase: Purchase) : Runnable {

        private var mPurchase: Purchase = purchase

        override fun run() {
            // Local copy so the nullable property is smart-cast to a non-null String for the call.
            val ssoTransactionUrl = mSSOTransactionUrl
            if (ssoTransactionUrl != null) {
                val res = PurchaseConfig.entitlementHandler?.callSSOTransaction(
                    mContext,
                    ssoTransactionUrl,
                    mPurchase.originalJson)

                // Status is compared as the string "200"; a null handler or a null response also
                // lands in the KO branch. On success the handler's lastCallParams becomes the
                // message payload.
                if (res?.status == "200") {
                    notifyTaskResultToUi(VALIDATE_PURCHASE_TASK_COMPLETED, PurchaseConfig.entitlementHandler!!.lastCallParams)
                } else {
                    notifyTaskResultToUi(VALIDATE_PURCHASE_TASK_KO, null)
                }
            }
        }

    }

    /**
     * Returns this activity; the finishing paths call finish through it.
     */
    private val instance: PurchaseActivity
    get() = this@PurchaseActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        loader = findViewById(R.id.loader_container)
        loadingMsg = findViewById(R.id.purchase_loading_message) as TextView
        // When the URL extra is missing, finish is requested, but the handler below is still
        // created because onCreate keeps running.
        if (intent != null) {
            if (intent.hasExtra(SSO_TRANSACTION_URL)) {
                mSSOTransactionUrl = intent.getStringExtra(SSO_TRANSACTION_URL)
                initInAppBillingManager()
            } else {
                Timber.e("SSO_TRANSACTION_URL is null")
                finish()
            }
        }

        val mainLooper = Looper.getMainLooper()
        mHandler = object : Handler(mainLooper) {

            override fun handleMessage(inputMessage: Message) {
                // A message with no payload becomes an empty JSONObject, so managePurchaseSuccess
                // never receives null.
                val msgData = if (inputMessage.obj != null) inputMessage.obj as JSONObject else JSONObject()
                when (inputMessage.what) {
                    VALIDATE_PURCHASE_TASK_KO -> managePurchaseError(ERROR_SSO_TRANSACTION)
                    VALIDATE_PURCHASE_TASK_COMPLETED -> managePurchaseSuccess(RESULT_PURCHASE_VALIDATED, msgData)

                    else -> super.handleMessage(inputMessage)
                }
            }

        }
    }

    private fun initInAppBillingManager() {
        inAppBillingManager = BillingManager(this@PurchaseActivity).also {
            it.initialize(object : IPaymentsHandlerListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    Timber.d("Billing service connected.")
                    // Work starts only when the response is OK and the manager reports
                    // ismSetupDone; any other outcome shows the ERROR_BILLING_SETUP (2000) alert.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && inAppBillingManager != null && inAppBillingManager!!.ismSetupDone()) {
                        startTask()
                    } else {
                        managePurchaseError(ERROR_BILLING_SETUP)
                    }
                }

                override fun onBillingServiceDisconnected() {
                    // managePurchaseError only hides the loader for this code: no alert, no result
                    // and no finish.
                    managePurchaseError(ERROR_SERVICE_DISCONNECTED)
                }

                override fun onPurchasePurchased(purchase: Purchase) {
                    // Handle purchased item.
                    Timber.d("on Purchase Purchased ")

                    // Validation runs on a separate thread so the network call stays off the main
                    // thread.
                    callSSOTransaction(purchase)
                }

                override fun onPurchaseError(billingResult: BillingResult) {
                    // Handle an error caused by a user cancelling the purchase flow
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                        managePurchaseError(ERROR_PURCHASES_CANCELED)
                    }
                    // Handle any other error codes
                    else {
                        managePurchaseError(ERROR_PURCHASE_FLOW)
                    }
                }

                override fun onLaunchPurchaseFlowError(billingResult: BillingResult) {
                    managePurchaseError(ERROR_PURCHASE_FLOW)
                }

                override fun onPurchasesToCheckNotFound() {
                    // Goes to manageCheckingPurchasesError, which finishes at once with
                    // RESULT_CANCELED and code 7000.
                    manageCheckingPurchasesError(ERROR_PURCHASES_EMPTY)
                }

                override fun onBillingServiceNotConnected() {
                    managePurchaseError(ERROR_PURCHASE_FLOW)
                }

                override fun onSkuDetailsError() {
                    managePurchaseError(ERROR_NO_SKU_DETAILS)
                }

                override fun onSkuDetailsEmpty() {
                    managePurchaseError(ERROR_NO_SKU_DETAILS)
                }

            })
        }

    }

    private fun getPurchaseSku(intentPurchasedItemKey: String): String {
        // A missing extra yields "", which startTask treats as nothing to buy.
        return intent.getStringExtra(intentPurchasedItemKey) ?: ""
    }

    /**
     * Start task based on Intent info:
     * Buy One Shot
     * Buy Subscription
     * Check Purchase Subscription
     * Check Purchases One Shot
     * Check All Purchases
     */
    private fun startTask() {
        // The first matching extra wins, so an intent carrying both ONE_SHOT_PRODUCT_ID_KEY and
        // SUBSCRIPTION_ID_KEY only buys the one-shot item. If no key matches, or the id is "",
        // nothing starts and the activity stays open.
        val intent = intent
        // buy one shot
        if (intent.hasExtra(ONE_SHOT_PRODUCT_ID_KEY)) {
            Timber.d("buyOneShotItem")
            val purchasedSku = getPurchaseSku(ONE_SHOT_PRODUCT_ID_KEY)
            if (purchasedSku != "") {
                buyOneShotItem(purchasedSku)
            }
        }
        // buy subscription
        else if (intent.hasExtra(SUBSCRIPTION_ID_KEY)) {
            val subscriptionId = getPurchaseSku(SUBSCRIPTION_ID_KEY)
            if (subscriptionId != "") {
                Timber.d("buySubscription of $subscriptionId")
                buySubscription(subscriptionId)
            }
        } else if (intent.hasExtra(CHECK_SUBSCRIPTION_PURCHASES_KEY)) {
            // checkSubscriptionPurchases
            checkSubscriptionPurchases()
        } else if (intent.hasExtra(CHECK_ONE_SHOT_PURCHASES_KEY)) {
            // checkOneShotPurchases
            checkOneShotPurchases()
        } else if (intent.hasExtra(CHECK_ALL_PURCHASES_KEY)) {
            // checkAllPurchases
            checkAllPurchases()
        }
    }

    private fun buyOneShotItem(itemId: String) {
        // Only the one-shot path swaps the loading text.
        loadingMsg?.setText(R.string.purchasing)
        inAppBillingManager?.launchOneShotPurchaseFlow(itemId)
    }

    private fun buySubscription(subscriptionId: String) {
        inAppBillingManager?.launchSubscriptionPurchaseFlow(subscriptionId)
    }

    private fun checkSubscriptionPurchases() {
        inAppBillingManager!!.checkPurchases(BillingClient.SkuType.SUBS)
    }

    private fun checkOneShotPurchases() {
        inAppBillingManager!!.checkPurchases(BillingClient.SkuType.INAPP)
    }

    private fun checkAllPurchases() {
        // A null type is passed to request the check across all purchase types.
        inAppBillingManager!!.checkPurchases(null)
    }

    /**
     * Wrapped in runOnUiThread so it can be called from any thread; it does nothing once the
     * activity is finishing. A BadTokenException from showing is only logged. The Cancel button
     * sets the result and finishes; dismissing the dialog also runs completion.
     */
    private fun showErrorAlert(title: String, message: String, errorCode: Int, completion: (() -> Unit)?) {
        runOnUiThread{
            if (!isFinishing) {
                try {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(title)
                    builder.setMessage(message)
                    builder.setCancelable(false)
                    builder.setNegativeButton(R.string.cancel) { dialog, which ->
                        val i = Intent()
                        i.putExtra(PURCHASE_FAILED_ERROR_CODE, errorCode)
                        setResult(Activity.RESULT_CANCELED, i)
                        instance.finish()
                        dialog.dismiss()
                    }
                    builder.setOnDismissListener {
                        completion?.invoke()
                    }
                    builder.create().show()
                } catch (e: WindowManager.BadTokenException) {
                    Timber.e(e)
                }

            }
        }
    }

    /**
     * The result intent carries the success code (for example 1000) and the purchase data
     * serialized as a JSON string.
     */
    private fun setPurchaseResult(resultCode: Int, purchaseData: JSONObject){
        val i = Intent()

        i.putExtra(PURCHASE_SUCCESS_RESULT_CODE, resultCode)
        i.putExtra(PURCHASE_DATA, purchaseData.toString())
        setResult(Activity.RESULT_OK, i)
        val purchaseActivity = instance
        purchaseActivity.finish()
    }

    /**
     * Not wrapped in runOnUiThread; its only caller, managePurchaseSuccess, is reached from the
     * main-looper handler.
     */
    private fun showSuccessAlert(title: String, message: String, resultCode: Int, purchaseData: JSONObject){
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            setPurchaseResult(resultCode, purchaseData)
            dialog.dismiss()
        }
        val dialog = builder.create()

        dialog.show()
    }

    /**
     * There are three outcomes. ERROR_PURCHASES_CANCELED (8000) finishes silently with that code.
     * ERROR_SERVICE_DISCONNECTED only hides the loader. Any other code, for example
     * ERROR_NO_SKU_DETAILS (3000), shows the generic billing error alert, and closing it finishes
     * with RESULT_CANCELED and that code.
     */
    private fun managePurchaseError(errorCode: Int) {
        loader!!.visibility = View.GONE
        if (errorCode != ERROR_PURCHASES_CANCELED) {
            when(errorCode) {
                // no alert when the billing service disconnects
                ERROR_SERVICE_DISCONNECTED -> {
                    }
                else -> {
                    val error = resources.getString(R.string.error)
                    val billingError = resources.getString(R.string.billing_error)

                    showErrorAlert(error, billingError, errorCode) {
                        val i = Intent()
                        i.putExtra(PURCHASE_FAILED_ERROR_CODE, errorCode)
                        setResult(Activity.RESULT_CANCELED, i)
                        instance.finish()
                    }
                }
            }
        } else {
            val i = Intent()
            i.putExtra(PURCHASE_FAILED_ERROR_CODE, errorCode)
            setResult(Activity.RESULT_CANCELED, i)
            instance.finish()
        }

    }

    /**
     * With the entitlement dialog enabled, the alert has no completion, so the activity finishes
     * only through its Cancel button; otherwise it finishes at once with RESULT_CANCELED.
     */
    private fun checkError(errorMessage: String, errorCode: Int) {
        if (PurchaseConfig.showEntitlementDialog) {
            val error = resources.getString(R.string.error)

            showErrorAlert(error, errorMessage, errorCode, null)
        } else {
            val i = Intent()
            i.putExtra(PURCHASE_FAILED_ERROR_CODE, errorCode)
            setResult(Activity.RESULT_CANCELED, i)
            val purchaseActivity = instance
            purchaseActivity.finish()
        }
    }

    private fun manageCheckingPurchasesError(errorCode: Int) {
        Timber.d("CheckPurchases: manageCheckingPurchasesError error $errorCode")
        // Both ERROR_PURCHASES_CANCELED and ERROR_PURCHASES_EMPTY go to the silent-finish branch
        // below; only other codes can show the checking_purchases_error alert.
        if (errorCode != ERROR_PURCHASES_CANCELED && errorCode != ERROR_PURCHASES_EMPTY) {
            when(errorCode) {
                ERROR_SERVICE_DISCONNECTED -> {
                        Timber.d("CheckPurchases: ERROR_SERVICE_DISCONNECTED")
                    }
                else -> {
                    Timber.d("CheckPurchases: Show Alert")
                    val error = resources.getString(R.string.error)
                    val checkingPurchasesError = resources.getString(R.string.checking_purchases_error)

                    showErrorAlert(error, checkingPurchasesError, errorCode) {
                        val i = Intent()
                        i.putExtra(PURCHASE_FAILED_ERROR_CODE, errorCode)
                        setResult(Activity.RESULT_CANCELED, i)
                        instance.finish()
                    }
                }
            }
        } else {
            Timber.d("CheckPurchases: ERROR_PURCHASES_CANCELED")

            val i = Intent()
            i.putExtra(PURCHASE_FAILED_ERROR_CODE, errorCode)
            setResult(Activity.RESULT_CANCELED, i)
            instance.finish()
        }

    }

    /**
     * PurchaseConfig.showEntitlementDialog decides whether the user must confirm with OK before
     * the result is set; either way the caller receives RESULT_OK.
     */
    private fun managePurchaseSuccess(resultCode: Int, purchaseData: JSONObject) {
        loader!!.visibility = View.GONE
        if (PurchaseConfig.showEntitlementDialog) {
            val purchaseCompleted = resources.getString(R.string.process_completed)
            val purchaseWithSuccess = resources.getString(R.string.process_completed_with_success)

            showSuccessAlert(purchaseCompleted, purchaseWithSuccess, resultCode, purchaseData)
        } else {
            setPurchaseResult(resultCode, purchaseData)
        }
    }

    private fun callSSOTransaction(purchase: Purchase) {
        val runnable = SsoTransactionTask(this@PurchaseActivity, purchase)
        val t = Thread(runnable)
        t.start()
    }

    private fun notifyTaskResultToUi(what: Int, data: JSONObject?) {
        // obtainMessage stores data in the message's obj field, which handleMessage reads back on
        // the main looper.
        val msg = mHandler!!.obtainMessage(what, data)
        msg.sendToTarget()
    }

    companion object {
        const val TEST_PURCHASED_ITEM_SKU = "android.test.purchased"
        const val TEST_UNAVAILABLE_ITEM_SKU = "android.test.item_unavailable"
        const val TEST_REFUNDED_ITEM_SKU = "android.test.refunded"
        const val TEST_CANCELED_ITEM_SKU = "android.test.canceled"

        /**
         * Message what codes from SsoTransactionTask to the main-looper handler.
         */
        private const val VALIDATE_PURCHASE_TASK_COMPLETED = 1
        private const val VALIDATE_PURCHASE_TASK_KO = 0
        const val SSO_TRANSACTION_URL = "SSO_TRANSACTION_URL"

        /**
         * Has the same value 1000 as ERROR_GENERIC, but it travels under
         * PURCHASE_SUCCESS_RESULT_CODE rather than PURCHASE_FAILED_ERROR_CODE.
         */
        private const val RESULT_PURCHASE_VALIDATED = 1000

        /**
         * Failure codes written into the PURCHASE_FAILED_ERROR_CODE extra of a RESULT_CANCELED
         * intent.
         */
        private const val ERROR_GENERIC = 1000
        private const val ERROR_BILLING_SETUP = 2000
        private const val ERROR_NO_SKU_DETAILS = 3000
        private const val ERROR_PURCHASE_FLOW = 4000
        private const val ERROR_SSO_TRANSACTION = 5000
        private const val ERROR_SERVICE_DISCONNECTED = 6000
        private const val ERROR_PURCHASES_EMPTY = 7000
        private const val ERROR_PURCHASES_CANCELED = 8000

        /**
         * Intent extra keys read by startTask; for the three CHECK keys only their presence
         * matters, not their value.
         */
        const val ONE_SHOT_PRODUCT_ID_KEY = "ONE_SHOT_PRODUCT_ID_KEY"
        const val SUBSCRIPTION_ID_KEY = "SUBSCRIPTION_ID_KEY"
        const val ONE_SHOT_PRODUCT_TYPE_KEY = "ONE_SHOT_PRODUCT_TYPE_KEY"
        const val CHECK_SUBSCRIPTION_PURCHASES_KEY = "CHECK_SUBSCRIPTION_PURCHASES"
        const val CHECK_ONE_SHOT_PURCHASES_KEY = "CHECK_ONE_SHOT_PURCHASES"
        const val CHECK_ALL_PURCHASES_KEY = "CHECK_ALL_PURCHASES_KEY"

        const val REQUEST_CODE = 4000

        const val TEST_MODE_OFF = 0
        /**
         * Fixed at compile time to TEST_MODE_OFF.
         */
        const val TEST_MODE: Int = TEST_MODE_OFF
        const val TEST_MODE_PURCHASE = 1
        const val TEST_MODE_CANCELED = 2
        const val TEST_MODE_UNAVAILABLE = 3
        const val TEST_MODE_REFUNDED = 4

        /**
         * Extra keys the caller reads from the returned result intent.
         */
        const val PURCHASE_FAILED_ERROR_CODE = "PURCHASE_FAILED_ERROR_CODE"
        const val PURCHASE_SUCCESS_RESULT_CODE = "PURCHASE_SUCCESS_RESULT_CODE"

        const val PURCHASE_DATA = "PURCHASE_DATA"

        var startingPurchaseParams: Map<String, Any>? = null

    }


}
