package it.taldalor.edicola.models.view

/**
 * Whether the user may read the issue.
 */
data class CompactViewIssueAuth(
    val authorized: Boolean,
    val compactViewIssue: CompactViewIssue
)
