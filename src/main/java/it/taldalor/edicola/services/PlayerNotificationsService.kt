/*
 * Runs a foreground service that shows an ongoing media-style notification for audio playback. A
 * START intent carries AudioInfo as JSON and an optional name of the activity it came from. Glide
 * loads the cover image, and then the service goes foreground with a notification from
 * makeNotificationBuilder; a failed load does the same without the image. Each build replaces the
 * media session, sets its metadata and a playing state, and points the tap intent at the activity
 * named by that origin. A STOP intent leaves foreground and stops the service. onDestroy releases
 * the media session and cancels the timer, and bound clients get a binder holding the service.
 */
package it.taldalor.edicola.services

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.R
import it.taldalor.edicola.common.GlideApp
import it.taldalor.edicola.models.local.AudioInfo
import it.taldalor.edicola.ui.activities.MainActivity
import it.taldalor.edicola.ui.activities.SecondaryPageActivity
import java.util.Random
import java.util.Timer
import java.util.TimerTask

class PlayerNotificationsService : Service()
{

	/**
	 * Set in onCreate and used only to cancel NOTIFICATION_ID.
	 */
	private var mNM: NotificationManagerCompat? = null
	private val mBinder: IBinder = PlayerBinder( this )
	/**
	 * The origin from the latest START that carried FROM_PARAM. It is kept across STARTs without
	 * one, and "" maps to MainActivity.
	 */
	private var mFrom = ""
	/**
	 * Replaced in pingThread and cancelled in onDestroy.
	 */
	private var timer = Timer()
	// the media session of the notification shown, released when it is replaced or the service ends
	private var mMediaSession: MediaSessionCompat? = null
	/**
	 * Both are milliseconds: 30 * 1000 = 30000, so pings start after 30 s and repeat every 30 s.
	 */
	private val DELAY = 30 * 1000L
	private val INTERVAL: Long = 30 * 1000L

	/**
	 * Every bind returns the same binder, which holds this service instance.
	 */
	override fun onBind( intent: Intent? ): IBinder
	{
		return mBinder
	}

	override fun onStartCommand( intent: Intent?, flags: Int, startId: Int ): Int
	{
		// A sticky service restarted by the system gets a null intent; nothing is rebuilt then,
		// and the service stays sticky.
		if( intent == null )
		{
			return Service.START_STICKY
		}

		val action = intent.action

		if( action == START_ACTION )
		{
			//audio info
			val audioInfoJson: String? = intent.getStringExtra( AUDIO_INFO_PARAM )
			val from: String? = intent.getStringExtra( FROM_PARAM )
			if( from != null )
			{
				mFrom = from
			}
			// The image field is what Glide loads, and the title fills both the notification and
			// the session metadata.
			val audioInfo = Gson().fromJson( audioInfoJson, AudioInfo::class.java )

			val glide = GlideApp.with( this )

			// The service goes foreground once the cover bitmap has loaded, or without it when there is
			// none or it can't be loaded.
			glide.asBitmap().load( audioInfo.image ).into( object : CustomTarget< Bitmap >()
			{
				override fun onResourceReady(
								resource: Bitmap,
								transition: Transition< in Bitmap >?
				)
				{
					val notification = makeNotificationBuilder( audioInfo, resource )
						.build()
					// A repeated START reuses NOTIFICATION_ID, so it replaces the same notification.
					startForeground( NOTIFICATION_ID, notification )
				}

				override fun onLoadFailed( errorDrawable: Drawable? )
				{
					startForeground( NOTIFICATION_ID, makeNotificationBuilder( audioInfo, null ).build() )
				}

				// Nothing is held here to release, because the bitmap was already passed to the
				// notification.
				override fun onLoadCleared( placeholder: Drawable? )
				{
				}
			} )

		}
		else
		{
			// Actions other than START and STOP are ignored but still return START_STICKY.
			if( action == STOP_ACTION )
			{
				stopService()
			}
		}
		return Service.START_STICKY
	}

	private fun createNotificationChannel()
	{
		// Channels exist only from API 26. This runs on every build, and re-creating CHANNEL_ID
		// does not add a second channel.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
		{
			val name: CharSequence = getString( R.string.audio_channel_name )
			val description = getString( R.string.audio_channel_description )

			// Low importance shows the notification without sound.
			val channel = NotificationChannelCompat.Builder( CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW )
				.setName( name )
				.setDescription( description )
				.build()

			val notificationManager = NotificationManagerCompat.from( this )
			notificationManager.createNotificationChannel( channel )
		}
	}

	private fun toMediaSessionMetaData( audioInfo: AudioInfo ): MediaMetadataCompat
	{
		val builder = MediaMetadataCompat.Builder()
			.putString( MediaMetadataCompat.METADATA_KEY_TITLE, audioInfo.title )

		// The display icon is always the ic_close drawable, whatever the cover image is.
		builder.putBitmap( MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON,
						   BitmapFactory.decodeResource( resources, R.drawable.ic_close ) )

		return builder.build()
	}

	private fun getNotificationIntent( from: String ): Intent?
	{
		// No origin yet and "MainActivity" both open MainActivity; any other unknown name gives
		// null.
		if( from == "" || from == MAIN_ACTIVITY_FROM )
		{
			return Intent( this, MainActivity::class.java )
		}
		else if( from == SECONDARY_PAGE_ACTIVITY_FROM )
		{
			return Intent( this, SecondaryPageActivity::class.java )
		}
		else
		{
			return null
		}
	}

	private fun makeNotificationBuilder( audioInfo: AudioInfo, image: Bitmap? ): NotificationCompat.Builder
	{
		val ctx = this
		//creating a media session, in place of the one of an earlier START
		mMediaSession?.release()
		val mediaSession = MediaSessionCompat( ctx, MEDIA_SESSION_TAG )
		mMediaSession = mediaSession

		mediaSession.setMetadata( toMediaSessionMetaData( audioInfo ) )
		// Reports playing at position 0 and speed 1.0; nothing in this class updates it later.
		val state = PlaybackStateCompat
			.Builder()
			.setState( PlaybackStateCompat.STATE_PLAYING,
					   0L,
					   1.0f )
			.build()

		mediaSession.setPlaybackState( state )

		//building the mediastyle
		val mediaStyle = androidx.media.app.NotificationCompat.MediaStyle()
			.setMediaSession( mediaSession.sessionToken )

		// A random request code gives each build its own PendingIntent instead of updating a
		// shared one.
		val requestCode = Random().nextInt()

		//check what intended data is to start
		val intentToStart = getNotificationIntent( mFrom )
		// CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity forward instead of
		// stacking a copy. The safe call skips this when there is no target.
		intentToStart?.flags =
						Intent.FLAG_ACTIVITY_CLEAR_TOP or
										Intent.FLAG_ACTIVITY_SINGLE_TOP

		val contentIntent = PendingIntent.getActivity(
						ctx,
						requestCode,
						intentToStart,
						PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE )

		//conditional builder assignment based on android API level
		val builder: NotificationCompat.Builder =
						if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
						{
							createNotificationChannel()
							// From API 26 a builder needs a channel id, so the channel is created
							// just before.
							NotificationCompat.Builder( ctx, CHANNEL_ID )
						}
						else
						{
							NotificationCompat.Builder( ctx )
						}

		//building the notification
		builder.setContentTitle( audioInfo.title )
		builder.setContentText( getString( R.string.open_podcast ) )
		// Together with setOngoing below, this keeps the notification up until the service removes
		// it.
		builder.setAutoCancel( false )
		builder.setContentIntent( contentIntent )
		builder.setVisibility( NotificationCompat.VISIBILITY_PUBLIC )
		builder.setStyle( mediaStyle )
		image?.let( builder::setLargeIcon )
		builder.setOngoing( true )

		// An app-wide icon override is used when one exists; otherwise the default notification
		// icon is used.
		val audioNotificationIcon = DSApplication.getAudioNotificationIcon()
		if( audioNotificationIcon != null )
		{
			builder.setSmallIcon( audioNotificationIcon )
		}
		else
		{
			builder.setSmallIcon( R.drawable.ic_notification )
		}

		return builder
	}

	override fun onCreate()
	{
		mNM = NotificationManagerCompat.from( this )
		// Cancels any notification left under NOTIFICATION_ID by an earlier instance, so a new
		// instance starts without one.
		clearNotification()
	}

	override fun onDestroy()
	{
		// The session is released and the timer is cancelled. Cancelling a Timer that was never
		// scheduled is harmless.
		mMediaSession?.release()
		timer.cancel()
		super.onDestroy()
	}

	private fun clearNotification()
	{
		mNM?.cancel( NOTIFICATION_ID )
	}

	override fun onTaskRemoved( rootIntent: Intent? )
	{
		super.onTaskRemoved( rootIntent )
		// The notification is cancelled, but the service is not stopped here.
		clearNotification()
	}

	private fun stopService()
	{
		// Removes the notification while leaving foreground; stopSelf then ends the service, and
		// onDestroy runs.
		stopForeground( true )
		stopSelf()
	}

	private fun sendPlayerEvent()
	{
		val i = Intent()
		// A receiver must filter on this action and read the "player_event" extra.
		i.action = "handle_player_events"
		i.putExtra( "player_event", "ping" )
		sendBroadcast( i )
	}

	private fun pingThread()
	{
		// A cancelled Timer can't schedule again, so a fresh one replaces it. Cancelling first
		// also stops an earlier schedule from firing alongside the new one.
		timer.cancel()
		timer = Timer()
		timer.schedule( object : TimerTask()
		{
			override fun run()
			{
				sendPlayerEvent()
			}
		}, DELAY, INTERVAL )
	}

	/**
	 * Lets a bound client reach the service instance.
	 */
	inner class PlayerBinder(val service: Service) : Binder()
	{

	}

	companion object
	{

		val CHANNEL_ID = "EDICOLA_AUDIO_CHANNEL"
		val START_ACTION = "START"
		val STOP_ACTION = "STOP"
		val AUDIO_INFO_PARAM = "AUDIO_INFO_PARAM"
		val FROM_PARAM = "FROM_PARAM"
		// startForeground and cancel both use this id, so they act on the same notification, and
		// each START replaces it.
		val NOTIFICATION_ID = 666
		val MEDIA_SESSION_TAG = "PlayerNotificationsService"
		val MAIN_ACTIVITY_FROM = "MainActivity"
		val SECONDARY_PAGE_ACTIVITY_FROM = "SecondaryPageActivity"
	}

}
