package it.taldalor.dshinapppurchase.interfaces

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/** What BillingManager reports, on the main thread. */
interface IPaymentsHandlerListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
    /** One purchased item, from a purchase flow or from a purchases check. */
    fun onPurchasePurchased(purchase: Purchase)
    /** A purchase flow ended without a purchase (USER_CANCELED) or failed; also a failed purchases check. */
    fun onPurchaseError(billingResult: BillingResult)
    fun onLaunchPurchaseFlowError(billingResult: BillingResult)
    /** A purchases check found nothing. */
    fun onPurchasesToCheckNotFound()
    fun onBillingServiceNotConnected()
    fun onSkuDetailsError()
    fun onSkuDetailsEmpty()
}
