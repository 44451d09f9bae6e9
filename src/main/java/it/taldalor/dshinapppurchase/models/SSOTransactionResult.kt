package it.taldalor.dshinapppurchase.models

/** Answer of the SSO transaction call; status "200" means the purchase is validated. */
data class SSOTransactionResult(val status: String?)
