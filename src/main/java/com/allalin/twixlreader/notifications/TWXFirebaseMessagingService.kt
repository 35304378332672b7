/*
 * Receives Firebase Cloud Messaging events. A new token is passed to RegisterCalls.register with
 * the application id. Each incoming message is wrapped in Notification, turned into a system
 * notification and posted. Messages without a title are dropped. Tapping the notification opens
 * TWXProjectActivity with the project id, the link URL and the message uuid as extras.
 */
package com.allalin.twixlreader.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.RegisterCalls
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.activities.TWXProjectActivity

import java.util.Random

class TWXFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private const val CHANNEL_ID = "notification"
        private const val CHANNEL_NAME = "Notifications"
        /**
         * Shared generator for request codes and notification ids, so each posted notification and
         * its intent get their own random value.
         */
        private val rnd = Random()
    }

    override fun onNewToken(token: String) {
        // Called when Firebase issues a token; the token is sent with
        // TWXReaderSettings.applicationId(), and the result goes to a TWXRetroCallback.
        TWXLogger.info("Registering Firebase token:$token")
        RegisterCalls.register(applicationContext, TWXReaderSettings.applicationId(), token, TWXRetroCallback())
    }

    override fun onMessageReceived(message: RemoteMessage) {
        TWXLogger.info("Handling Firebase notification: " + message.data)

        val notification = Notification(message)

        val title = notification.getTitle()
        // An empty or null title ends handling here, so nothing is shown.
        if (TextUtils.isEmpty(title))
            return

        val description = notification.getDescription()
        val photoURL = notification.getAttachmentURL()
        val link = notification.getLinkURL()

        val context = applicationContext

        try {
            // High-priority messages ask for an importance-high channel; every other priority maps
            // to default importance.
            val notificationManager = getManager(if (message.priority == RemoteMessage.PRIORITY_HIGH) NotificationManager.IMPORTANCE_HIGH else NotificationManager.IMPORTANCE_DEFAULT)

            val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            builder.setSmallIcon(R.mipmap.ic_launcher)
            builder.setContentTitle(title)
            builder.setContentText(description)
            builder.setSubText(getString(R.string.app_name))

            builder.setAutoCancel(true)

            // The image is fetched only when an attachment URL is given. If loading fails, the
            // error is logged and the notification is still posted without a picture.
            if (!TextUtils.isEmpty(photoURL)) {
                try {
                    val attachment = notification.getAttachment(context)
                    val style = NotificationCompat.BigPictureStyle()
                    style.bigPicture(attachment)
                    builder.setLargeIcon(attachment)
                    builder.setStyle(style)
                }
                catch (e: Exception) {
                    TWXLogger.error(e)
                }
            } else {
                // Long texts are shown expanded, without the app name as sub text
                if (description.length > 150) {
                    // For example, a 200-character description gets BigTextStyle, while one of
                    // exactly 150 characters keeps the collapsed layout and the app name.
                    val style = NotificationCompat.BigTextStyle()
                    style.bigText(description)
                    builder.setStyle(style)
                    builder.setSubText("")
                }
            }

            val notificationIntent = Intent(this, TWXProjectActivity::class.java)
            notificationIntent.putExtra("project-id", TWXReaderSettings.applicationId())
            notificationIntent.putExtra("link-url", link)
            notificationIntent.putExtra("google.message_id", message.data["uuid"])
            // A random request code keeps each pending intent distinct, so FLAG_CANCEL_CURRENT
            // does not cancel an earlier notification's intent and its extras.
            val contentIntent =
                PendingIntent.getActivity(
                    this,
                    rnd.nextInt(),
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

            builder.setContentIntent(contentIntent)

            // A random id adds a new notification each time instead of replacing the previous one.
            notificationManager.notify(rnd.nextInt(), builder.build())
        } catch (ex: Exception) {
            // Any failure while building or posting is logged, and that message then shows
            // nothing.
            TWXLogger.error(ex)
        }
    }

    /**
     * Registers the channel under CHANNEL_ID with the given importance and returns the manager.
     * This runs for every message before the builder's notification is posted to that channel.
     */
    private fun getManager(importance: Int):NotificationManager{
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationChannel =
            NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)

        notificationManager.createNotificationChannel(notificationChannel)

        return notificationManager

    }
}
