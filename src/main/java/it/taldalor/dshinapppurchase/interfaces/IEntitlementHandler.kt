package it.taldalor.dshinapppurchase.interfaces

import android.content.Context
import it.taldalor.dshinapppurchase.models.SSOTransactionResult
import org.json.JSONObject

/** Validates a Play purchase with the app's backend; set as PurchaseConfig.entitlementHandler. */
interface IEntitlementHandler {
    /** Params of the last callSSOTransaction, handed back to the purchase's caller. */
    val lastCallParams: JSONObject?

    /** Sends the purchase JSON to the SSO transaction url; called off the main thread. Null when no answer came. */
    fun callSSOTransaction(context: Context, url: String, purchaseJson: String): SSOTransactionResult?
}
