/*
 * Copies the package name and the app and device values from DSApplication.settings once, when it
 * is built, and toParams hands them to analytics as a flat string map.
 */
package it.taldalor.edicola.utils

import it.taldalor.edicola.CustomDSApplication
import it.taldalor.edicola.DSApplication

/** The app and device the analytics events come from. */
class StatsContextInfo(application: CustomDSApplication) {
    val packageName: String = application.packageName
    val appVersion: String = DSApplication.settings.appVersion
    val osName: String = DSApplication.settings.osName
    val osVersion: String = DSApplication.settings.osVersion
    val deviceModel: String = DSApplication.settings.deviceModel
    val deviceManufacturer: String = DSApplication.settings.deviceManufacturer
    /**
     * This is read at construction, so if settings.init has not run yet it stays "" even after the
     * device id is loaded.
     */
    val deviceId: String = DSApplication.settings.deviceId

    /** The values as event parameters. */
    fun toParams(): Map<String, String> = mapOf(
        "app_package" to packageName,
        "app_version" to appVersion,
        "os_name" to osName,
        "os_version" to osVersion,
        "device_model" to deviceModel,
        "device_manufacturer" to deviceManufacturer,
        "device_id" to deviceId
    )
}
