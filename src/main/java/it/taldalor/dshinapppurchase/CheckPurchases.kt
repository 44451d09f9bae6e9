package it.taldalor.dshinapppurchase

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import it.taldalor.dshinapppurchase.interfaces.ICheckPurchasesListener
import it.taldalor.dshinapppurchase.interfaces.IPaymentsHandlerListener
import timber.log.Timber

/**
 * Startup check: sends every owned purchase of skuType (null: all) to the SSO transaction url through
 * PurchaseConfig.entitlementHandler, so the backend knows of purchases made or renewed elsewhere.
 * Completed when there is none or all answer "200"; failed otherwise.
 */
class CheckPurchases(
    private val ssoTransactionUrl: String,
    private val skuType: String?,
    private val activity: Activity
) : IPaymentsHandlerListener {

    var mCheckPurchasesListener: ICheckPurchasesListener? = null
    private var billingManager: BillingManager? = null

    fun startCheck() {
        billingManager = BillingManager(activity).also { it.initialize(this) }
    }

    fun endCheck() {
        billingManager?.endConnection()
        billingManager = null
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode != BillingResponseCode.OK) return failed()
        billingManager?.queryPurchases(skuType, { failed() }) { purchases ->
            if (purchases.isEmpty()) mCheckPurchasesListener?.onCheckCompleted() else validate(purchases)
        }
    }

    private fun validate(purchases: List<Purchase>) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            val handler = PurchaseConfig.entitlementHandler
            val allValid = purchases.map {
                handler?.callSSOTransaction(activity, ssoTransactionUrl, it.originalJson)?.status == "200"
            }.all { it }
            Timber.d("CheckPurchases: %d purchases, all validated: %b", purchases.size, allValid)
            main.post { if (allValid) mCheckPurchasesListener?.onCheckCompleted() else failed() }
        }.start()
    }

    private fun failed() {
        mCheckPurchasesListener?.onCheckFailed()
    }

    override fun onBillingServiceDisconnected() = failed()
    override fun onBillingServiceNotConnected() = failed()
    // A check launches no purchase flow and reads purchases through queryPurchases, so these don't come.
    override fun onPurchasePurchased(purchase: Purchase) = Unit
    override fun onPurchaseError(billingResult: BillingResult) = Unit
    override fun onLaunchPurchaseFlowError(billingResult: BillingResult) = Unit
    override fun onPurchasesToCheckNotFound() = Unit
    override fun onSkuDetailsError() = Unit
    override fun onSkuDetailsEmpty() = Unit
}
