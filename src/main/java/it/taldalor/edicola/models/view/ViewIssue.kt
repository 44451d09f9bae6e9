package it.taldalor.edicola.models.view

/**
 * An issue as the screens show it. coverHigh2x is the cover's path relative to the static files
 * URL; coverPath is the local cover file, "" when there is none. coverWidth and coverHeight are
 * the cover's size in pixels.
 */
data class ViewIssue(
    val newspaper: String,
    val edition: String,
    val issue: String,
    val issueDescription: String?,
    val coverHigh2x: String,
    val coverPath: String,
    val coverWidth: Int,
    val coverHeight: Int
)
