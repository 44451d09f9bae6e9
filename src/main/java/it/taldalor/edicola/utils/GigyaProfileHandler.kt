package it.taldalor.edicola.utils

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.gson.Gson
import com.google.gson.JsonParseException

import it.taldalor.edicola.CustomDSApplication
import it.taldalor.edicola.models.view.ProfileButton

import org.json.JSONException
import org.json.JSONObject

import java.net.URLEncoder

import timber.log.Timber

/**
 * Login through the Gigya sign-in service. The user data of the session are kept in the
 * preferences, so that the next start logs in again by itself (auto login).
 */
class GigyaProfileHandler(
    private val application: CustomDSApplication,
    private val subscriptionHandler: CustomSubscriptionHandler,
    private val settings: Settings
) : ProfileHandler() {

    companion object {
        const val USER_DATA_UID = "UID"
        const val USER_DATA_USER_ID = "userId"
        const val USER_DATA_DISPLAY_NAME = "displayName"

        // Placeholders of the hidden web view URLs
        const val PLACEHOLDER_UID = "{UID}"
        const val PLACEHOLDER_USER_ID = "{USER_ID}"
        const val PLACEHOLDER_EMAIL = "{EMAIL}"
        const val PLACEHOLDER_HASH_ID = "{HASH_ID}"

        private const val PREFERENCES_NAME = "gigya_session"
        private const val KEY_USER_DATA = "user_data"
    }

    private var userData: HashMap<String, String>? = null

    /** Buttons of the profile dialog, from the services configuration. */
    var profileButtons: List<ProfileButton> = emptyList()
        private set

    val email: String?
        get() = userData?.get(USER_DATA_EMAIL)
    val userId: String?
        get() = userData?.get(USER_DATA_USER_ID)
    val gigyaId: String?
        get() = userData?.get(USER_DATA_UID)

    /**
     * Restores the session kept from the last login. The auto-login result reaches the listeners
     * on the main thread, after the caller has registered them.
     */
    fun init() {
        userData = loadSession()
        updateProfileButtonsList()
        val restored = userData
        Handler(Looper.getMainLooper()).post {
            notifyAutoLoginEnded(restored != null)
            if (restored != null) notifyUserDataReceived(restored)
        }
    }

    override fun isLogged(): Boolean = userData != null

    override fun getDisplayName(): String? = userData?.get(USER_DATA_DISPLAY_NAME)

    override fun cachedUserData(): HashMap<String, String>? = userData?.let { HashMap(it) }

    override fun showLogin(context: Context) {
        TODO("job 13")
    }

    /** Reads the buttons from the service var CustomSettings.CONFIG_VAR_PROFILE_BUTTONS (a JSON array). */
    override fun updateProfileButtonsList() {
        val json = settings.configVarsManager.getServiceVar(CustomSettings.CONFIG_VAR_PROFILE_BUTTONS)
        profileButtons = if (json == "") {
            emptyList()
        } else {
            try {
                Gson().fromJson(json, Array<ProfileButton>::class.java)?.toList() ?: emptyList()
            } catch (e: JsonParseException) {
                Timber.e(e, "Invalid profile buttons configuration")
                emptyList()
            }
        }
    }

    /** URL of a hidden web view action (a service var), "" when not configured. */
    fun getHiddenWebviewUrls(key: String): String = settings.configVarsManager.getServiceVar(key)

    /**
     * Fills the user's values into the placeholders of [url] ([PLACEHOLDER_UID], [PLACEHOLDER_USER_ID],
     * [PLACEHOLDER_EMAIL], [PLACEHOLDER_HASH_ID]). Null when the URL needs a value the user has not
     * got (e.g. logged out).
     */
    fun replaceLoginPlaceHolders(url: String): String? {
        val hashIdField = (settings as? CustomSettings)?.hashIdFieldName
        val values = mapOf(
            PLACEHOLDER_UID to gigyaId,
            PLACEHOLDER_USER_ID to userId,
            PLACEHOLDER_EMAIL to email,
            PLACEHOLDER_HASH_ID to hashIdField?.let { subscriptionHandler.lastAuthInfo?.profile?.get(it) }
        )
        var result = url
        for ((placeholder, value) in values) {
            if (!result.contains(placeholder)) continue
            if (value.isNullOrEmpty()) return null
            result = result.replace(placeholder, URLEncoder.encode(value, "UTF-8"))
        }
        return result
    }

    private fun loadSession(): HashMap<String, String>? {
        val json = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getString(KEY_USER_DATA, null) ?: return null
        return try {
            val obj = JSONObject(json)
            val data = HashMap<String, String>()
            for (key in obj.keys()) data[key] = obj.optString(key)
            data
        } catch (e: JSONException) {
            Timber.e(e, "Invalid saved session")
            null
        }
    }
}
