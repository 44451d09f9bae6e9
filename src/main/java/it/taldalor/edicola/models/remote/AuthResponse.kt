package it.taldalor.edicola.models.remote

/**
 * Answer of the backend's authorization call. Field names are the JSON names; every field may be
 * missing from the answer.
 */
data class AuthResponse(
    val profile: Map<String, String>? = null,
    val promo_id: String? = null,
    val product_id: String? = null,
    val zona: String? = null,
    val is_subscriber: Boolean? = null
)
