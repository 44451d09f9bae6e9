package it.taldalor.edicola.utils

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import it.taldalor.edicola.CustomDSApplication
import it.taldalor.edicola.repositories.HydraRepository
import it.taldalor.edicola.ui.interfaces.SubscriptionEventsListenerInterface

import timber.log.Timber

/**
 * Analytics through Firebase Analytics, sent only while the user's consent is given. Each event
 * carries its own parameters, the user info (logged, subscribed …; kept up to date on login and
 * subscription changes), the app/device context and the custom parameters of the services
 * configuration, in that order of precedence, up to Firebase's limit of parameters per event. Page
 * and parameter names are translated with the app's key maps (google_screenview_keys.json,
 * google_elements_keys.json, google_keys.json) when they list them.
 */
class CustomStatsHandler(
    private val application: CustomDSApplication,
    private val subscriptionHandler: CustomSubscriptionHandler,
    private val hydraRepository: HydraRepository,
    privacyHandler: PrivacyHandler,
    private val settings: Settings,
    private val profileHandler: ProfileHandler
) : StatsHandler(), OnUserLoginStatusChanged, OnConsentsChangedListener, SubscriptionEventsListenerInterface {

    companion object {
        const val LOGGED_SERVICE = "gigya"
        /** Source added to the paywall query when an issue can't be opened. */
        const val OPEN_ISSUE_SOURCE = "APP_ISSUE"

        private const val MAX_PARAM_VALUE_LENGTH = 100
        private const val MAX_PARAMS = 25
    }

    @Volatile
    private var enabled: Boolean = privacyHandler.isPrivacyConsentGiven

    @Volatile
    private var customParams: Map<String, String> = emptyMap()

    @Volatile
    private var userInfo: UserInfo = currentUserInfo()

    private val contextInfo: StatsContextInfo by lazy { application.createStatsContextInfo() }
    private val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(application) }

    private val screenNames: Map<String, String> by lazy { keyMap { application.getAnalyticsScreenNames() } }
    private val elementNames: Map<String, String> by lazy { keyMap { application.getAnalyticsElements() } }
    private val paramNames: Map<String, String> by lazy { keyMap { application.getAnalyticsKeys() } }

    init {
        subscriptionHandler.addSubscriptionEventsListener(this)
    }

    /** Keeps the service vars sent with every event; the user info is computed again from them. */
    fun updateCustomParams(params: Map<String, String>) {
        customParams = HashMap(params)
        userInfo = currentUserInfo()
    }

    override fun trackPage(name: String, params: Map<String, Any>) {
        if (!enabled) return
        val bundle = buildParams(params)
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenNames[name] ?: name)
        send(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    override fun trackAction(name: String, params: Map<String, Any>) {
        if (!enabled) return
        send(elementNames[name] ?: name, buildParams(params))
    }

    override fun initTrackingOnResume() {
        userInfo = currentUserInfo()
    }

    override fun addOpenIssueTrackingParams(query: String): Any {
        if (query.split("&").any { it.startsWith("source=") }) return query
        val separator = if (query == "") "" else "&"
        return "$query${separator}source=$OPEN_ISSUE_SOURCE"
    }

    override fun handleLoginStatusChanged(logged: Boolean) {
        userInfo = currentUserInfo()
    }

    override fun handleConsents(status: Boolean) {
        enabled = status
    }

    override fun onUserSubscriptionStatusChanged(subscription: Int) {
        userInfo = currentUserInfo()
    }

    /** A failed subscription check changes nothing the events carry. */
    override fun onUserSubscriptionError(error: String) = Unit

    private fun currentUserInfo(): UserInfo = getAnalyticsUserInfo(subscriptionHandler, settings, LOGGED_SERVICE)

    private fun buildParams(params: Map<String, Any>): Bundle {
        val all = LinkedHashMap<String, Any>(params)
        val user = mapOf(
            "general_event_id" to userInfo.generalEventId,
            "logged_service" to userInfo.loggedService,
            "subscription_status" to userInfo.subscriptionStatus,
            "promo_id" to userInfo.promoId,
            "product_id" to userInfo.productId,
            "user_type" to userInfo.userType,
            "zone" to userInfo.zone,
            "logged" to if (profileHandler.isLogged()) "1" else "0"
        )
        for (more in listOf(user, contextInfo.toParams(), customParams)) {
            for ((key, value) in more) all.putIfAbsent(key, value)
        }

        val bundle = Bundle()
        for ((key, value) in all.entries.take(MAX_PARAMS)) {
            val name = paramNames[key] ?: key
            when (value) {
                is Int -> bundle.putLong(name, value.toLong())
                is Long -> bundle.putLong(name, value)
                is Float -> bundle.putDouble(name, value.toDouble())
                is Double -> bundle.putDouble(name, value)
                else -> bundle.putString(name, value.toString().take(MAX_PARAM_VALUE_LENGTH))
            }
        }
        return bundle
    }

    private fun send(event: String, bundle: Bundle) {
        Timber.d("STATS %s %s", event, bundle)
        firebaseAnalytics.logEvent(event, bundle)
    }

    /** A key map of the app; an asset that is missing or unreadable gives no translation. */
    private fun keyMap(read: () -> Map<String, String>?): Map<String, String> {
        return try {
            read() ?: emptyMap()
        } catch (e: RuntimeException) {
            Timber.w(e, "Analytics key map not available")
            emptyMap()
        }
    }
}
