package it.taldalor.edicola.utils

import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonParseException

import it.taldalor.edicola.CustomDSApplication
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.common.loadHiddenFragment
import it.taldalor.edicola.models.local.HiddenAction
import it.taldalor.edicola.models.view.ProfileButton
import it.taldalor.edicola.ui.adapters.ProfileDialogButtonsAdapter
import it.taldalor.edicola.ui.interfaces.ProfileButtonClickInterface
import it.taldalor.edicola.ui.receivers.DeepLinkBroadcastReceiver

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

import java.net.URLEncoder

import timber.log.Timber

/**
 * Login through the Gigya sign-in service (here its stand-in, a route of the backend replacement).
 * The user data of the session are kept in the preferences, so that the next start logs in again
 * by itself (auto login). The subscription state is refreshed before the listeners hear of a login.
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

        /** Action of the profile dialog's button that logs out. */
        const val PROFILE_ACTION_LOGOUT = "dsh://invoke/logout"

        private const val PREFERENCES_NAME = "gigya_session"
        private const val KEY_USER_DATA = "user_data"
    }

    private var userData: HashMap<String, String>? = null
    private val scope = MainScope()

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
        scope.launch {
            subscriptionHandler.refresh(restored?.get(USER_DATA_UID))
            notifyAutoLoginEnded(restored != null)
            if (restored != null) notifyUserDataReceived(restored)
        }
    }

    override fun isLogged(): Boolean = userData != null

    override fun getDisplayName(): String? = userData?.get(USER_DATA_DISPLAY_NAME)

    override fun cachedUserData(): HashMap<String, String>? = userData?.let { HashMap(it) }

    /** The login dialog (email, password); its button signs in through [login]. */
    override fun showLogin(context: Context) {
        val layout = LayoutInflater.from(context).inflate(R.layout.login_dialog, null)
        val email = layout.findViewById<EditText>(R.id.login_edittext_username)
        val password = layout.findViewById<EditText>(R.id.login_edittext_password)
        AlertDialog.Builder(context)
            .setTitle(R.string.login_dialog_title)
            .setView(layout)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.login_dialog_title) { _, _ -> login(context, email.text.toString(), password.text.toString()) }
            .show()
    }

    /**
     * Signs in: session kept, subscription refreshed, listeners told, then the hidden login action
     * runs in [context]'s activity. A refusal reaches the listeners (and the user) as a login error.
     */
    private fun login(context: Context, email: String, password: String) = scope.launch {
        application.appComponent.provideHydraRepository().login(email, password).onSuccess { data ->
            application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_USER_DATA, JSONObject(data).toString()).apply()
            userData = data
            subscriptionHandler.refresh(data[USER_DATA_UID])
            notifyUserLoginStatusChanged(true)
            notifyUserDataReceived(data)
            runHiddenAction(context, DSApplication.hiddenFragmentFactory?.onLoginHiddenAction)
        }.onFailure {
            Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
            notifyLoginError(it.message ?: "")
        }
    }

    /** Ends the session; the unset-cookies action (its URL filled in while the user is known) runs after. */
    override fun logout(context: Context) {
        val action = DSApplication.hiddenFragmentFactory?.onLogoutHiddenAction
        application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().remove(KEY_USER_DATA).apply()
        userData = null
        subscriptionHandler.update(null)
        notifyUserLoginStatusChanged(false)
        runHiddenAction(context, action)
    }

    /**
     * The profile dialog: the [profileButtons] that meet their login and subscription conditions.
     * A button's action is sent as a deep link, except [PROFILE_ACTION_LOGOUT], which logs out.
     */
    fun showProfileDialog(context: Context) {
        val adapter = ProfileDialogButtonsAdapter(profileButtons, isLogged(), subscriptionHandler.cachedUserSubscriptions)
        val list = RecyclerView(context).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        val dialog = AlertDialog.Builder(context).setTitle(displayName).setView(list).show()
        adapter.setOnButtonClickListener(object : ProfileButtonClickInterface {
            override fun onProfileButtonClicked(button: ProfileButton) {
                dialog.dismiss()
                when (val action = button.action) {
                    null, "" -> Unit
                    PROFILE_ACTION_LOGOUT -> logout(context)
                    else -> DeepLinkBroadcastReceiver.sendDeepLinkBroadcast(context, action)
                }
            }
        })
    }

    private fun runHiddenAction(context: Context, action: HiddenAction?) {
        (context as? FragmentActivity)?.let { loadHiddenFragment(it, DSApplication.hiddenFragmentFactory, action) }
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
