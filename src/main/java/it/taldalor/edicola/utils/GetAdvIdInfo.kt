package it.taldalor.edicola.utils

import android.content.Context

import com.google.android.gms.ads.identifier.AdvertisingIdClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * The device's advertising id info (`.id`), looked up off the main thread; null when it can't be
 * had (no Google Play services, error).
 */
suspend fun getAdvIdInfo(context: Context): AdvertisingIdClient.Info? = withContext(Dispatchers.IO) {
    try {
        AdvertisingIdClient.getAdvertisingIdInfo(context.applicationContext)
    } catch (e: Exception) {
        Timber.w(e, "Advertising id not available")
        null
    }
}
