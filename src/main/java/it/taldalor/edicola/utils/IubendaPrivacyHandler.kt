package it.taldalor.edicola.utils

import android.content.Context

import it.taldalor.edicola.CustomDSApplication

/**
 * Consent through the Iubenda consent platform. The consent value the platform gives is kept in
 * the preferences; all consents are given when it equals the positive value of the services
 * configuration. Until the platform has answered, the default value is used.
 */
class IubendaPrivacyHandler(private val application: CustomDSApplication, private val settings: CustomSettings) : PrivacyHandler() {

    companion object {
        private const val PREFERENCES_NAME = "iubenda_consent"
        private const val KEY_CONSENT_VALUE = "consent_value"
    }

    var siteId: String = ""
        private set
    var cookiePolicyId: String = ""
        private set
    private var positiveConsentValue: String = ""

    private val preferences by lazy { application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE) }

    /** Current consent value ("" before [initIubenda]). */
    var consentValue: String = ""
        private set

    override val isPrivacyConsentGiven: Boolean
        get() = areAllConsentsGiven()

    fun initIubenda(siteId: String, cookiePolicyId: String, defaultConsentValue: String, positiveConsentValue: String) {
        this.siteId = siteId
        this.cookiePolicyId = cookiePolicyId
        this.positiveConsentValue = positiveConsentValue
        consentValue = preferences.getString(KEY_CONSENT_VALUE, null) ?: defaultConsentValue
    }

    fun areAllConsentsGiven(): Boolean = positiveConsentValue != "" && consentValue == positiveConsentValue

    /**
     * A consent value given by the platform: it is kept, and the listeners hear of it when the
     * consent state changes.
     */
    fun updateConsent(newConsentValue: String) {
        val before = areAllConsentsGiven()
        consentValue = newConsentValue
        preferences.edit().putString(KEY_CONSENT_VALUE, newConsentValue).apply()
        val after = areAllConsentsGiven()
        if (before != after) notifyConsentChanged(after)
    }
}
