package it.taldalor.edicola.utils

import android.content.Context
import android.os.Build

import it.taldalor.edicolacustom.BuildConfig

import org.json.JSONArray
import org.json.JSONObject

/**
 * App configuration, read from the config and labels JSON assets ([CONFIG_FILE_NAME],
 * [LABELS_FILE_NAME]) and from the services configuration the backend sends ([servicesConfigMap]).
 *
 * Config keys (all optional; a missing key gives "", false or 0):
 * `app_id`, `hydra_service_url`, `hydra_service_url_preview`, `url_static_files`,
 * `url_static_files_preview`, `article_template_url`, `preview`, `debug_adv`,
 * `debug_http_requests`, `cookie_adv_id` ({`url`, `name`, `domain`, `path`}),
 * `vpn_cookie_enabled`, `vpn_cookie_username`, `vpn_cookie_password`, `related_apps` (array of
 * objects of strings), `aso_enabled`, `aso_app_version`, `aso_first_opening`,
 * `aso_second_opening`, `aso_button1_link`, `aso_button2_link`, `banner_info_enabled`,
 * `banner_info_start`, `banner_info_end` (seconds), `services` (object: default service vars,
 * used for the keys the backend has not sent).
 * Label keys: `aso_message`, `aso_button1_text`, `aso_button2_text`, `aso_button3_text`,
 * `banner_info_title`, `banner_info_content`.
 */
open class Settings(configJson: String, labelsJson: String) {

    companion object {
        const val CONFIG_FILE_NAME = "config.json"
        const val LABELS_FILE_NAME = "labels.json"

        /** Service var: URL of the SSO transaction that validates in-app purchases. */
        const val CONFIG_VAR_SSO_TRANSACTION = "sso_transaction"

        private const val CONFIG_SERVICES = "services"

        private fun parse(json: String): JSONObject = if (json.isBlank()) JSONObject() else JSONObject(json)

        private fun withTrailingSlash(url: String): String = if (url == "" || url.endsWith("/")) url else "$url/"
    }

    /** Reads the service vars: the backend's value, else the config's default, else "". */
    class ConfigVarsManager(private val settings: Settings) {
        fun getServiceVar(key: String): String {
            return settings.servicesConfigMap?.get(key) ?: settings.defaultServiceVars[key] ?: ""
        }
    }

    protected val config: JSONObject = parse(configJson)
    protected val labels: JSONObject = parse(labelsJson)

    private val defaultServiceVars: Map<String, String> = config.optJSONObject(CONFIG_SERVICES)?.let { services ->
        services.keys().asSequence().associateWith { services.opt(it)?.toString() ?: "" }
    } ?: emptyMap()

    /** Services configuration sent by the backend; null until it is loaded (or after a reset). */
    var servicesConfigMap: Map<String, String>? = null

    val configVarsManager = ConfigVarsManager(this)

    /** Stage/preview environment, switched on by the `dsh://env/Stage` link. */
    var preview: Boolean = config.optBoolean("preview", false)

    val appId: String = config.optString("app_id", "")
    val appVersion: String = BuildConfig.VERSION_NAME

    val osName: String = "Android"
    val osVersion: String = Build.VERSION.RELEASE ?: ""
    val deviceModel: String = Build.MODEL ?: ""
    val deviceManufacturer: String = Build.MANUFACTURER ?: ""
    val formattedDeviceType: String
        get() = "$deviceManufacturer $deviceModel - $osName $osVersion"

    /** The app's own device id; "" until [init] has run. */
    var deviceId: String = ""
        private set

    @Suppress("PropertyName")
    val DEBUG_ADV: Boolean = config.optBoolean("debug_adv", false)
    @Suppress("PropertyName")
    val DEBUG_HTTP_REQUESTS: Boolean = config.optBoolean("debug_http_requests", false)

    private val hydraServiceUrlProduction = withTrailingSlash(config.optString("hydra_service_url", ""))
    private val hydraServiceUrlPreview = withTrailingSlash(config.optString("hydra_service_url_preview", ""))
    /** Base URL of the backend; always ends with "/" (Retrofit needs it). */
    val hydraServiceUrl: String
        get() = if (preview && hydraServiceUrlPreview != "") hydraServiceUrlPreview else hydraServiceUrlProduction

    private val urlStaticFilesProduction = config.optString("url_static_files", "")
    private val urlStaticFilesPreview = config.optString("url_static_files_preview", "")
    val urlStaticFiles: String
        get() = if (preview && urlStaticFilesPreview != "") urlStaticFilesPreview else urlStaticFilesProduction

    private val articleTemplateUrl: String = config.optString("article_template_url", "")

    val cookieAdvId: CookieInfo = config.optJSONObject("cookie_adv_id").let {
        CookieInfo(
            url = it?.optString("url", "") ?: "",
            name = it?.optString("name", "") ?: "",
            domain = it?.optString("domain", "") ?: "",
            path = it?.optString("path", "/") ?: "/"
        )
    }

    /** Related apps, each a map with the CustomSettings.CONFIG_FIELD_EXT_APPS_* fields; null when none is configured. */
    val relatedAppsSettings: List<Map<String, String>>? = config.optJSONArray("related_apps")?.let { toListOfMaps(it) }

    // VPN cookie (preview environment)
    private val vpnCookieEnabled: Boolean = config.optBoolean("vpn_cookie_enabled", false)
    val vpnCookieUsername: CharSequence? = config.optString("vpn_cookie_username", "")
    val vpnCookiePassword: CharSequence? = config.optString("vpn_cookie_password", "")
    var userDefinedCookieUsername: String = ""
    var userDefinedCookiePassword: String = ""

    fun vpnCookieEnabled(): Boolean = vpnCookieEnabled

    // Store-rating (ASO) dialog
    val asoIsEnabled: Boolean = config.optBoolean("aso_enabled", false)
    val asoAppVersion: String = config.optString("aso_app_version", "")
    val asoFirstOpening: Int = config.optInt("aso_first_opening", 0)
    val asoSecondOpening: Int = config.optInt("aso_second_opening", 0)
    val asoButton1Link: String = config.optString("aso_button1_link", "")
    val asoButton2Link: String = config.optString("aso_button2_link", "")
    val asoMessage: String = labels.optString("aso_message", "")
    val asoButton1Text: String = labels.optString("aso_button1_text", "")
    val asoButton2Text: String = labels.optString("aso_button2_text", "")
    val asoButton3Text: String = labels.optString("aso_button3_text", "")

    // Timed info banner
    val isBannerInfoEnabled: Boolean = config.optBoolean("banner_info_enabled", false)
    private val bannerInfoStart: Long = config.optLong("banner_info_start", 0L)
    private val bannerInfoEnd: Long = config.optLong("banner_info_end", 0L)
    private val bannerInfoTitle: String = labels.optString("banner_info_title", "")
    private val bannerInfoContent: String = labels.optString("banner_info_content", "")

    /** Start of the banner window in seconds (0 = none). */
    fun bannerInfoStart(): Long = bannerInfoStart
    /** End of the banner window in seconds (0 = none). */
    fun bannerInfoEnd(): Long = bannerInfoEnd
    fun bannerInfoTitle(): String = bannerInfoTitle
    fun bannerInfoContent(): String = bannerInfoContent

    /**
     * Loads what needs a context (the device id, created once and kept in the preferences).
     * DSApplication calls it right after createSettings().
     */
    open fun init(context: Context) {
        deviceId = PreferencesManager.getDeviceId(context)
    }

    /**
     * URL of the page the article is shown in. A tablet or dark-mode request adds `tablet=1` /
     * `dark=1` to its query; with both false it is the configured URL as it is.
     */
    fun getArticleTemplateUrl(tablet: Boolean, darkMode: Boolean): String {
        val params = mutableListOf<String>()
        if (tablet) params.add("tablet=1")
        if (darkMode) params.add("dark=1")
        if (params.isEmpty()) return articleTemplateUrl
        val separator = if (articleTemplateUrl.contains("?")) "&" else "?"
        return articleTemplateUrl + separator + params.joinToString("&")
    }

    private fun toListOfMaps(array: JSONArray): List<Map<String, String>> {
        val list = mutableListOf<Map<String, String>>()
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            list.add(item.keys().asSequence().associateWith { item.opt(it)?.toString() ?: "" })
        }
        return list
    }
}

/**
 * A cookie the app writes into the web views: the site [url] it belongs to, its [name], [domain]
 * and [path].
 */
data class CookieInfo(val url: String, val name: String, val domain: String, val path: String)
