package it.taldalor.edicola.utils

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONObject

import java.util.UUID

/**
 * The app's own preferences (one SharedPreferences file). "Session" values last from one app
 * opening (the splash screen) to the next.
 */
object PreferencesManager {

    private const val PREFERENCES_NAME = "dsh_preferences"

    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_ONBOARDING_TUTORIAL_SHOWN = "onboarding_tutorial_shown"
    private const val KEY_STARTUP_COUNTER = "startup_counter"
    private const val KEY_SESSION_ASO_BANNER_TO_SHOW = "session_aso_banner_to_show"
    private const val KEY_BANNER_INFO_SHOWN = "banner_info_shown"
    private const val KEY_SELECTED_EDITIONS = "selected_editions"
    private const val KEY_EPAPER_SPLASHPAGE_ADV_EXPIRATION = "epaper_splashpage_adv_expiration"
    private const val KEY_AUTO_DELETE_ENABLED = "auto_delete_enabled"
    private const val KEY_NEWSPAPERS_STORAGE_TIME = "newspapers_storage_time"
    private const val KEY_ATTACHMENTS_STORAGE_TIME = "attachments_storage_time"

    /** How long downloaded issues are kept before the auto-delete removes them. */
    enum class StorageTime(val days: Int) {
        ONE_DAY(1),
        THREE_DAYS(3),
        ONE_WEEK(7),
        TWO_WEEKS(14),
        ONE_MONTH(30);

        companion object {
            fun fromDays(days: Int): StorageTime? = values().firstOrNull { it.days == days }
        }
    }

    private val DEFAULT_NEWSPAPERS_STORAGE_TIME = StorageTime.ONE_WEEK
    private val DEFAULT_ATTACHMENTS_STORAGE_TIME = StorageTime.ONE_MONTH

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** The app's own device id: a random UUID made on first use and kept afterwards. */
    @Synchronized
    fun getDeviceId(context: Context): String {
        val prefs = prefs(context)
        prefs.getString(KEY_DEVICE_ID, null)?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.edit().putString(KEY_DEVICE_ID, id).apply()
        return id
    }

    /**
     * Starts a new session (one per app opening): counts the opening and allows the store-rating
     * dialog once more.
     */
    fun resetSessionPreferences(context: Context) {
        val prefs = prefs(context)
        prefs.edit()
            .putInt(KEY_STARTUP_COUNTER, prefs.getInt(KEY_STARTUP_COUNTER, 0) + 1)
            .putBoolean(KEY_SESSION_ASO_BANNER_TO_SHOW, true)
            .apply()
    }

    /** Number of app openings so far (sessions started by [resetSessionPreferences]). */
    fun getStartupCounter(context: Context): Int = prefs(context).getInt(KEY_STARTUP_COUNTER, 0)

    /**
     * True once per session: the first call of a session answers true and uses up the chance, so
     * the store-rating check runs at most once per opening.
     */
    @Synchronized
    fun isAsoBannerToShow(context: Context): Boolean {
        val prefs = prefs(context)
        val toShow = prefs.getBoolean(KEY_SESSION_ASO_BANNER_TO_SHOW, false)
        if (toShow) {
            prefs.edit().putBoolean(KEY_SESSION_ASO_BANNER_TO_SHOW, false).apply()
        }
        return toShow
    }

    fun isOnBoardingTutorialShown(context: Context): Boolean =
        prefs(context).getBoolean(KEY_ONBOARDING_TUTORIAL_SHOWN, false)

    fun setOnBoardingTutorialShown(context: Context, shown: Boolean) {
        prefs(context).edit().putBoolean(KEY_ONBOARDING_TUTORIAL_SHOWN, shown).apply()
    }

    fun isBannerInfoShown(context: Context): Boolean =
        prefs(context).getBoolean(KEY_BANNER_INFO_SHOWN, false)

    fun setBannerInfoShown(context: Context, shown: Boolean) {
        prefs(context).edit().putBoolean(KEY_BANNER_INFO_SHOWN, shown).apply()
    }

    /** Edition code chosen for each newsstand row (row index → edition code). */
    fun getSelectedEditionsMap(context: Context): Map<Int, String?> {
        val json = prefs(context).getString(KEY_SELECTED_EDITIONS, null) ?: return emptyMap()
        val result = mutableMapOf<Int, String?>()
        try {
            val obj = JSONObject(json)
            for (key in obj.keys()) {
                val index = key.toIntOrNull() ?: continue
                result[index] = if (obj.isNull(key)) null else obj.getString(key)
            }
        } catch (e: org.json.JSONException) {
            timber.log.Timber.e(e, "Stored selected editions are not valid JSON")
        }
        return result
    }

    fun setSelectedEditionsMap(context: Context, selectedEditions: MutableMap<Int, String?>) {
        val obj = JSONObject()
        for ((index, edition) in selectedEditions) {
            obj.put(index.toString(), edition ?: JSONObject.NULL)
        }
        prefs(context).edit().putString(KEY_SELECTED_EDITIONS, obj.toString()).apply()
    }

    /**
     * True when the custom data of the e-paper splash page ad has an expiry time that has passed.
     * With no expiry set (0) it is never expired.
     */
    fun isEpaperSplashpageAdvExpired(context: Context): Boolean {
        val expiration = prefs(context).getLong(KEY_EPAPER_SPLASHPAGE_ADV_EXPIRATION, 0L)
        return expiration != 0L && System.currentTimeMillis() > expiration
    }

    /** Sets when the e-paper splash page ad's custom data expires (epoch millis; 0 = never). */
    fun setEpaperSplashpageAdvExpiration(context: Context, expirationMillis: Long) {
        prefs(context).edit().putLong(KEY_EPAPER_SPLASHPAGE_ADV_EXPIRATION, expirationMillis).apply()
    }

    fun getAutoDeleteEnabled(context: Context): Boolean =
        prefs(context).getBoolean(KEY_AUTO_DELETE_ENABLED, false)

    fun setAutoDeleteEnabled(context: Context, enabled: Boolean) {
        prefs(context).edit().putBoolean(KEY_AUTO_DELETE_ENABLED, enabled).apply()
    }

    fun getNewspapersStorageTime(context: Context): StorageTime =
        StorageTime.fromDays(prefs(context).getInt(KEY_NEWSPAPERS_STORAGE_TIME, DEFAULT_NEWSPAPERS_STORAGE_TIME.days))
            ?: DEFAULT_NEWSPAPERS_STORAGE_TIME

    fun setNewspapersStorageTime(context: Context, storageTime: StorageTime) {
        prefs(context).edit().putInt(KEY_NEWSPAPERS_STORAGE_TIME, storageTime.days).apply()
    }

    fun getAttachmentsStorageTime(context: Context): StorageTime =
        StorageTime.fromDays(prefs(context).getInt(KEY_ATTACHMENTS_STORAGE_TIME, DEFAULT_ATTACHMENTS_STORAGE_TIME.days))
            ?: DEFAULT_ATTACHMENTS_STORAGE_TIME

    fun setAttachmentsStorageTime(context: Context, storageTime: StorageTime) {
        prefs(context).edit().putInt(KEY_ATTACHMENTS_STORAGE_TIME, storageTime.days).apply()
    }
}
