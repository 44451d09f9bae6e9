package it.taldalor.edicola.adv

import android.content.Context

/**
 * A banner of one ad provider: built with its unit [id], size, targeting [data] and the [listener]
 * that receives its results, then [load]ed.
 */
abstract class BannerAdvInterface(
    val context: Context,
    val id: String,
    val width: Int,
    val height: Int,
    val data: Map<String, String>,
    val listener: BannerAdvLoadListenerInterface
) {
    /** Requests the ad; the result reaches [listener]. */
    abstract fun load()

    /** The ad unit id actually used (it may differ from [id], e.g. in test mode). */
    abstract fun getUnitId(): String
}
