package it.taldalor.edicola.models.remote

/**
 * The answer of the SSO transaction call: its status ("200" when the purchase is valid) and the
 * params of the entitlement.
 */
data class SSOTransactionAnswer(
    val status: String? = null,
    val params: Map<String, Any?>? = null
)
