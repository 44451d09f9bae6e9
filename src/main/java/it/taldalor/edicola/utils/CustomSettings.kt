package it.taldalor.edicola.utils

/**
 * Settings of this app flavour. Adds `hash_id_field_name` to the config (default "hash_id"): the
 * field of the backend's auth profile that holds the user's hash id.
 */
class CustomSettings(configJson: String, labelsJson: String) : Settings(configJson, labelsJson) {

    companion object {
        // Service vars (keys of the services configuration)
        const val CONFIG_VAR_PARSE_ENABLED = "parse_enabled"
        const val CONFIG_VAR_PARSE_APPLICATION_ID = "parse_application_id"
        const val CONFIG_VAR_PARSE_CLIENT_KEY = "parse_client_key"
        const val CONFIG_VAR_PARSE_SERVER_URL = "parse_server_url"
        const val CONFIG_VAR_SSO_TIMEOUT_PROCEDURE = "timeout_procedure"
        const val CONFIG_VAR_SSO_SET_ALL_COOKIES = "sso_set_all_cookies"
        const val CONFIG_VAR_SSO_SET_ALL_COOKIES_CUSTOM = "sso_set_all_cookies_custom"
        const val CONFIG_VAR_SSO_UNSET_ALL_COOKIES = "sso_unset_all_cookies"
        const val CONFIG_VAR_SSO_UNSET_ALL_COOKIES_CUSTOM = "sso_unset_all_cookies_custom"
        const val CONFIG_VAR_IUBENDA_SITE_ID = "iubenda_site_id"
        const val CONFIG_VAR_IUBENDA_COOKIE_POLICY_ID = "iubenda_cookie_policy_id"
        const val CONFIG_VAR_IUBENDA_DEFAULT_CONSENT_VALUE = "iubenda_default_consent_value"
        const val CONFIG_VAR_IUBENDA_POSITIVE_CONSENT_VALUE = "iubenda_positive_consent_value"
        const val CONFIG_VAR_CONTACT_US_ACTION = "contact_us_action"
        const val CONFIG_VAR_CONTACT_US_LABEL = "contact_us_label"
        const val CONFIG_VAR_AR_VANTAGGI_ABBONAMENTI_LINK = "ar_vantaggi_abbonamenti_link"
        const val CONFIG_VAR_TRACKING_LOGGED_VALUE = "tracking_logged_value"
        const val CONFIG_VAR_TRACKING_NOT_LOGGED_VALUE = "tracking_not_logged_value"
        const val CONFIG_VAR_TRACKING_LOGGED_NEWSPAPER_VALUE = "tracking_logged_newspaper_value"
        /** JSON array of the profile dialog's buttons (see GigyaProfileHandler.updateProfileButtonsList). */
        const val CONFIG_VAR_PROFILE_BUTTONS = "profile_buttons"
        /** URL of the paywall page; a paywall link's query is appended to it. */
        const val CONFIG_VAR_PAYWALL_URL = "paywall_url"
        /** JSON array of the side menu's entries (see CustomSideNavViewsFactory.createMenuItems). */
        const val CONFIG_VAR_SIDE_NAV_MENU = "side_nav_menu"
        /** Ad unit id of the banner at the bottom of the newsstand (see NewsstandFragment). */
        const val CONFIG_VAR_ADV_BANNER_NEWSSTAND = "adv_banner_newsstand"

        // Fields of each entry of Settings.relatedAppsSettings
        const val CONFIG_FIELD_EXT_APPS_PACKAGE_NAME = "package_name"
        const val CONFIG_FIELD_EXT_APPS_EXT_FILENAME = "ext_filename"
    }

    val hashIdFieldName: String = config.optString("hash_id_field_name", "hash_id")
}
