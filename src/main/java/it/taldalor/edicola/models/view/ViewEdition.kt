package it.taldalor.edicola.models.view

/**
 * An edition with its issues, newest first.
 */
data class ViewEdition(
    val edition: String?,
    val editionDescription: String?,
    val issues: List<ViewIssue>
)
