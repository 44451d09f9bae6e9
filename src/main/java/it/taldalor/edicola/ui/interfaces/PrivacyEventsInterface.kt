package it.taldalor.edicola.ui.interfaces

/** Receives the consent changes of the PrivacyHandler. */
interface PrivacyEventsInterface {
    fun onConsentChanged(status: Boolean)
}
