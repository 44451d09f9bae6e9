package it.taldalor.edicola.utils

/** Subscription state of the user. */
open class SubscriptionHandler {
    /** Number of active subscriptions last known (0 = none). */
    open var cachedUserSubscriptions: Int = 0
}
