package it.taldalor.dshdeeplinkmanager

/** A parsed deep link: schema://action/type/…?… with its path and query parameters. */
data class DSHDeepLink(
    val schema: String,
    val action: String,
    val type: String,
    val params: MutableMap<String, String>
)
