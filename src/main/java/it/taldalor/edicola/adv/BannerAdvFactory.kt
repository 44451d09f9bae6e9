/*
 * Builds banner ads through a provider enum that so far has one member, GOOGLE, and tears their
 * views down again. getAdv may switch on debug mode before it builds a GoogleBannerAdv. The debug
 * switch has to come first, because the Google banner reads its test flag once, when it is built.
 */
package it.taldalor.edicola.adv

import android.content.Context
import android.view.View

import com.google.android.gms.ads.admanager.AdManagerAdView

import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.adv.google.GoogleBannerAdv
import it.taldalor.utils.Utils

class BannerAdvFactory {
    enum class AdvProviderType {
        GOOGLE
    }

    companion object {
        /**
         * When the app's DEBUG_ADV setting is on and a device id was found, debug mode is set on
         * every call, before the banner is constructed. This makes the new banner use the test
         * unit id instead of id.
         */
        fun getAdv(
            type: BannerAdvFactory.AdvProviderType,
            context: Context,
            id: String,
            width: Int,
            height: Int,
            data: Map<String, String>,
            listener: BannerAdvLoadListenerInterface
        ): BannerAdvInterface {
            when (type) {
                BannerAdvFactory.AdvProviderType.GOOGLE -> {
                    // Reads DEVICE_ID from the build config of the given package. A missing value
                    // falls back to an empty string, which skips debug mode.
                    val deviceId = Utils.getBuildConfigValue("it.taldalor.edicolacustom","DEVICE_ID") as String? ?: ""
                    if (deviceId != "" && DSApplication.settings.DEBUG_ADV) {
                        BannerAdvFactory.setDebugMode(BannerAdvFactory.AdvProviderType.GOOGLE, deviceId)
                    }
                    return GoogleBannerAdv(context, id, width, height, data, listener)
                }
            }
        }

        fun setDebugMode(type: BannerAdvFactory.AdvProviderType, deviceId: String?) {
            when (type) {
                BannerAdvFactory.AdvProviderType.GOOGLE -> {
                    GoogleBannerAdv.setDebugMode(deviceId)
                }
            }
        }

        /**
         * Returns true only when the view is an AdManagerAdView and has been destroyed. Any other
         * view is left alone and the method returns false.
         */
        fun destroyAdv(provider: BannerAdvFactory.AdvProviderType, view: View): Boolean {
            when (provider) {
                BannerAdvFactory.AdvProviderType.GOOGLE -> {
                    if (view is AdManagerAdView) {
                        view.destroy()
                        return true
                    }
                }
            }
            return false
        }
    }
}
