package it.taldalor.edicola.utils

import it.taldalor.dshdeeplinkmanager.DSHDeepLink
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkRuleBasic

/** The hosts of the app's own links (see AppDeepLinks); read like reload links: the first path segment is the type. */
object DSHDeepLinkRuleApp : DSHDeepLinkRuleBasic() {
    override fun canHandle(action: String): Boolean =
        action == AppDeepLinks.ACTION_OPEN || action == AppDeepLinks.ACTION_INVOKE || action == AppDeepLinks.ACTION_ENV

    override fun handle(schema: String, host: String, path: String, query: String): DSHDeepLink =
        DSHDeepLinkRuleReload.handle(schema, host, path, query)
}
