/*
 * Customizes the base DSApplication: it sets up per-process WebView storage, Salesforce,
 * optionally Parse, and the Facebook SDK at startup, then supplies the concrete handlers through
 * the init* factory overrides. Those factories depend on each other. initProfileHandler builds the
 * CustomSubscriptionHandler that initSubscriptionHandler later returns, and initStatsHandler and
 * initHiddenFragmentFactory only build something once the subscription, privacy and profile
 * handlers already exist. As a profile and privacy listener, the class turns Firebase collection
 * and AppsFlyer state on or off, refreshes Salesforce status and pushes user identifiers to the
 * Parse installation. It also reads flat JSON key maps from assets and builds the rows of the info
 * page.
 */
package it.taldalor.edicola

import android.os.Build
import android.webkit.WebView
import com.appsflyer.AppsFlyerLib
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nielsen.app.sdk.AppSdk
import com.parse.Parse
import com.parse.ParseInstallation
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkManager
import it.taldalor.dshinapppurchase.PurchaseConfig
import it.taldalor.edicola.common.isDeepLink
import it.taldalor.edicola.common.setCookieFromInfo
import it.taldalor.edicola.models.local.AppsFlyerStatus
import it.taldalor.edicola.models.local.InfoRow
import it.taldalor.edicola.repositories.CustomHydraRepository
import it.taldalor.edicola.repositories.HydraRepository
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.interfaces.HiddenFragmentFactoryInterface
import it.taldalor.edicola.ui.interfaces.PrivacyEventsInterface
import it.taldalor.edicola.ui.interfaces.ProfileEventsListenerInterface
import it.taldalor.edicola.ui.views.SideNavFooter
import it.taldalor.edicola.utils.AppDeepLinks
import it.taldalor.edicola.utils.CustomAuthIssuesHandler
import it.taldalor.edicola.utils.CustomPaymentsHandler
import it.taldalor.edicola.utils.CustomSettings
import it.taldalor.edicola.utils.CustomSideNavViewsFactory
import it.taldalor.edicola.utils.CustomStatsHandler
import it.taldalor.edicola.utils.CustomSubscriptionHandler
import it.taldalor.edicola.utils.EntitlementHandler
import it.taldalor.edicola.utils.getAdvIdInfo
import it.taldalor.edicola.utils.GigyaProfileHandler
import it.taldalor.edicola.utils.HiddenFragmentFactory
import it.taldalor.edicola.utils.IubendaPrivacyHandler
import it.taldalor.edicola.utils.OnConsentsChangedListener
import it.taldalor.edicola.utils.OnUserLoginStatusChanged
import it.taldalor.edicola.utils.PrivacyHandler
import it.taldalor.edicola.utils.ProfileHandler
import it.taldalor.edicola.utils.SalesforceHandler
import it.taldalor.edicola.utils.Settings
import it.taldalor.edicola.utils.SideNavViewsFactory
import it.taldalor.edicola.utils.StatsContextInfo
import it.taldalor.edicola.utils.StatsHandler
import it.taldalor.edicola.utils.SubscriptionHandler
import it.taldalor.utils.Utils
import java.io.FileNotFoundException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

class CustomDSApplication : DSApplication(), ProfileEventsListenerInterface, PrivacyEventsInterface {

    /**
     * Starts STOPPED and is changed only inside the synchronized setAppsFlyerEnabled.
     */
    var appsFlyerStatus: AppsFlyerStatus = AppsFlyerStatus.STOPPED

    /**
     * Resolved from appComponent on first access. When it is null, no EntitlementHandler is
     * installed and initStatsHandler returns null.
     */
    private val mHydraRepository: HydraRepository? by lazy {
        appComponent.provideHydraRepository()
    }

    /**
     * Built on first use, which happens in initProfileHandler when the subscription handler is
     * created.
     */
    private val mCustomHydraRepository: CustomHydraRepository by lazy {
        CustomHydraRepository(appComponent.provideHydraService(), appComponent.provideConfigurationDb(), this)
    }

    /**
     * Written by initProfileHandler and read by initSubscriptionHandler, so the profile handler
     * must be initialised before the subscription handler.
     */
    private var _subscriptionHandler : CustomSubscriptionHandler? = null
    /**
     * Armed on login and consumed by the next onUserDataReceived, which resets it to false, so
     * Salesforce and stats react once per login.
     */
    private var enableSalesforceOnUserDataReceived = false
    private var salesforceSdk: SalesforceHandler? = null
    /**
     * Assigned in onCreate. Reading it earlier, for example from a login callback, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var parseEnabled: String

    override fun onCreate() {
        // From API 28 a WebView data directory cannot be shared between processes, so each
        // secondary process gets its own suffix. This must happen before any WebView is used in
        // the process, which is why it runs before super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName: String = getProcessName()
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }

        super.onCreate()
        // Runs after super.onCreate. Until salesforceSdk is assigned here, the salesforceSdk?.set*
        // calls in the handler factories do nothing.
        initializeSalesforce()
        // Parse is enabled only when the value is exactly "true". "TRUE", "1" or an empty value
        // leave it off, and the same check is repeated in the login callbacks.
        parseEnabled = DSApplication.settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_PARSE_ENABLED)
        if (parseEnabled == "true") {
            initializeParse()
        }
        // Facebook SDK runtime failures are only logged, so they do not abort application startup.
        try {
            FacebookSdk.sdkInitialize(applicationContext)
            FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS)
            FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS)
        } catch (e: RuntimeException) {
            Timber.w(e)
        }
        Timber.i("APPLICATION ON CREATE FINISH HERE")
    }

    override fun init() {
        super.init()
        AppSdk.registerLifeCycleObserver(this)
        DSApplication.audioNotificationIcon = it.taldalor.edicolacustom.R.drawable.ic_notification
        // The entitlement handler is installed only when the repository resolved to non-null.
        mHydraRepository?.let { PurchaseConfig.entitlementHandler = EntitlementHandler(it) }
        // Script injected in web pages to forward the audio player events to the app
        DSApplication.playerJsObserver = "(function() {\n            \n            const EVENT_PREFIX = \"gdwc-audio-player-\"\n            const playedPlayerEvents  = EVENT_PREFIX + 'played';\n            const pausedPlayerEvents  = EVENT_PREFIX + 'paused';\n            const stoppedPlayerEvents = EVENT_PREFIX + 'stopped';\n            const EVENT_PLAY = \"play\"\n            const EVENT_PAUSE = \"pause\"\n            const EVENT_STOP = \"stop\"\n            const playerTag = \"gdwc-audio-player\";\n            const playerStatusAttrName = \"playback-status\";\n            const sessionVarName = \"gdwc_audio_player_item_data\";\n            const targetNodes = document.getElementsByTagName(playerTag);\n            const playersFound = targetNodes.length;\n            const config = { attributes: true, attributeOldValue: true };\n            // Add player events listener\n            \n            function trackEvent(eventId){\n                const trackInfo = window.sessionStorage.getItem(sessionVarName);\n                console.log(\"---Logging event -> tracking \" + eventId);\n               \n                AndroidPlayerListener.onPlayerStatusChanged(eventId, trackInfo);\n            }\n            \n            document.addEventListener(playedPlayerEvents, (event) => {\n//                 console.log(\"---Logging event -> event \", JSON.stringify(event));\n//                 console.log(\"---Logging event -> detail \", JSON.stringify(event.detail));\n//                 console.log(\"---Logging event -> audio \", JSON.stringify(event.detail.audioEl));\n                 trackEvent(EVENT_PLAY)\n            });\n            document.addEventListener(pausedPlayerEvents, (event) => {\n                 trackEvent(EVENT_PAUSE)\n            });\n            document.addEventListener(stoppedPlayerEvents, (event) => {\n                 trackEvent(EVENT_STOP)\n            });\n            \n            window.debugPlayer = function(timestamp) {\n                const trackInfo = window.sessionStorage.getItem(sessionVarName);\n                console.log(\"Session trackInfo: \" + trackInfo);\n                for(const targetNode of targetNodes) {\n                    const playerStatus = targetNode.getAttribute(playerStatusAttrName); \n                    console.log(\"FOUND PLAYER WITH STATUS: \" + playerStatus + \" AT \" + timestamp);\n                }\n            }\n            \n            window.resetCurrentPlayer = function() {\n                  const playerName = window.sessionStorage.getItem(playerTag); \n                  document.dispatchEvent(          \n                    new CustomEvent('gdwc-audio-player-close', {\n                        bubbles: true,\n                        composed: true,\n                        detail: {\n                          name: playerName,\n                        },\n                     })\n                   );\n            }\n\n            return playersFound;    \n        })()"
            /** FIREBASE ANALYTICS */
        val areConsentsGiven = (DSApplication.privacyHandler as IubendaPrivacyHandler?)?.areAllConsentsGiven() ?: false
        // Consents count as not given when no privacy handler exists, for example when the Iubenda
        // ids are empty, so Firebase and AppsFlyer start in their disabled state.
        setFirebaseAnalyticsEnabled(areConsentsGiven)
        setAppsFlyerEnabled(areConsentsGiven)
        updateSideNavFooterLinks()
    }

    /**
     * Returns null when the config value does not parse as a Long. For example "30" gives 30L,
     * while "" or "30s" throws, is logged, and gives null.
     */
    fun getGigyaTimeout(): Long? {
        var time: Long? = null
        try {
            time = DSApplication.settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_SSO_TIMEOUT_PROCEDURE).toLong()
        } catch (exception: Exception) {
            Timber.e("Cannot cast timeout_procedure to Long")
        }
        return time
    }

    override fun createSettings(): Settings {
        // Settings are built from two asset files: the configuration and the labels.
        return CustomSettings(getFromAsset(Settings.CONFIG_FILE_NAME), getFromAsset(Settings.LABELS_FILE_NAME))
    }

    override fun initPrivacyHandler(): PrivacyHandler? {
        var privacyHandler: PrivacyHandler? = null
        val configVarsManager = DSApplication.settings.configVarsManager
        val siteId = configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_IUBENDA_SITE_ID)
        val cookieId = configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_IUBENDA_COOKIE_POLICY_ID)
        val defaultConsentValue = configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_IUBENDA_DEFAULT_CONSENT_VALUE)
        val positiveConsentValue = configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_IUBENDA_POSITIVE_CONSENT_VALUE)
        // The Iubenda handler is created only when both the site id and the cookie policy id are
        // non-empty; otherwise this returns null and the app runs without a privacy handler.
        if (siteId != "" && cookieId != "") {
            privacyHandler = IubendaPrivacyHandler(this, DSApplication.settings as CustomSettings)
            privacyHandler.initIubenda(siteId, cookieId, defaultConsentValue, positiveConsentValue)
            privacyHandler.addPrivacyEventsListener(this)
            salesforceSdk?.setPrivacyHandler(privacyHandler)
        }
        return privacyHandler
    }

    override fun initProfileHandler(): ProfileHandler {
        // The subscription handler must exist before the profile handler, because
        // GigyaProfileHandler is constructed around it.
        val devicesList = getDevicesList()
        val subscriptionHandler = CustomSubscriptionHandler(this, mCustomHydraRepository, devicesList, DSApplication.settings as CustomSettings)
        _subscriptionHandler = subscriptionHandler
        val profileHandler = GigyaProfileHandler(
            this,
            subscriptionHandler,
            DSApplication.settings
        )
        profileHandler.init()
        profileHandler.addProfileEventsListener(this)
        salesforceSdk?.setProfileHandler(profileHandler)
        return profileHandler
    }

    override fun initSubscriptionHandler(): SubscriptionHandler {
        // Throws NullPointerException if initProfileHandler has not run first, because only that
        // method assigns _subscriptionHandler.
        return _subscriptionHandler!!
    }

    override fun initStatsHandler() : StatsHandler?{
        var statsHandler : StatsHandler? = null
        // All four dependencies are required; if any one is null, no stats handler is created and
        // null is returned.
        mHydraRepository?.let { repo ->
            subscriptionHandler?.let { subsHandler ->
                privacyHandler?.let { privacy ->
                    profileHandler?.let {
                        statsHandler = CustomStatsHandler(this, subsHandler as CustomSubscriptionHandler, repo, privacy, settings, profileHandler = it)
                    }
                }
            }
        }
        return statsHandler
    }

    override fun initPaymentsHandler(): CustomPaymentsHandler {
        return CustomPaymentsHandler(this, DSApplication.settings as CustomSettings)
    }

    override fun initAuthIssuesHandler(): CustomAuthIssuesHandler {
        return CustomAuthIssuesHandler(this, mHydraRepository, getDevicesList())
    }

    override fun initHiddenFragmentFactory(): HiddenFragmentFactoryInterface? {
        var hiddenFragmentFactoryInterface: HiddenFragmentFactoryInterface? = null
        // Needs both the subscription and the profile handler; if either is missing, null is
        // returned.
        subscriptionHandler?.let { subsHandler ->
            DSApplication.profileHandler?.let {
                hiddenFragmentFactoryInterface = HiddenFragmentFactory((it as GigyaProfileHandler), subsHandler as CustomSubscriptionHandler, this)
            }
        }
        return hiddenFragmentFactoryInterface
    }

    fun setCookieAdvId(consented: Boolean) {
        // Each call starts a new coroutine on the main dispatcher in a fresh scope. If
        // getAdvIdInfo yields null, no cookie is written at all.
        CoroutineScope(Job() + Dispatchers.Main).launch {
            val advInfo = getAdvIdInfo(this@CustomDSApplication)
            advInfo?.let {
                val advId = it.id.toString()
                // With consent the advertising id is written to the cookie; without it, an empty
                // value is written with the extra true flag.
                if (consented) {
                    setCookieFromInfo(DSApplication.settings.cookieAdvId, advId)
                } else {
                    setCookieFromInfo(DSApplication.settings.cookieAdvId, "", true)
                }
            }
        }
    }

    override fun initSideNavViewsFactory(): SideNavViewsFactory {
        return CustomSideNavViewsFactory()
    }

    /**
     * Builds one app_id/dev_id map per related app, where the device id is the trimmed content of
     * the file named in that app's config. For example, package "p" and file content " d1\n" give
     * {app_id=p, dev_id=d1}.
     */
    private fun getDevicesList(): List<Map<String, String>> {
        val list = arrayListOf<Map<String, String>>()
        DSApplication.settings.relatedAppsSettings?.let {
            for (app in it) {
                val packageName: String? = app[CustomSettings.CONFIG_FIELD_EXT_APPS_PACKAGE_NAME]
                var deviceId: String? = null
                try {
                    // A missing file leaves deviceId null, so that app is skipped after its stack
                    // trace is printed.
                    deviceId  = app[CustomSettings.CONFIG_FIELD_EXT_APPS_EXT_FILENAME]?.let { fileName -> Utils.getAppFileContent(this, fileName).trim() }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
                // Entries lacking either a package name or a device id are left out, so the list
                // can be shorter than the related apps setting.
                packageName?.let { packageName ->
                    deviceId?.let { deviceId ->
                        list.add(
                            mapOf(
                                Pair("app_id", packageName),
                                Pair("dev_id", deviceId)
                            )
                        )
                    }
                }
            }
        }
        // Returns a read-only copy of the accumulated list.
        return list.toList()
    }

    /**
     * Each of these asset readers parses one asset as a flat JSON object whose values are all
     * strings. A missing asset becomes an empty string before it reaches Gson.
     */
    fun getWebTrekkKeys() : Map<String, String> {
        val mapType = object: TypeToken<Map<String, String>>() {}.type
        val gson = Gson()
        return gson.fromJson(Utils.getJsonFromAssets(this, "webtrekk_keys.json") ?: "", mapType)
    }

    fun getTwipeKeys() : Map<String, String> {
        val mapType = object: TypeToken<Map<String, String>>() {}.type
        val gson = Gson()
        return gson.fromJson(Utils.getJsonFromAssets(this, "twipe_keys.json") ?: "", mapType)
    }

    fun getAnalyticsKeys() : Map<String, String> {
        val mapType = object: TypeToken<Map<String, String>>() {}.type
        val gson = Gson()
        return gson.fromJson(Utils.getJsonFromAssets(this, "google_keys.json") ?: "", mapType)
    }

    fun getAnalyticsElements() : Map<String, String> {
        val mapType = object: TypeToken<Map<String, String>>() {}.type
        val gson = Gson()
        return gson.fromJson(Utils.getJsonFromAssets(this, "google_elements_keys.json") ?: "", mapType)
    }

    fun getAnalyticsScreenNames() : Map<String, String> {
        val mapType = object : TypeToken<Map<String, String>>() {}.type
        val gson = Gson()
        return gson.fromJson(Utils.getJsonFromAssets(this, "google_screenview_keys.json") ?: "", mapType)
    }

    override fun getBottomButtonsRules(): List<MainActivity.BottomButtonRule> {
        // No bottom button rules apply in this application.
        return emptyList()
    }

    /**
     * Reads the application id, client key and server URL from service config; empty values are
     * passed to the builder unchanged.
     */
    private fun initializeParse() {
        val configVarsManager = DSApplication.settings.configVarsManager
        val parseApplicationId = configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_PARSE_APPLICATION_ID)
        val parseClientKey = configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_PARSE_CLIENT_KEY)
        val parseServerUrl = configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_PARSE_SERVER_URL)

        try {
            Parse.initialize(
                Parse.Configuration.Builder(applicationContext)
                    .applicationId(parseApplicationId)
                    .clientKey(parseClientKey)
                    .server(parseServerUrl)
                    .build()
            )
            // Installation fields are saved only after Parse.initialize succeeded; any exception
            // skips them and is just logged.
            saveInstallationParameters()
        } catch (exception: Exception) {
            Timber.e("Error initializing parse")
            exception.printStackTrace()
        }
    }

    private fun initializeSalesforce() {
        // Receives whatever static privacy and profile handlers exist at this moment. Later
        // handlers reach it through setPrivacyHandler and setProfileHandler once salesforceSdk is
        // set.
        val handler = SalesforceHandler(
            this,
            DSApplication.settings,
            DSApplication.privacyHandler,
            DSApplication.profileHandler
        )
        handler.init()
        salesforceSdk = handler
    }

    private fun saveInstallationParameters() {
        // Cached in the companion object, so the same installation is reused for every later save
        // in the process.
        if (installation == null) installation = ParseInstallation.getCurrentInstallation()
        // Send the last modified timestamp
        installation?.put("deviceTokenLastModified", System.currentTimeMillis() / 1000)
        // Send the logged user's identifiers to Parse
        if (profileHandler?.isLogged() == true) {
            val customSubscriptionHandler = subscriptionHandler as CustomSubscriptionHandler?
            customSubscriptionHandler?.lastAuthInfo?.profile?.get("wt_id")?.let {
                installation?.put("wt_id", it)
            }
            customSubscriptionHandler?.lastAuthInfo?.profile?.get("gigyaId")?.let {
                installation?.put("gigyaId", it)
            }
            customSubscriptionHandler?.lastAuthInfo?.profile?.get("hash_id")?.let {
                installation?.put("hash_id", it)
            }
        }
        installation?.put("deviceDetail", DSApplication.settings.formattedDeviceType)
        installation?.put("UUID", DSApplication.settings.deviceId)

        // The save runs asynchronously, and its result is not observed here.
        installation?.saveInBackground()
    }

    override fun onServiceConfigUpdated(services: Map<String, String>?) {
        super.onServiceConfigUpdated(services)
        // A null services map skips the custom refreshes, although the base class still received
        // it.
        services?.let {
            (statsHandler as CustomStatsHandler?)?.updateCustomParams(it)
            profileHandler?.updateProfileButtonsList()
            updateSideNavFooterLinks()
        }
    }

    override fun infoRows() : List<InfoRow> {
        // Rows are added in a fixed order: OS, app version, device model, device ids, then login
        // info.
        var infoRows = mutableListOf<InfoRow>()

        infoRows.add(
            InfoRow(
                label = getString(R.string.info_page_os_label),
                value = DSApplication.settings.osName + " " + DSApplication.settings.osVersion
            )
        )
        infoRows.add(
            InfoRow(
                label = getString(R.string.info_page_app_version_label),
                value = DSApplication.settings.appVersion
            )
        )
        infoRows.add(
            InfoRow(
                label = getString(R.string.info_page_device_model_label),
                value = DSApplication.settings.deviceModel + " " + DSApplication.settings.deviceManufacturer
            )
        )
        // Starts from the settings device id and appends each related app id on a new line. For
        // example "abc" with one related "d1" gives "abc\nd1".
        var deviceIds = DSApplication.settings.deviceId
        getDevicesList().forEach {
            deviceIds += "\n" + it["dev_id"]
        }
        // The row is omitted only when the own id is empty and there are no related apps.
        if (deviceIds != "") {
            infoRows.add(
                InfoRow(
                label = getString(R.string.info_page_device_id_label),
                value = deviceIds
            )
            )
        }
        // The name is skipped when it equals the email, to avoid showing it twice. For example
        // name "Ann", id "42" and email "m" give "Ann\n42\nm", and name "m" gives "42\nm". The row
        // is added even when all three are empty.
        if (profileHandler?.isLogged() == true) {
            var userInfo = ""
            if (getUserName() != "" && getUserName() != getEmail()) {
                userInfo += getUserName()
            }
            if (getProfileUserId() != "") {
                if (userInfo != "") {
                    userInfo += "\n"
                }
                userInfo += getProfileUserId()
            }
            if (getEmail() != "") {
                if (userInfo != "") {
                    userInfo += "\n"
                }
                userInfo += getEmail()
            }
            infoRows.add(
                InfoRow(
                    label = getString(R.string.info_page_login_info_label),
                    value = userInfo
                )
            )
        }

        return infoRows
    }

    private fun getUserName() : String {
        // Returns "" when there is no profile handler; the same holds for getEmail and
        // getProfileUserId.
        return (profileHandler as GigyaProfileHandler?)?.displayName ?: ""
    }

    private fun getEmail() : String {
        return (profileHandler as GigyaProfileHandler?)?.email ?: ""
    }

    private fun getProfileUserId() : String {
        return (profileHandler as GigyaProfileHandler?)?.userId ?: ""
    }

    /**
     * Only a successful auto-login arms the Salesforce flag and refreshes the Parse installation
     * with the now-available user ids.
     */
    override fun onAutoLoginEnded(logged: Boolean) {
        if (logged) {
            enableSalesforceOnUserDataReceived = true
            if (parseEnabled == "true") {
                saveInstallationParameters()
            }
        }
    }

    override fun onLoginError(error: String) {
    }

    override fun onAutoLoginError(error: String) {
    }

    /**
     * A logout updates Salesforce status at once, while a login waits for user data in
     * onUserDataReceived before touching Salesforce.
     */
    override fun onUserLoginStatusChanged(logged: Boolean) {
        if (logged) {
            if (parseEnabled == "true") {
                saveInstallationParameters()
            }
            enableSalesforceOnUserDataReceived = true
        } else {
            salesforceSdk?.handleSalesforceStatus()
        }
    }

    override fun onUserDataReceived(userData: HashMap<String, String>) {
        // Acts only once after each login, because the flag is cleared below whether or not an
        // email was present.
        if (enableSalesforceOnUserDataReceived) {
            // The contact key and Salesforce status are updated only when the user data includes
            // an email; the key falls back to "" without a Gigya handler.
            if (userData[ProfileHandler.USER_DATA_EMAIL] != null) {
                if (salesforceSdk != null)
                    salesforceSdk?.setContactKey((profileHandler as GigyaProfileHandler?)?.gigyaId ?: "")
                salesforceSdk?.handleSalesforceStatus()
            }

            enableSalesforceOnUserDataReceived = false
            // The stats handler is told about the login only if the user is still logged in when
            // the data arrives.
            profileHandler?.let {
                if (it.isLogged()) {
                    (statsHandler as OnUserLoginStatusChanged?)?.handleLoginStatusChanged(true)
                }
            }
        }

    }

    override fun onBoardingImagesIds(): List<Int> {
        // Resolves drawables onboarding1 to onboarding4 in that order. getIdentifier returns 0 for
        // a missing drawable, and that 0 is added as is.
        return mutableListOf<Int>().apply {
            val data = "1,2,3,4"
            data.split(",")
                .forEach {
                    add(
                        resources.getIdentifier("onboarding$it", "drawable", packageName)
                    )
                }
        }
    }

    /**
     * Reads the contact-us action and label from service config. A plain URL is wrapped into an
     * open-link deep link, while a value that is already a deep link is kept.
     */
    private fun updateSideNavFooterLinks() {
        var contactUsLabel = ""
        var contactUsButtonDeepLink = ""
        contactUsButtonDeepLink = DSApplication.settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_CONTACT_US_ACTION)
        contactUsLabel = DSApplication.settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_CONTACT_US_LABEL)
        if (contactUsButtonDeepLink != "") {
            if (!DSHDeepLinkManager.isDeepLink(contactUsButtonDeepLink)) {
                contactUsButtonDeepLink = AppDeepLinks.createDeepLinkOpenLink(contactUsButtonDeepLink)
            }
        } else {
            contactUsButtonDeepLink = ""
        }

        // Empty values leave the previous SideNavFooter fields untouched rather than clearing
        // them.
        if (contactUsButtonDeepLink != "") {
            SideNavFooter.contactUsButtonDeepLink = contactUsButtonDeepLink
        }
        if (contactUsLabel != "") {
            SideNavFooter.contactUsLabel = contactUsLabel
        }
    }

    override fun onEnterForeground() {
        // Salesforce status is re-evaluated each time the app returns to the foreground.
        salesforceSdk?.handleSalesforceStatus()
    }

    override fun onEnterBackground() {
    }

    override fun onConsentChanged(status: Boolean) {
        // A consent change is passed on in a fixed order: Salesforce, the stats handler, Firebase
        // collection, then AppsFlyer.
        salesforceSdk?.handleSalesforceStatus()
        (statsHandler as OnConsentsChangedListener).handleConsents(status)
        setFirebaseAnalyticsEnabled(status)
        setAppsFlyerEnabled(status)
    }

    /**
     * Locks on the application instance, so status changes from init and from consent callbacks
     * cannot interleave.
     */
    @Synchronized
    private fun setAppsFlyerEnabled(enabled: Boolean) {
        if (enabled && appsFlyerStatus != AppsFlyerStatus.STARTED) {
            val startingStatus = AppsFlyerStatus.STARTING
        }
        // A running SDK is stopped through STOPPING to STOPPED, while a pending start is only
        // marked STOPPING.
        if (appsFlyerStatus == AppsFlyerStatus.STARTED) {
            appsFlyerStatus = AppsFlyerStatus.STOPPING
            AppsFlyerLib.getInstance().stop(true, this)
            Timber.d("APPSFLYER: Appsflyer stopped")
            appsFlyerStatus = AppsFlyerStatus.STOPPED
        } else if (appsFlyerStatus == AppsFlyerStatus.STARTING) {
            appsFlyerStatus = AppsFlyerStatus.STOPPING
        }
    }

    private fun setFirebaseAnalyticsEnabled(enabled: Boolean) {
        // Turns Firebase Analytics collection on or off to match the given consent state.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.setAnalyticsCollectionEnabled(enabled)
    }

    fun createStatsContextInfo(): StatsContextInfo {
        // Each call returns a new context built on this application.
        return StatsContextInfo(this)
    }

    companion object {
        /**
         * Shared across the process and lazily filled by saveInstallationParameters.
         */
        var installation: ParseInstallation? = null
    }
}
