package it.taldalor.edicola.models.local

/**
 * One row of the info page: a label and its value (the value may span several lines).
 */
data class InfoRow(
    val label: String,
    val value: String
)
