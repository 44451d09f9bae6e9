package it.taldalor.dshdeeplinkmanager

import it.taldalor.edicola.utils.DSHDeepLinkRuleApp
import it.taldalor.edicola.utils.DSHDeepLinkRuleReload
import it.taldalor.edicola.utils.DSHDeepLinkRuleStore

/** Parses deep links (scheme://host/path?query) with the app's rules, asked in this order. */
object DSHDeepLinkManager {
    private val rules: List<DSHDeepLinkRuleBasic> = listOf(DSHDeepLinkRuleReload, DSHDeepLinkRuleStore, DSHDeepLinkRuleApp)

    /** @throws DSHDeepLinkException when the link has no scheme://host, no rule handles its host, or the rule refuses it. */
    fun parse(link: String): DSHDeepLink {
        val schemeEnd = link.indexOf("://")
        if (schemeEnd <= 0) throw DSHDeepLinkException("not a deep link: $link")
        val rest = link.substring(schemeEnd + 3)
        val hostAndPath = rest.substringBefore("?")
        val query = if (rest.contains("?")) rest.substringAfter("?") else ""
        val host = hostAndPath.substringBefore("/")
        val path = if (hostAndPath.contains("/")) hostAndPath.substringAfter("/") else ""
        val rule = rules.firstOrNull { it.canHandle(host) } ?: throw DSHDeepLinkException("no rule for host '$host'")
        return rule.handle(link.substring(0, schemeEnd), host, path, query)
    }
}
