/*
 * Turns incoming Firebase Cloud Messaging pushes into background work and visible notifications,
 * and logs refreshed tokens. A message with a data payload enqueues a one-time MyWorker job
 * through WorkManager. A message with a notification payload is shown as a system notification,
 * which opens the intent held by AdSdkManager when one is set. The two checks are independent, so
 * one message can do both.
 */
package com.example.ad_lib.firebase

import StringKeys.StringLookup

import ad.display.AdSdkManager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.example.ad_lib.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        @JvmField
        val LOG_TAG: String = StringLookup.decode("", "")
    }

    /**
     * Logging the sender and payload comes first and runs for every message, including one that
     * carries neither payload and so does nothing else.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        android.util.Log.d(LOG_TAG, StringLookup.decode("", "") + message.from)

        // Check if message contains a data payload.
        if (!message.data.isEmpty()) {
            android.util.Log.d(LOG_TAG, StringLookup.decode("", "") + message.data)

            // Compose and enqueue a one-time work request.
            WorkManager.getInstance(this).beginWith(OneTimeWorkRequest
                    .Builder(MyWorker::class.java).build()).enqueue()
        }

        // Check if message contains a notification payload.
        message.notification?.let {
            android.util.Log.d(LOG_TAG, StringLookup.decode("", "") + it.body)
            // The same resource id is used for the builder and for the channel created below; if
            // they differed, the notification would be posted to a channel that does not exist.
            val channelId = getString(R.string.default_notification_channel_id)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(it.title)
                .setContentText(it.body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)

            val application = AdSdkManager.application
            val intent = AdSdkManager.pendingIntent

            // When AdSdkManager holds no intent, the notification is posted without a tap action.
            intent?.let{
                // CLEAR_TOP closes any activities above the target in its task, so a tap brings
                // the existing instance forward instead of stacking a new copy.
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // FLAG_IMMUTABLE is required when targeting Android 12 or later. With fixed
                // request code 0, a matching intent gets back the existing PendingIntent
                // unchanged.
                notificationBuilder.setContentIntent(PendingIntent.getActivity(this,
                    0 /* Request code */, it,
                   PendingIntent.FLAG_IMMUTABLE))
            }

            val notificationManager = getSystemService(StringLookup.decode("", "")) as NotificationManager

            // Creating a channel whose id already exists does not change its importance, so this
            // call is cheap to repeat on every message.
            val channel = NotificationChannel(channelId,
                StringLookup.decode("", ""),
                NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)

            // The fixed id 0 makes each new notification replace the previous one rather than
            // adding another entry.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
        }
    }


    /**
     * The new token is logged twice and not stored or sent anywhere else.
     */
    override fun onNewToken(token: String) {
        Log.d(LOG_TAG, StringLookup.decode("", "") + token)
        Log.d(LOG_TAG, StringLookup.decode("", "") + token + ")")
    }
}
