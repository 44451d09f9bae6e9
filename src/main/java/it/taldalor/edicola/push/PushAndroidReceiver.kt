/*
 * Customises how Parse pushes are received, shown and opened. onPushReceive rewrites the
 * "com.parse.Data" extra as re-serialised JSON before the base receiver handles it.
 * getNotification builds on the base builder: it sets the small icon, adds a tap intent to
 * SplashpageActivity carrying the push JSON, and adds a big picture from the "imgPath" file.
 * onPushOpen starts SplashpageActivity only when the payload has "u" or "_od". Both routes start
 * the splash page in a cleared new task with the JSON under "push_notification_json".
 */
package it.taldalor.edicola.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import com.parse.ParsePushBroadcastReceiver
import it.taldalor.edicola.ui.activities.SplashpageActivity
import it.taldalor.edicola.utils.AppLifecycleObserver
import it.taldalor.edicolacustom.R
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber
import java.util.Random

class PushAndroidReceiver : ParsePushBroadcastReceiver()
{
	override fun onPushReceive( context: Context, intent: Intent )
	{
		try
		{
			// On a JSON error the extra is left as it was, and the base receiver still runs below.
			val pushData = JSONObject( intent.getStringExtra( "com.parse.Data" )!! )
			Timber.i( "PUSH - onPushReceive" )
			intent.putExtra( "com.parse.Data", pushData.toString() )
		}
		catch ( e: JSONException )
		{
			Timber.e( "PUSH - errore json push data %s", e.localizedMessage )
		}
		super.onPushReceive( context, intent )
	}

	override fun onPushOpen( context: Context, intent: Intent )
	{
		val data = intent.extras!!.getString( "com.parse.Data" )
		val psh = if ( data != null )
		{
			JSONObject( data )
		}
		else
		{
			null
		}
		Timber.i( "PUSH - onPushOpen" )
		if ( psh != null )
		{
			// The base onPushOpen is not called, so a payload with neither "u" nor "_od" opens
			// nothing.
			if ( psh.has( "u" ) )
			{
				Timber.i( "PUSH - onPushOpen json has u param" )
				onPushOpenStartActivity( context, psh )
			}
			else
			{
				if ( psh.has( "_od" ) )
				{
					Timber.i( "PUSH - onPushOpen json has not u param -- u param manually inserted" )
					// The "_od" value is copied under "u", so the splash page gets the same key
					// either way.
					psh.put( "u", psh.get( "_od" ) )
					onPushOpenStartActivity( context, psh )
				}
			}
		}
	}

	private fun onPushOpenStartActivity( context: Context, inputJson: JSONObject )
	{
		// The flag is set before the activity is started, so it is already true when the splash
		// page starts.
		AppLifecycleObserver.startedFromPush = true
		val pushOpenUrl = Intent( context.applicationContext, SplashpageActivity::class.java )
		// NEW_TASK is needed to start an activity from a receiver context, and CLEAR_TASK drops
		// any existing task so the splash page starts fresh.
		pushOpenUrl.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
		pushOpenUrl.putExtra( "push_notification_json", inputJson.toString() )
		context.startActivity( pushOpenUrl )
	}

	override fun getNotification( context: Context, intent: Intent ): NotificationCompat.Builder?
	{
		// If the base class yields no builder, no notification is shown.
		val builder = super.getNotification( context, intent ) ?: return null

		builder.setSmallIcon( R.drawable.ic_notification )

		val appContext = context.applicationContext

		// A random request code gives each notification its own PendingIntent. Otherwise two
		// pushes with equal intents would share one, and FLAG_UPDATE_CURRENT would overwrite the
		// first one's JSON with the second's.
		val pushId = Random().nextInt()
		val data = intent.extras!!.getString( "com.parse.Data" )
		val psh = if ( data != null )
		{
			JSONObject( data )
		}
		else
		{
			null
		}

		val pushOpenUrl = Intent( appContext, SplashpageActivity::class.java )
		pushOpenUrl.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
		pushOpenUrl.putExtra( "push_notification_json", psh.toString() )
		val contentIntent = PendingIntent.getActivity(
						context,
						pushId,
						pushOpenUrl,
						PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE )

		val pushData = getPushData( intent )
		// The path is the cache file that CustomFirebaseMessagingService saved from the "img" URL;
		// "" means no image.
		val imgPath = pushData.optString( "imgPath", "" )

		if ( imgPath != "" )
		{
			val bitmap = BitmapFactory.decodeFile( imgPath )
			// A null bigLargeIcon hides the large icon when the notification is expanded, so the
			// picture shows once. When collapsed, the large icon shows the same bitmap.
			builder.setStyle( NotificationCompat.BigPictureStyle()
										  .bigPicture( bitmap )
										  .bigLargeIcon( null as Bitmap? ) )
						.setLargeIcon( bitmap )
		}

		builder.setContentIntent( contentIntent )

		return builder
	}

}
