package it.taldalor.edicola.utils

import it.taldalor.edicola.ui.interfaces.PrivacyEventsInterface

/**
 * Consent state of the user. Subclasses talk to a consent platform and report changes through
 * [notifyConsentChanged].
 */
open class PrivacyHandler {

    private val privacyEventsListeners = mutableListOf<PrivacyEventsInterface>()

    /** Whether the user has given the consent the app needs (tracking, marketing). */
    open val isPrivacyConsentGiven: Boolean
        get() = false

    fun addPrivacyEventsListener(listener: PrivacyEventsInterface) {
        synchronized(privacyEventsListeners) {
            if (!privacyEventsListeners.contains(listener)) privacyEventsListeners.add(listener)
        }
    }

    fun removePrivacyEventsListener(listener: PrivacyEventsInterface) {
        synchronized(privacyEventsListeners) { privacyEventsListeners.remove(listener) }
    }

    protected fun notifyConsentChanged(status: Boolean) {
        val listeners = synchronized(privacyEventsListeners) { privacyEventsListeners.toList() }
        listeners.forEach { it.onConsentChanged(status) }
    }
}
