/*
 * Wraps an Ad Manager banner view as a BannerAdvInterface. The constructor sets up the view's
 * size, unit id and listeners, and load() sends a request that carries the caller's targeting
 * data. Load results and app events from the ad are passed on to the
 * BannerAdvLoadListenerInterface given at construction. TEST_ADV_MODE is shared by all instances
 * and is only ever set to true, so once debug mode is on, every banner built afterwards uses the
 * test unit.
 */
package it.taldalor.edicola.adv.google

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.admanager.AppEventListener

import it.taldalor.edicola.adv.BannerAdvInterface
import it.taldalor.edicola.adv.BannerAdvLoadListenerInterface

import timber.log.Timber

class GoogleBannerAdv(context: Context, id: String, width: Int, height: Int, data: Map<String, String>, listener: BannerAdvLoadListenerInterface) :
    BannerAdvInterface(context, id, width, height, data, listener), AppEventListener {

    companion object {
        private const val TEST_ADV_UNIT_ID = "/6499/example/banner"
        var TEST_ADV_MODE = false

        /**
         * Call this before constructing a banner, because the unit id is chosen in init. The flag
         * is set even when deviceId is null, and in that case no test device is registered.
         */
        fun setDebugMode(deviceId: String?) {
            TEST_ADV_MODE = true
            // Registers the given device as a test device
            if (deviceId != null) {
                val configuration = RequestConfiguration.Builder()
                    .setTestDeviceIds(listOf(deviceId)).build()
                MobileAds.setRequestConfiguration(configuration)
            }
        }
    }

    /**
     * Turns SDK callbacks into calls on the shared listener, with this banner as the source. Open
     * and click events are only logged.
     */
    val adListener = object : AdListener() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            this@GoogleBannerAdv.listener.onAdFailed(this@GoogleBannerAdv, error.message)
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            // adView is read when the callback fires, not when the object is made, so it is
            // already set up by init.
            this@GoogleBannerAdv.listener.onAdLoaded(this@GoogleBannerAdv, adView)
        }

        override fun onAdOpened() {
            super.onAdOpened()
            Timber.i("AD OPENED")
        }

        override fun onAdClicked() {
            super.onAdClicked()
            Timber.i("AD CLICKED")
        }
    }

    lateinit var adView: AdManagerAdView

    init {
        adView = AdManagerAdView(context)
        adView.setAdSizes(AdSize(width, height))
        // Decided once, at construction. Calling setDebugMode later has no effect on a banner that
        // already exists.
        adView.adUnitId = if (TEST_ADV_MODE) {
            TEST_ADV_UNIT_ID
        } else {
            id
        }
        // This class receives app events, and the anonymous adListener receives load events.
        adView.appEventListener = this
        adView.adListener = adListener
    }

    override fun load() {
        // Build the ad request with the custom targeting data
        val builder = AdManagerAdRequest.Builder()
        // Each map entry becomes one custom targeting key with one value. An empty map sends a
        // request with no targeting.
        if (data.isNotEmpty()) {
            for (entry in data.entries) {
                builder.addCustomTargeting(entry.key, entry.value)
            }
        }
        val request = builder.build()
        // In test mode this only logs whether the SDK sees this device as a test device. The ad is
        // loaded either way.
        if (TEST_ADV_MODE) {
            if (request.isTestDevice(context)) {
                Timber.i("ADV TEST DEVICE IS ENABLED")
            } else {
                Timber.e("ADV TEST DEVICE IS NOT ENABLED")
            }
        }
        adView.loadAd(request)
    }

    /**
     * Each app event reaches the listener as a map with a single entry, event name to event value.
     */
    override fun onAppEvent(eventName: String, eventValue: String) {
        listener.onDataReceived(this, mapOf(eventName to eventValue))
    }

    /**
     * This may be the test unit rather than the id passed in.
     */
    override fun getUnitId(): String {
        return adView.adUnitId
    }
}
