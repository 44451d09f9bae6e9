/*
 * Turns a store, buy or restore deep link into a DSHDeepLink with host "store" and the action as
 * route. The action comes from the host for buy and restore hosts, otherwise from the first path
 * segment. It merges path and query parameters and accepts only buy or restore.
 */
package it.taldalor.edicola.utils

import it.taldalor.dshdeeplinkmanager.DSHDeepLink
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkException
import it.taldalor.dshdeeplinkmanager.DSHDeepLinkRuleBasic

object DSHDeepLinkRuleStore : DSHDeepLinkRuleBasic() {
    const val ONE_SHOT_ID = "oneshotid"
    const val SUBSCRIPTION_ID = "subscriptionid"

    override fun canHandle(action: String): Boolean {
        return when(action) {
            "store", "buy", "restore" -> true
            else -> false
        }
    }

    /**
     * With host "buy" the path is ignored, so the item id must come from the query; with host
     * "store" and path "buy/oneshotid/5" the action is "buy" and "oneshotid/5" is left for path
     * parameters.
     */
    override fun handle(schema: String, host: String, path: String, query: String): DSHDeepLink {
        // force path if it's a buy or restore
        var cleanFullPath = if(host=="restore" || host=="buy") host else path

        //force host
        val cleanHost = if(host=="restore" || host=="buy") "store" else host

        //extract action
        var action = cleanFullPath.removeSlashesOnEdges().split("/")[0]

        //remove action (its first occurrence: the same text may stand in the parameters)
        cleanFullPath = cleanFullPath.replaceFirst(action, "").let {
            if(it.startsWith("/"))
                it.substring(1)
            else it
        }

        val paramsFromPath = cleanFullPath.getParamsFromPath()
        val paramsFromQuery = query.getParamsFromQuery()
        // Equal key/value pairs are kept once, and values of one key are joined with commas:
        // oneshotid=5 in the path plus 5 and 7 in the query give "5,7".
        val finalParams = (paramsFromPath.asSequence() + paramsFromQuery.asSequence())
            .distinct()
            .groupBy { it.key }
            .mapValues { it.value.map { it.value }.joinToString(",") }
            .toMutableMap()

        // Any other action, including "store" itself or an empty path, is rejected.
        when(action) {
            "buy" -> {
                if (finalParams.containsKey(SUBSCRIPTION_ID) || finalParams.containsKey(ONE_SHOT_ID)) {

                } else {
                    throw DSHDeepLinkException("item id not found")
                }
            }
            "restore" -> {

            }
            else -> {
                throw DSHDeepLinkException("type not allowed")
            }
        }

        return DSHDeepLink(schema,cleanHost,action,finalParams)
    }
}
