/*
 * Posts and cancels the app's notifications: init keeps the application context and creates three
 * channels (low, normal and urgent), and it must run before anything else because context is
 * lateinit. A caller fills a NotificationConfiguration. displayNotification builds it through
 * createNotification and posts it under the configuration's ID, and cancelNotification removes it
 * by that same ID.
 */
package com.albebex.wireless.activation.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.albebex.wireless.activation.R

object ActivationNotificationManager {
    const val PRIORITY_LOW = NotificationCompat.PRIORITY_LOW
    const val PRIORITY_NORMAL = NotificationCompat.PRIORITY_DEFAULT
    const val PRIORITY_HIGH = NotificationCompat.PRIORITY_HIGH

    /**
     * IDs count up from 1000, so the foreground and SIM notifications get 1001 and 1002. Posting
     * again under an ID replaces whatever is shown under it.
     */
    const val NOTIFICATION_ID_GENERAL = 1000
    const val NOTIFICATION_ID_FOREGROUND = NOTIFICATION_ID_GENERAL + 1
    const val NOTIFICATION_ID_SIM = NOTIFICATION_ID_GENERAL + 2

    /**
     * Request code for activity PendingIntents; it shares the value 1000 with
     * NOTIFICATION_ID_GENERAL.
     */
    const val REQUEST_CODE_MAIN_ACTIVITY = NOTIFICATION_ID_GENERAL

    ///PRIVATE
    private lateinit var context: Context

    /**
     * Mutable settings holder: callers take the defaults, overwrite the fields they need and pass
     * it to displayNotification. Null fields are left off the builder, and priority should be one
     * of the three PRIORITY_ constants so that a channel is chosen.
     */
    class NotificationConfiguration(
        var smallIcon: Int = R.drawable.nca_iconrounded_9_10,
        var largeIcon: Bitmap? = null,
        var contentTitle: String? = null,
        var contentText: String? = null,
        var contentIntent: PendingIntent? = null,
        var fullScreenIntent: PendingIntent? = null,
        var sound: Uri? = null,
        var priority: Int = PRIORITY_NORMAL,
        var autoCancel: Boolean = true,
        var notificationId: Int = NOTIFICATION_ID_GENERAL
    )

    /**
     * The application context outlives any Activity that is passed in. Channels are created on
     * each call, and creating an existing channel ID again does not add a second channel.
     */
    fun init(context: Context) {
        ActivationNotificationManager.context = context.applicationContext
        initNotificationChannels()
    }

    fun displayNotification(configuration: NotificationConfiguration) {
        displayNotification(createNotification(configuration), configuration.notificationId)
    }

    private fun createNotification(configuration: NotificationConfiguration): Notification {
        var channelId = ""

        // Chooses one of the channels created in init by priority. For example, PRIORITY_HIGH
        // picks the urgent channel created with IMPORTANCE_HIGH, and PRIORITY_LOW picks the low
        // one.
        when (configuration.priority) {
            NotificationCompat.PRIORITY_LOW -> channelId = context.getString(R.string.notification_channel_id_low)
            NotificationCompat.PRIORITY_DEFAULT -> channelId = context.getString(R.string.notification_channel_id_normal)
            NotificationCompat.PRIORITY_HIGH -> channelId = context.getString(R.string.notification_channel_id_urgent)
        }

        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(configuration.smallIcon)

        if (configuration.largeIcon != null) {
            builder.setLargeIcon(configuration.largeIcon)
        }

        if (configuration.contentTitle != null) {
            builder.setContentTitle(configuration.contentTitle)
        }

        if (configuration.contentText != null) {
            builder.setContentText(configuration.contentText)
        }

        if (configuration.contentIntent != null) {
            builder.setContentIntent(configuration.contentIntent)
        }

        if (configuration.fullScreenIntent != null) {
            builder.setFullScreenIntent(configuration.fullScreenIntent, true)
        }

        // Priority is set on the builder as well as choosing the channel, because channel
        // importance rules on Android 8 and later while the builder priority is used below that.
        builder
            .setSound(configuration.sound)
            .setPriority(configuration.priority)
            .setAutoCancel(configuration.autoCancel)

        return builder.build()
    }

    private fun displayNotification(notification: Notification, notificationId: Int) {
        with(NotificationManagerCompat.from(context)) {
            notify(notificationId, notification)
        }
    }

    fun cancelNotification(notificationId: Int) {
        with(NotificationManagerCompat.from(context)) {
            cancel(notificationId)
        }
    }

    /**
     * Creates the channels whose IDs createNotification looks up, each with the importance that
     * matches its compat priority.
     */
    private fun initNotificationChannels() {
        var id = context.getString(R.string.notification_channel_id_low)
        var name = context.getString(R.string.notification_channel_name_low)
        var description = context.getString(R.string.notification_channel_description_low)
        createNotificationChannel(id, name, description, NotificationManager.IMPORTANCE_LOW)

        id = context.getString(R.string.notification_channel_id_normal)
        name = context.getString(R.string.notification_channel_name_normal)
        description = context.getString(R.string.notification_channel_description_normal)
        createNotificationChannel(id, name, description, NotificationManager.IMPORTANCE_DEFAULT)

        id = context.getString(R.string.notification_channel_id_urgent)
        name = context.getString(R.string.notification_channel_name_urgent)
        description = context.getString(R.string.notification_channel_description_urgent)
        createNotificationChannel(id, name, description, NotificationManager.IMPORTANCE_HIGH)
    }

    private fun createNotificationChannel(
        channelId: String,
        channelName: String,
        channelDescription: String,
        importance: Int
    ) {
        val channel = NotificationChannel(channelId, channelName, importance)
        channel.description = channelDescription
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

}
