/*
 * An immutable record of one audio track; only the player and audio ids are required.
 */
package it.taldalor.edicola.models.local

data class AudioInfo(
    val playerId: String,
    val audioId: String,
    val title: String?,
    val author: String?,
    val duration: Long?,
    val image: String?
)
