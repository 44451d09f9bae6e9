package it.taldalor.edicola.utils

import it.taldalor.dshdeeplinkmanager.DSHDeepLink
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkRuleBasic

/**
 * Handles only the "reload" action; the first path segment becomes the route and the rest is read
 * as parameters.
 */
object DSHDeepLinkRuleReload : DSHDeepLinkRuleBasic() {
    override fun canHandle(action: String): Boolean {
        return action=="reload"
    }

    override fun handle(schema: String, host: String, path: String, query: String): DSHDeepLink {
        //first path segment is the route
        val route = path.removeSlashesOnEdges().split("/")[0]

        // Drops the first occurrence of the route text (the route itself) and one leading slash, so
        // "home/id/5" leaves "id/5" for parameter parsing.
        val cleanPath = path.replaceFirst(route, "").let {
            if(it.startsWith("/"))
                it.substring(1)
            else it
        }

        val paramsFromPath = cleanPath.getParamsFromPath()
        val paramsFromQuery = query.getParamsFromQuery()
        // Path and query parameters are merged; a key found in both keeps each distinct value,
        // comma-joined: path id=1 with query id=2 gives id="1,2", while id=1 twice gives "1".
        val finalParams = (paramsFromPath.asSequence() + paramsFromQuery.asSequence())
            .distinct()
            .groupBy { it.key }
            .mapValues { it.value.map { it.value }.joinToString(",") }
            .toMutableMap()

        return DSHDeepLink(schema,host,route,finalParams)
    }
}
