/*
 * Turns playback status strings into start and stop requests to a player notification service.
 * "play" sends START_ACTION with the audio info as JSON and the kind of calling activity, then
 * binds to the service once; "stop" sends STOP_ACTION and releases that binding. Any other status
 * does nothing. mBoundConnection records whether a binding is held, so repeated plays don't bind
 * again and stop releases only what was bound.
 */
package it.taldalor.edicola.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import androidx.core.content.ContextCompat

import com.google.gson.Gson

import it.taldalor.edicola.services.PlayerNotificationsService
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.activities.SecondaryPageActivity
import it.taldalor.edicola.viewmodels.WebViewViewModel

import timber.log.Timber

/**
 * Audio notification Manager, starts and stops the
 * [PlayerNotificationsService] according to the playback status.
 *
 */
class AudioNotificationManager(val activity: Activity) {

    /** The one binding held, from the first playback until the notification is removed. */
    private var mBoundConnection: ServiceConnection? = null

    /**
     * FUNCTION to handle PlayBack status
     */
    fun handlePlayBackStatus(status: WebViewViewModel.PlaybackStatus) {
        val playerStatus = status.playerStatus
        // Strings are compared by value, so "Play" or "pause" matches neither branch.
        if (playerStatus == PLAYER_PLAY_STATUS) {
            startPlayback(status)
        } else if (playerStatus == PLAYER_STOP_STATUS) {
            removeNotification()
        }
    }

    /**
     * FUNCTION to start audio [PlayerNotificationsService]
     * passing audio info json string extra
     */
    private fun startPlayback(status: WebViewViewModel.PlaybackStatus) {
        // The callbacks are empty; the binding is kept for its effect on the service's lifetime,
        // and the binder is never used.
        val mConnection: ServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(
                className: ComponentName,
                binder: IBinder
            ) { }
            override fun onServiceDisconnected(className: ComponentName) {}
        }

        var from: String? = null
        // Other activity types send no FROM_PARAM extra.
        if (activity is MainActivity) {
            from = PlayerNotificationsService.MAIN_ACTIVITY_FROM
        } else if (activity is SecondaryPageActivity) {
            from = PlayerNotificationsService.SECONDARY_PAGE_ACTIVITY_FROM
        }
        val intent = Intent(activity, PlayerNotificationsService::class.java)
        intent.action = PlayerNotificationsService.START_ACTION
        intent.putExtra(PlayerNotificationsService.AUDIO_INFO_PARAM, Gson().toJson(status.audioInfo))
        if (from != null) {
            intent.putExtra(PlayerNotificationsService.FROM_PARAM, from)
        }

        // On Android 8 and later, the service must call startForeground soon after this call, or
        // the system stops it.
        ContextCompat.startForegroundService(activity, intent)

        // A new connection is built on every play but kept only if none is held and bindService
        // returned true.
        if (mBoundConnection == null && activity.bindService(Intent(activity, PlayerNotificationsService::class.java), mConnection,
            Context.BIND_AUTO_CREATE)) mBoundConnection = mConnection
    }

    /**
     * FUNCTION to remove Media session notification
     * send an [PlayerNotificationsService.STOP_ACTION]
     * to [PlayerNotificationsService]
     */
    fun removeNotification() {
        try {
            val intent = Intent(activity, PlayerNotificationsService::class.java)
            intent.action = PlayerNotificationsService.STOP_ACTION
            // The stop goes through startService so the service handles STOP_ACTION itself rather
            // than being stopped from outside.
            activity.startService(intent)
            // With no binding held this is skipped, so a second stop only resends STOP_ACTION.
            mBoundConnection?.let { activity.unbindService(it) }
            mBoundConnection = null
        } catch (error: Exception){
            error.printStackTrace()
            Timber.e(error.message)
        }
    }

    companion object {
        val PLAYER_PLAY_STATUS = "play"
        val PLAYER_STOP_STATUS = "stop"
    }
}
