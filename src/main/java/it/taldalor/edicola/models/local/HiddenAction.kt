package it.taldalor.edicola.models.local

/**
 * An action run by the hidden web view: its name (e.g. "set_cookies"), the page to load and the
 * time allowed for it (null when none is configured).
 */
data class HiddenAction(
    val action: String,
    val url: String,
    val timeout: Long?
)
