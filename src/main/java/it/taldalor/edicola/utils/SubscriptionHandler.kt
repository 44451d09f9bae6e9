package it.taldalor.edicola.utils

import it.taldalor.edicola.ui.interfaces.SubscriptionEventsListenerInterface

/** Subscription state of the user, and the listeners of its changes. */
open class SubscriptionHandler {
    /** Number of active subscriptions last known (0 = none). */
    open var cachedUserSubscriptions: Int = 0

    private val listeners = mutableListOf<SubscriptionEventsListenerInterface>()

    fun addSubscriptionEventsListener(listener: SubscriptionEventsListenerInterface) {
        if (listener !in listeners) listeners += listener
    }

    fun removeSubscriptionEventsListener(listener: SubscriptionEventsListenerInterface) {
        listeners -= listener
    }

    protected fun notifySubscriptionStatusChanged() {
        listeners.toList().forEach { it.onUserSubscriptionStatusChanged(cachedUserSubscriptions) }
    }
}
