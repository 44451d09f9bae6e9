package it.taldalor.edicola.utils

import android.app.Application
import android.content.Context
import android.content.Intent

import it.taldalor.dshinapppurchase.PurchaseActivity

/**
 * In-app purchases: turns a store deep link (type "buy" with a subscription or one-shot id, or
 * "restore") into the PurchaseActivity intent, whose purchases are validated through the SSO
 * transaction service var.
 */
open class PaymentsHandler(protected val application: Application, protected val settings: Settings) {

    companion object {
        const val TYPE_BUY = "buy"
        const val TYPE_RESTORE = "restore"
        /** Params of a store link (same names as DSHDeepLinkRuleStore's). */
        const val PARAM_SUBSCRIPTION_ID = "subscriptionid"
        const val PARAM_ONE_SHOT_ID = "oneshotid"
    }

    /**
     * The intent to start for result (PurchaseActivity.REQUEST_CODE), or null when purchases are
     * not configured (no SSO transaction URL) or the link asks for nothing known.
     */
    open fun createPurchaseIntent(context: Context, type: String, params: Map<String, String>): Intent? {
        val ssoTransactionUrl = settings.configVarsManager.getServiceVar(Settings.CONFIG_VAR_SSO_TRANSACTION)
        if (ssoTransactionUrl == "") return null
        val intent = Intent(context, PurchaseActivity::class.java)
            .putExtra(PurchaseActivity.SSO_TRANSACTION_URL, ssoTransactionUrl)
        when (type) {
            TYPE_BUY -> {
                val subscriptionId = params[PARAM_SUBSCRIPTION_ID]
                val oneShotId = params[PARAM_ONE_SHOT_ID]
                when {
                    !subscriptionId.isNullOrEmpty() -> intent.putExtra(PurchaseActivity.SUBSCRIPTION_ID_KEY, subscriptionId)
                    !oneShotId.isNullOrEmpty() -> intent.putExtra(PurchaseActivity.ONE_SHOT_PRODUCT_ID_KEY, oneShotId)
                    else -> return null
                }
            }
            TYPE_RESTORE -> intent.putExtra(PurchaseActivity.CHECK_ALL_PURCHASES_KEY, true)
            else -> return null
        }
        return intent
    }
}
