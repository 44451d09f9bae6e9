/*
 * Builds the StatsHandler.UserInfo sent with tracking events from two facts: whether the last auth
 * profile holds a value under the configured hash id field, and whether the cached subscription
 * count is non-zero. Each of the two functions reads the three tracking ids from the service
 * config vars and picks one of four fixed value sets. They fill promo, product and zone from the
 * auth response only when there are subscriptions. Every step of the two functions matches, so for
 * the same inputs they return the same values.
 */
package it.taldalor.edicola.utils

import it.taldalor.edicola.models.remote.AuthResponse

/**
 * Both casts throw ClassCastException unless the handler is a CustomSubscriptionHandler and the
 * settings a CustomSettings, so callers must pass those types.
 */
fun getWebtrekkUserInfo(subscriptionHandler: SubscriptionHandler, settings: Settings, loggedService: String): StatsHandler.UserInfo {
    val userSubscriptionsCount: Int = subscriptionHandler.cachedUserSubscriptions

    val authResponse: AuthResponse? = (subscriptionHandler as CustomSubscriptionHandler).lastAuthInfo

    val profile = authResponse?.profile

    // A missing profile, a profile without the hash id field, or one that maps it to null all
    // count as not logged.
    val userLogged = profile?.get((settings as CustomSettings).hashIdFieldName) != null

    val idLoggedGeneralEventValue = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_TRACKING_LOGGED_VALUE)
    val idNotLoggedGeneralEventValue = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_TRACKING_NOT_LOGGED_VALUE)
    val idSubscriptionGeneralEventValue = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_TRACKING_LOGGED_NEWSPAPER_VALUE)

    val userType = profile?.get("user_type") ?: ""
    return when {
        // Neither logged nor subscribed: the not-logged tracking id, "/" and only placeholder
        // texts.
        !userLogged && userSubscriptionsCount == 0 -> {
            StatsHandler.UserInfo(
                idNotLoggedGeneralEventValue,
                "/",
                "stato-off",
                "no-promo",
                "no-product",
                "no-user",
                "no-zone"
            )
        }
        // Subscribed without a login: any non-zero count lands here, negative included. It uses
        // the subscription tracking id and "/" instead of loggedService, and a missing zone
        // becomes "" rather than "no-zone".
        !userLogged && userSubscriptionsCount != 0 -> {
            StatsHandler.UserInfo(
                idSubscriptionGeneralEventValue,
                "/",
                "stato-on",
                authResponse?.promo_id ?: "no-promo",
                authResponse?.product_id ?: "no-product",
                "utente anonimo itunes",
                authResponse?.zona ?: ""
            )
        }
        // Logged but not subscribed: loggedService and the profile user type are sent while promo,
        // product and zone stay placeholders; userType is "" when the profile has no user_type.
        userLogged && userSubscriptionsCount == 0 -> {
            StatsHandler.UserInfo(
                idLoggedGeneralEventValue,
                loggedService,
                "stato-off",
                "no-promo",
                "no-product",
                userType,
                "no-zone"
            )
        }
        else -> {
            // Logged and subscribed: a profile with the hash id and a count of 2 sends "stato-on"
            // with the auth response's promo, product and zone, falling back to "no-promo",
            // "no-product" and "".
            StatsHandler.UserInfo(
                idLoggedGeneralEventValue,
                loggedService,
                "stato-on",
                authResponse?.promo_id ?: "no-promo",
                authResponse?.product_id ?: "no-product",
                userType,
                authResponse?.zona ?: ""
            )
        }
    }
}

/**
 * Steps, casts and the four cases match getWebtrekkUserInfo one for one, so both return the same
 * UserInfo for the same inputs and the same ClassCastException preconditions apply.
 */
fun getAnalyticsUserInfo(subscriptionHandler: SubscriptionHandler, settings: Settings, loggedService: String): StatsHandler.UserInfo {
    val userSubscriptionsCount: Int = subscriptionHandler.cachedUserSubscriptions

    val authResponse: AuthResponse? = (subscriptionHandler as CustomSubscriptionHandler).lastAuthInfo

    val profile = authResponse?.profile

    val userLogged = profile?.get((settings as CustomSettings).hashIdFieldName) != null

    val idLoggedGeneralEventValue = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_TRACKING_LOGGED_VALUE)
    val idNotLoggedGeneralEventValue = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_TRACKING_NOT_LOGGED_VALUE)
    val idSubscriptionGeneralEventValue = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_TRACKING_LOGGED_NEWSPAPER_VALUE)

    val userType = profile?.get("user_type") ?: ""
    return when {
        !userLogged && userSubscriptionsCount == 0 -> {
            StatsHandler.UserInfo(
                idNotLoggedGeneralEventValue,
                "/",
                "stato-off",
                "no-promo",
                "no-product",
                "no-user",
                "no-zone"
            )
        }
        !userLogged && userSubscriptionsCount != 0 -> {
            StatsHandler.UserInfo(
                idSubscriptionGeneralEventValue,
                "/",
                "stato-on",
                authResponse?.promo_id ?: "no-promo",
                authResponse?.product_id ?: "no-product",
                "utente anonimo itunes",
                authResponse?.zona ?: ""
            )
        }
        userLogged && userSubscriptionsCount == 0 -> {
            StatsHandler.UserInfo(
                idLoggedGeneralEventValue,
                loggedService,
                "stato-off",
                "no-promo",
                "no-product",
                userType,
                "no-zone"
            )
        }
        else -> {
            StatsHandler.UserInfo(
                idLoggedGeneralEventValue,
                loggedService,
                "stato-on",
                authResponse?.promo_id ?: "no-promo",
                authResponse?.product_id ?: "no-product",
                userType,
                authResponse?.zona ?: ""
            )
        }
    }
}
