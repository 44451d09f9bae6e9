package it.taldalor.edicola.models.remote

/**
 * A publication with its editions, as the backend's issue list sends it. Field names are the
 * JSON names.
 */
data class Newspaper(
    val newspaper: String? = null,
    val newspaper_description: String? = null,
    val editions: List<Edition>? = null
)
