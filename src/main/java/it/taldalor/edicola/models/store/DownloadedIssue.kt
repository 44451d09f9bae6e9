package it.taldalor.edicola.models.store

/**
 * An issue whose files are on the device (one row of the downloaded_issues table).
 * download_date is in milliseconds since the epoch.
 */
data class DownloadedIssue(
    val newspaper: String,
    val edition: String,
    val issue: String,
    val issue_description: String?,
    val edition_description: String?,
    val download_date: Long
)
