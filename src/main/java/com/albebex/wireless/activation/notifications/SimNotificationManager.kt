/*
 * Keeps a SIM-status notification in step with the SIM card: init registers a SimStatusReceiver
 * listener keyed by TAG, and destroy removes it. Insert and remove events, and calls with fromBoot
 * true, all go through displayNotificationBySimStatus. That method posts a no-SIM or a
 * not-activated notification, or cancels it, under NOTIFICATION_ID_SIM via
 * ActivationNotificationManager, whose init must run first. The notificationShowing flag gates
 * every non-boot call.
 */
package com.albebex.wireless.activation.notifications

import android.app.ActivityManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.receivers.SimStatusReceiver
import com.albebex.wireless.activation.ui.SplashActivity
import com.albebex.wireless.activation.utils.DeviceUtil
import com.albebex.wireless.activation.utils.MMAConfigManager
import com.albebex.wireless.activation.utils.ResourceFetcher

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object SimNotificationManager {
    private val TAG = "SimNotificationManager"

    ///PRIVATE
    private lateinit var context: Context

    /**
     * Held in memory only: it is true after posting, false after dismissal, and false in each new
     * process, so after a restart only a fromBoot call can show the notification.
     */
    private var notificationShowing = false

    fun init(context: Context) {
        SimNotificationManager.context = context
        SimStatusReceiver.addSimCardStatusChangeListener(TAG, object: SimStatusReceiver.OnSimCardStatusChangeListener {
            override fun onSimCardInserted() {
                // Activation can lag the insert, so it is polled up to three times, one second
                // apart. For example, if the SIM is activated on the second check, the refresh
                // comes after about 1 s. If it is never activated, the checks fall at about 0, 1
                // and 2 s and a refresh follows after about 3 s.
                CoroutineScope(GlobalScope.coroutineContext).launch(Dispatchers.Default) {
                    for (invocation in 1..3) {
                        if (DeviceUtil.isSimActivated(context)) {
                            displayNotificationBySimStatus(false)
                            return@launch
                        }

                        delay(1000)
                    }

                    displayNotificationBySimStatus(false)
                }
            }

            // Removal is refreshed at once, with no polling.
            override fun onSimCardRemoved() {
                displayNotificationBySimStatus(false)
            }
        })

    }

    fun destroy() {
        SimStatusReceiver.removeSimCardStatusChangeListener(TAG)
    }

    fun displayNotificationBySimStatus(fromBoot: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return
        }

        // Listener calls only update a notification that is already showing; only a fromBoot call
        // can post the first one.
        if (!fromBoot && !notificationShowing) {
            return
        }

        // While the app is visible, nothing is posted or cancelled.
        if (isAppInForeground()) {
            return
        }

        val destinationIntent = Intent(context, SplashActivity::class.java)
        destinationIntent.putExtra("fromNotification", true)
        // CLEAR_TASK with NEW_TASK starts the splash screen in a fresh task, and the extra marks
        // the launch as coming from a notification.
        destinationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, and
        // FLAG_IMMUTABLE keeps it from being altered when sent.
        val pendingIntent = PendingIntent.getActivity(context, ActivationNotificationManager.REQUEST_CODE_MAIN_ACTIVITY, destinationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        if (!DeviceUtil.isSimInserted(context)) {
            // No SIM inserted: the no-SIM notification is shown
            displaySimNotInsertedNotification(pendingIntent)
        } else if (DeviceUtil.isSimCardFromDish(context) &&
                !DeviceUtil.isSimActivated(context) &&
                MMAConfigManager.getMMAConfig(context).hasValidConfig) {
            // Inactive SIM with a valid config: the not-activated notification is shown
            displaySimNotActivatedNotification(pendingIntent)
        } else {
            dismissSimNotification()
        }
    }

    fun onAppScreenCreated() {
    }

    fun onAppScreenDestroy() {
    }

    /**
     * Both SIM notifications share NOTIFICATION_ID_SIM, so one replaces the other. PRIORITY_HIGH
     * routes them to the urgent channel.
     */
    private fun displaySimNotInsertedNotification(pendingIntent: PendingIntent) {
        val config = ActivationNotificationManager.NotificationConfiguration()
        config.contentTitle = ResourceFetcher.getString(R.string.no_sim_inserted_notification_title)
        config.contentText = ResourceFetcher.getString(R.string.no_sim_inserted_notification_text)
        config.fullScreenIntent = pendingIntent
        config.priority = ActivationNotificationManager.PRIORITY_HIGH
        config.notificationId = ActivationNotificationManager.NOTIFICATION_ID_SIM
        ActivationNotificationManager.displayNotification(config)
        notificationShowing = true
    }

    private fun displaySimNotActivatedNotification(pendingIntent: PendingIntent) {
        val config = ActivationNotificationManager.NotificationConfiguration()
        config.contentTitle = ResourceFetcher.getString(R.string.dish_sim_not_activated_notification_title)
        config.contentText = ResourceFetcher.getString(R.string.dish_sim_not_activated_notification_text)
        config.fullScreenIntent = pendingIntent
        config.priority = ActivationNotificationManager.PRIORITY_HIGH
        config.notificationId = ActivationNotificationManager.NOTIFICATION_ID_SIM
        ActivationNotificationManager.displayNotification(config)
        notificationShowing = true
    }

    /**
     * Clearing the flag stops listener events from reposting until a fromBoot call shows a
     * notification again.
     */
    fun dismissSimNotification() {
        ActivationNotificationManager.cancelNotification(ActivationNotificationManager.NOTIFICATION_ID_SIM)
        notificationShowing = false
    }

    /**
     * getMyMemoryState fills the info with this process's state. VISIBLE also counts, so a screen
     * that is visible but not focused still keeps the notification from being posted or cancelled.
     */
    private fun isAppInForeground() : Boolean {
        val appProcessInfo = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(appProcessInfo)
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
    }


}
