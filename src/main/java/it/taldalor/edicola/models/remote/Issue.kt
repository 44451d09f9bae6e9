package it.taldalor.edicola.models.remote

/**
 * An issue of an edition as the backend sends it; cover_high_2x is the cover's path relative to
 * the static files URL. Field names are the JSON names.
 */
data class Issue(
    val issue: String? = null,
    val issue_description: String? = null,
    val cover_high_2x: String? = null,
    val cover_width: Int = 0,
    val cover_height: Int = 0
)
