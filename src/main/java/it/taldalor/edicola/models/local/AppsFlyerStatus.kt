package it.taldalor.edicola.models.local

/**
 * Lifecycle state of AppsFlyer tracking.
 */
enum class AppsFlyerStatus {
    /**
     * STARTING and STOPPING are in-progress states between the settled STARTED and STOPPED.
     */
    STARTING,
    STARTED,
    STOPPING,
    STOPPED
}
