package it.taldalor.dshdeeplinkmanager

import java.net.URLDecoder

/** A rule for the links of some hosts; DSHDeepLinkManager gives each link to the first rule that can handle its host. */
abstract class DSHDeepLinkRuleBasic {
    abstract fun canHandle(action: String): Boolean

    /** path has no leading slash; query is what follows the first '?', or "". */
    abstract fun handle(schema: String, host: String, path: String, query: String): DSHDeepLink

    protected fun String.removeSlashesOnEdges(): String = trim('/')

    /** "k1/v1/k2/v2" → {k1=v1, k2=v2}; a key without value gets "". */
    protected fun String.getParamsFromPath(): Map<String, String> =
        removeSlashesOnEdges().split("/").filter { it.isNotEmpty() }.chunked(2)
            .associate { it[0] to it.getOrElse(1) { "" } }

    /** "k1=v1&k2=v2" → {k1=v1, k2=v2}, URL-decoded (a malformed escape is kept as is); a key without '=' gets "". */
    protected fun String.getParamsFromQuery(): Map<String, String> =
        split("&").filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore("=")
            decode(key) to (if (it.contains("=")) decode(it.substringAfter("=")) else "")
        }

    private fun decode(s: String): String = try {
        URLDecoder.decode(s, "UTF-8")
    } catch (e: IllegalArgumentException) {
        s
    }
}
