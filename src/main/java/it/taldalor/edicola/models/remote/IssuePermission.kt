package it.taldalor.edicola.models.remote

/**
 * The backend's answer on whether the user may read an issue.
 */
data class IssuePermission(
    val authorized: Boolean = false
)
