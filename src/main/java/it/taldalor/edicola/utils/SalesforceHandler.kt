package it.taldalor.edicola.utils

import com.salesforce.marketingcloud.MarketingCloudSdk

import it.taldalor.edicola.CustomDSApplication

import timber.log.Timber

/**
 * Salesforce Marketing Cloud: push messages are enabled only while the user is logged in and has
 * given the consent, and the user's contact key identifies them to Marketing Cloud.
 */
class SalesforceHandler(
    private val application: CustomDSApplication,
    private val settings: Settings,
    privacyHandler: PrivacyHandler?,
    profileHandler: ProfileHandler?
) {

    private var mPrivacyHandler: PrivacyHandler? = privacyHandler
    private var mProfileHandler: ProfileHandler? = profileHandler

    fun init() {
        handleSalesforceStatus()
    }

    fun setPrivacyHandler(privacyHandler: PrivacyHandler) {
        mPrivacyHandler = privacyHandler
    }

    fun setProfileHandler(profileHandler: ProfileHandler) {
        mProfileHandler = profileHandler
    }

    /** Enables or disables the push messages from the current consent and login state. */
    fun handleSalesforceStatus() {
        val enable = mPrivacyHandler?.isPrivacyConsentGiven == true && mProfileHandler?.isLogged() == true
        MarketingCloudSdk.requestSdk { sdk: MarketingCloudSdk ->
            if (enable) {
                sdk.pushMessageManager.enablePush()
            } else {
                sdk.pushMessageManager.disablePush()
            }
            Timber.d("SALESFORCE: push %s", if (enable) "enabled" else "disabled")
        }
    }

    /** Sets the contact key of the user; an empty key is ignored. */
    fun setContactKey(key: String) {
        if (key == "") return
        MarketingCloudSdk.requestSdk { sdk: MarketingCloudSdk ->
            sdk.registrationManager.edit().setContactKey(key).commit()
        }
    }
}
