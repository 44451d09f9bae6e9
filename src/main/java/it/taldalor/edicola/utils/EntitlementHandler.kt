package it.taldalor.edicola.utils

import android.content.Context

import it.taldalor.dshinapppurchase.interfaces.IEntitlementHandler
import it.taldalor.dshinapppurchase.models.SSOTransactionResult
import it.taldalor.edicola.repositories.HydraRepository

import org.json.JSONObject

/** Validates the in-app purchases against the backend's SSO transaction URL. */
class EntitlementHandler(private val hydraRepository: HydraRepository) : IEntitlementHandler {

    override var lastCallParams: JSONObject? = null
        private set

    /** Sends the purchase to the SSO transaction URL; the params of a valid one are kept. */
    override fun callSSOTransaction(context: Context, url: String, purchaseJson: String): SSOTransactionResult? {
        val answer = hydraRepository.ssoTransaction(url, purchaseJson) ?: return null
        lastCallParams = answer.params?.let { JSONObject(it) }
        return SSOTransactionResult(answer.status)
    }
}
