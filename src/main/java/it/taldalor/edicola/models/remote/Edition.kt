package it.taldalor.edicola.models.remote

/**
 * An edition of a newspaper as the backend sends it. Field names are the JSON names.
 */
data class Edition(
    val newspaper: String? = null,
    val edition: String? = null,
    val edition_description: String? = null,
    val issues: List<Issue>? = null
)
