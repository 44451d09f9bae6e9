package it.taldalor.edicola.viewmodels

import android.webkit.JavascriptInterface
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.JsonParseException
import it.taldalor.edicola.models.local.AudioInfo

/**
 * State of a web page's audio player, as the player script injected in the page
 * (DSApplication.playerJsObserver) reports it through the AndroidPlayerListener interface.
 */
class WebViewViewModel : ViewModel() {

    /**
     * A player event of the page: playerStatus "play", "pause" or "stop", with the track played.
     */
    data class PlaybackStatus(
        val playerStatus: String?,
        val audioInfo: AudioInfo?
    )

    private val _playbackStatus = MutableLiveData<PlaybackStatus>()
    val playbackStatus: LiveData<PlaybackStatus> = _playbackStatus

    /** Called by the page's script, off the main thread; trackInfo is the track's JSON, if any. */
    @JavascriptInterface
    fun onPlayerStatusChanged(eventId: String?, trackInfo: String?) {
        val audioInfo = try {
            Gson().fromJson(trackInfo, AudioInfo::class.java)
        } catch (e: JsonParseException) {
            null
        }
        _playbackStatus.postValue(PlaybackStatus(eventId, audioInfo))
    }
}
