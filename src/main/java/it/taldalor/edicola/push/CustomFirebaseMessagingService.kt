/*
 * Receives Firebase Cloud Messaging token refreshes and incoming messages and sends each either to
 * the Marketing Cloud SDK or to Parse's push router. A new token goes to Parse when a service
 * config var enables it, and to Marketing Cloud only when privacy consent is given and a user is
 * logged in. A Marketing Cloud message is handled by that SDK. Any other message has its fields
 * unpacked and its JSON payload parsed. If the payload names an image URL, the image is downloaded
 * and saved to a cache file, and its path is added under "imgPath" before Parse routes the push.
 */
package it.taldalor.edicola.push

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.parse.PLog
import com.parse.PushRouter
import com.parse.fcm.ParseFCM
import com.salesforce.marketingcloud.MarketingCloudSdk
import com.salesforce.marketingcloud.messages.push.PushMessageManager
import it.taldalor.edicola.DSApplication
import it.taldalor.edicola.utils.CustomSettings
import it.taldalor.utils.Utils
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

class CustomFirebaseMessagingService : FirebaseMessagingService()
{
	override fun onNewToken( token: String )
	{
		super.onNewToken( token )
		Timber.i( "PUSH - ON NEW TOKEN: $token" )

		// Parse registration happens only when the var equals the exact string "true"; any other
		// value, or none, skips it.
		if ( DSApplication.getSettings().configVarsManager.getServiceVar( CustomSettings.CONFIG_VAR_PARSE_ENABLED ) == "true" )
		{
			ParseFCM.register( token )
		}

		// A null privacy or profile handler counts as no consent or not logged in, so the token is
		// then not given to Marketing Cloud.
		var fAllowMC = DSApplication.getPrivacyHandler()?.isPrivacyConsentGiven ?: false
		var fLogged = DSApplication.getProfileHandler()?.isLogged() ?: false

		if ( fAllowMC && fLogged )
		{
			// The token is set inside the callback that requestSdk hands the SDK instance to, not
			// on this line's return.
			MarketingCloudSdk.requestSdk { sdk: MarketingCloudSdk -> sdk.pushMessageManager.setPushToken( token ) }
		}
	}

	/**
	 * Returns the decoded image, or null on any exception such as a malformed URL, a network
	 * failure or a non-HTTP URL failing the cast. The caller treats null as no image.
	 */
	private fun getBitmapfromUrl( imageUrl: String ): Bitmap?
	{
		var connection: HttpURLConnection? = null
		return try
		{
			val url = URL( imageUrl )
			// The connection is wrapped by Firebase Performance so the request is measured.
			connection = FirebasePerfUrlConnection.instrument( url.openConnection() ) as HttpURLConnection
			connection.doInput = true
			connection.connect()
			val input = connection.inputStream
			input.use { BitmapFactory.decodeStream( it ) }

		}
		catch ( e: Exception )
		{
			Timber.e( "Error in getting notification image: %s", e.message )
			null
		}
		finally
		{
			// the stream is closed once read; the connection is let go on success and on error
			connection?.disconnect()
		}
	}

	override fun onMessageReceived( remoteMessage: RemoteMessage )
	{
		super.onMessageReceived( remoteMessage )
		Timber.i( "PUSH - ON MESSAGE RECEIVED " )
		// Marketing Cloud pushes stop here and never reach the Parse path below.
		if ( PushMessageManager.isMarketingCloudPush( remoteMessage ) )
		{
			MarketingCloudSdk.requestSdk { sdk ->
				Timber.i( "onMessageReceived() -> handleMessage with analyticsEnabled = ${sdk.getMarketingCloudConfig().analyticsEnabled()}" )
				sdk.getPushMessageManager().handleMessage( remoteMessage )
			}
		}
		else
		{
			val pushId = remoteMessage.data[ "push_id" ]
			val timeSent = remoteMessage.data[ "time" ]
			val dataString = remoteMessage.data[ "data" ]
			val channel = remoteMessage.data[ "channel" ]
			var data: JSONObject? = null
			// A malformed payload drops the whole push, so nothing is routed. An absent "data" key
			// leaves data null, and that still reaches the router.
			if ( dataString != null )
			{
				try
				{
					data = JSONObject( dataString )
				}
				catch ( e: JSONException )
				{
					PLog.e( "Ignoring push because of JSON exception while processing: " + dataString, e.toString() )
					return
				}
			}
			if ( data != null )
			{
				val imgUrl = data.optString( "img", "" )

				// The "" default makes a missing "img" and an empty one the same case.
				if ( imgUrl != "" )
				{
					// The download runs before the push is passed on, so the stored path is
					// already in the payload when the notification is built.
					val bitmap = getBitmapfromUrl( imgUrl )
					if ( bitmap != null )
					{
						// A null suffix gives ".tmp", and every push with an image gets a new,
						// uniquely named file in the cache dir.
						val filePath = File.createTempFile(
										"push_image",
										null,
										application.applicationContext.cacheDir ).absolutePath
						Utils.saveImageToFile( filePath, bitmap )
						// PushAndroidReceiver.getNotification reads this key back and decodes the
						// file for the big-picture style.
						data.put( "imgPath", filePath )
					}
				}
			}

			PushRouter.getInstance().handlePush( pushId, timeSent, channel, data )
		}

	}
}
