package it.taldalor.edicola.utils

import it.taldalor.edicola.CustomDSApplication
import it.taldalor.edicola.models.remote.AuthResponse
import it.taldalor.edicola.repositories.CustomHydraRepository

/**
 * Subscription state from the backend's authorization answer ([lastAuthInfo]) for this device and
 * the related apps' [devices].
 */
class CustomSubscriptionHandler(
    private val application: CustomDSApplication,
    private val repository: CustomHydraRepository,
    private val devices: List<Map<String, String>>,
    private val settings: CustomSettings
) : SubscriptionHandler() {

    /** The last authorization answer of the backend, or null when there has been none. */
    var lastAuthInfo: AuthResponse? = null
}
