package it.taldalor.edicola.adv

import android.view.View

/** Results of a banner: loaded (with the view to show), failed, or data sent by the ad (app events). */
interface BannerAdvLoadListenerInterface {
    fun onAdLoaded(adv: BannerAdvInterface, view: View)

    fun onAdFailed(adv: BannerAdvInterface, message: String)

    fun onDataReceived(adv: BannerAdvInterface, data: Map<String, String>)
}
