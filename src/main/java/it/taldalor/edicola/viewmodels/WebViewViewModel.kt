package it.taldalor.edicola.viewmodels

import androidx.lifecycle.ViewModel
import it.taldalor.edicola.models.local.AudioInfo

/**
 * State of a web page's audio player.
 */
class WebViewViewModel : ViewModel() {

    /**
     * A player event of the page: playerStatus "play", "pause" or "stop", with the track played.
     */
    data class PlaybackStatus(
        val playerStatus: String?,
        val audioInfo: AudioInfo?
    )
}
