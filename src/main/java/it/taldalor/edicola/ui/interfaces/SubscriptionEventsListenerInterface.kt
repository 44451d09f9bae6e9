package it.taldalor.edicola.ui.interfaces

/** Receives the subscription state changes (0 = no active subscription). */
interface SubscriptionEventsListenerInterface {
    fun onUserSubscriptionStatusChanged(subscription: Int)

    fun onUserSubscriptionError(error: String)
}
