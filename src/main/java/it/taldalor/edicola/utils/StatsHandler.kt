package it.taldalor.edicola.utils

/** Analytics: page views and actions, each with its parameters. */
abstract class StatsHandler {

    /** What the analytics know of the user (logged, subscribed …), sent with the events. */
    data class UserInfo(
        val generalEventId: String,
        val loggedService: String,
        val subscriptionStatus: String,
        val promoId: String,
        val productId: String,
        val userType: String,
        val zone: String
    )

    abstract fun trackPage(name: String, params: Map<String, Any>)

    abstract fun trackAction(name: String, params: Map<String, Any>)

    /** Called when a screen of the app comes to the front again. */
    abstract fun initTrackingOnResume()

    /** The paywall query of an issue the user may not open, with the tracking parameters added. */
    abstract fun addOpenIssueTrackingParams(query: String): Any
}
