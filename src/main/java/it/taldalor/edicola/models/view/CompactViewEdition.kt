package it.taldalor.edicola.models.view

/**
 * An edition as a cell of the editions grid.
 */
data class CompactViewEdition(
    val newspaper: String,
    val edition: String,
    val editionDescription: String?
)
