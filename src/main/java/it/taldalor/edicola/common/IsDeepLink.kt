/*
 * Checks whether a string can be parsed as a deep link by the manager it extends.
 */
package it.taldalor.edicola.common

import it.taldalor.dshdeeplinkmanager.DSHDeepLinkException
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkManager

import timber.log.Timber

fun DSHDeepLinkManager.isDeepLink(deepLink: String): Boolean {
    var isDeepLink = true

    // The parse result is thrown away. Only a DSHDeepLinkException turns the result to false;
    // other exceptions still propagate.
    try {
        parse(deepLink)
    } catch (e: DSHDeepLinkException) {
        Timber.e("Deeplink parsing error %s ", e.message)
        isDeepLink = false
    }

    return isDeepLink
}
