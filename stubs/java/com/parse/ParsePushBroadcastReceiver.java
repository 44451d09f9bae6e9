// Stand-in for the Parse SDK ParsePushBroadcastReceiver, which can't be had here (see Parse.java;
// the served 1.17.3 also returns the support library's NotificationCompat.Builder, not AndroidX's).
// Receives the broadcasts PushRouter sends: RECEIVE shows a notification built by getNotification,
// whose tap broadcasts OPEN to the same package.
package com.parse;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsePushBroadcastReceiver extends BroadcastReceiver {
    public static final String KEY_PUSH_DATA = "com.parse.Data";
    public static final String ACTION_PUSH_RECEIVE = "com.parse.push.intent.RECEIVE";
    public static final String ACTION_PUSH_OPEN = "com.parse.push.intent.OPEN";
    private static final String CHANNEL_ID = "parse_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_PUSH_RECEIVE.equals(action)) {
            onPushReceive(context, intent);
        } else if (ACTION_PUSH_OPEN.equals(action)) {
            onPushOpen(context, intent);
        }
    }

    protected void onPushReceive(Context context, Intent intent) {
        NotificationCompat.Builder builder = getNotification(context, intent);
        if (builder == null) return;
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(
                CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("Push").build());
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    /** Opens the app's launcher activity with the push extras. */
    protected void onPushOpen(Context context, Intent intent) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) return;
        launch.putExtras(intent);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(launch);
    }

    /** The push JSON of the intent, or null when it is missing or malformed. */
    protected JSONObject getPushData(Intent intent) {
        String data = intent.getStringExtra(KEY_PUSH_DATA);
        if (data == null) return null;
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Title (default: the app's label) and "alert" text of the push, tap broadcasting OPEN. Null,
     * so nothing is shown, for a push that has neither "title" nor "alert".
     */
    protected NotificationCompat.Builder getNotification(Context context, Intent intent) {
        JSONObject data = getPushData(intent);
        if (data == null || (!data.has("title") && !data.has("alert"))) return null;
        String title = data.optString("title", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        String alert = data.optString("alert", "");
        Intent open = new Intent(ACTION_PUSH_OPEN).setPackage(context.getPackageName()).putExtras(intent);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(alert)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
    }
}
