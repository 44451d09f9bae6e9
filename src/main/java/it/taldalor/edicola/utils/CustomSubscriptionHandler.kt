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

    /** Asks the backend about the account uid; null (signed out) or no answer clears the state. */
    suspend fun refresh(uid: String?) = update(uid?.let { repository.getAuth(it) })

    /** Keeps [auth]; a subscriber counts as 1 subscription. Listeners hear of each change. */
    fun update(auth: AuthResponse?) {
        lastAuthInfo = auth
        val subscriptions = if (auth?.is_subscriber == true) 1 else 0
        if (subscriptions == cachedUserSubscriptions) return
        cachedUserSubscriptions = subscriptions
        notifySubscriptionStatusChanged()
    }
}
