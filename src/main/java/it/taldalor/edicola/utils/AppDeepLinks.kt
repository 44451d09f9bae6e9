package it.taldalor.edicola.utils

import java.net.URLEncoder

/**
 * The app's own dsh:// links, parsed back by DSHDeepLinkManager (DSHDeepLinkRuleApp) into
 * action = host and type = first path segment:
 * open/link?url=…, open/paywall?…, open/downloaded_issues, invoke/<type>; env/Stage comes from outside.
 */
object AppDeepLinks {
    const val SCHEME = "dsh"
    const val ACTION_OPEN = "open"
    const val ACTION_INVOKE = "invoke"
    const val ACTION_ENV = "env"
    const val TYPE_LINK = "link"
    const val TYPE_PAYWALL = "paywall"
    const val TYPE_DOWNLOADED_ISSUES = "downloaded_issues"
    const val PARAM_URL = "url"
    const val DEEP_LINK_TYPE_SHOW_MEMORY_MANAGER = "show_memory_manager"

    /** Opens url (kept whole, encoded in the query). */
    fun createDeepLinkOpenLink(url: String): String =
        "$SCHEME://$ACTION_OPEN/$TYPE_LINK?$PARAM_URL=" + URLEncoder.encode(url, "UTF-8")

    /** Opens the paywall; query ("k=v&…", already encoded) becomes its parameters. */
    fun createDeepLinkOpenPaywall(query: String): String =
        "$SCHEME://$ACTION_OPEN/$TYPE_PAYWALL" + if (query.isEmpty()) "" else "?$query"

    fun createDeepLinkInvoke(type: String): String = "$SCHEME://$ACTION_INVOKE/$type"

    fun createDeepLinkOpenDownloadedIssues(): String = "$SCHEME://$ACTION_OPEN/$TYPE_DOWNLOADED_ISSUES"
}
