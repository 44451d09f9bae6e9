package it.taldalor.dshinapppurchase

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import it.taldalor.dshinapppurchase.interfaces.IPaymentsHandlerListener

/** Play Billing for one activity: connects, buys one product, or lists the owned purchases; reports to the listener. */
class BillingManager(private val activity: Activity) : PurchasesUpdatedListener {
    private var listener: IPaymentsHandlerListener? = null
    private var client: BillingClient? = null
    private var mSetupDone = false

    fun ismSetupDone(): Boolean = mSetupDone

    fun initialize(listener: IPaymentsHandlerListener) {
        this.listener = listener
        client = BillingClient.newBuilder(activity).setListener(this).build().also {
            it.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    mSetupDone = billingResult.responseCode == BillingResponseCode.OK
                    listener.onBillingSetupFinished(billingResult)
                }

                override fun onBillingServiceDisconnected() {
                    mSetupDone = false
                    listener.onBillingServiceDisconnected()
                }
            })
        }
    }

    fun endConnection() {
        client?.endConnection()
        mSetupDone = false
    }

    fun launchOneShotPurchaseFlow(sku: String) = launchPurchaseFlow(sku, BillingClient.SkuType.INAPP)

    fun launchSubscriptionPurchaseFlow(id: String) = launchPurchaseFlow(id, BillingClient.SkuType.SUBS)

    private fun launchPurchaseFlow(sku: String, skuType: String) {
        val client = connectedClient() ?: return
        val params = SkuDetailsParams.newBuilder().setSkusList(listOf(sku)).setType(skuType).build()
        client.querySkuDetailsAsync(params) { result, details ->
            when {
                result.responseCode != BillingResponseCode.OK -> listener?.onSkuDetailsError()
                details.isNullOrEmpty() -> listener?.onSkuDetailsEmpty()
                else -> {
                    val flow = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details[0]).build())
                    if (flow.responseCode != BillingResponseCode.OK) listener?.onLaunchPurchaseFlowError(flow)
                }
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            purchases.forEach { listener?.onPurchasePurchased(it) }
        } else {
            listener?.onPurchaseError(billingResult)
        }
    }

    /** Reports each owned purchase of skuType (null: subscriptions and products), or that there is none. */
    fun checkPurchases(skuType: String?) {
        queryPurchases(skuType, { listener?.onPurchaseError(it) }) { purchases ->
            if (purchases.isEmpty()) listener?.onPurchasesToCheckNotFound()
            else purchases.forEach { listener?.onPurchasePurchased(it) }
        }
    }

    /** All owned purchases of skuType (null: both types) in one list, or the first failed result. */
    fun queryPurchases(skuType: String?, onError: (BillingResult) -> Unit, onResult: (List<Purchase>) -> Unit) {
        val client = connectedClient() ?: return
        val types = skuType?.let { listOf(it) } ?: listOf(BillingClient.SkuType.SUBS, BillingClient.SkuType.INAPP)
        val found = mutableListOf<Purchase>()
        fun query(index: Int) {
            if (index == types.size) return onResult(found)
            client.queryPurchasesAsync(types[index]) { result, purchases ->
                if (result.responseCode != BillingResponseCode.OK) return@queryPurchasesAsync onError(result)
                found += purchases
                query(index + 1)
            }
        }
        query(0)
    }

    private fun connectedClient(): BillingClient? {
        val client = client
        if (client == null || !client.isReady) {
            listener?.onBillingServiceNotConnected()
            return null
        }
        return client
    }
}
