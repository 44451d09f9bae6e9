package it.taldalor.edicola.models.view

/**
 * The key of an issue, small enough to travel as JSON in an intent extra.
 */
data class CompactViewIssue(
    val newspaper: String,
    val edition: String,
    val issue: String
)
