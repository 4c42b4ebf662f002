/*
 * Drives the SIM notification through two routes: a boot broadcast with no SIM, and direct calls
 * to SimNotificationManager.displayNotificationBySimStatus as the SIM and its phone number change.
 * Each test starts from TestDevice.start(), with the app cached in the background, unable to draw
 * overlays and with device setup complete. The result is read back as the title of whatever
 * notification is posted under NOTIFICATION_ID_SIM.
 */
package com.albebex.wireless.activation.notifications

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.TestDevice
import com.albebex.wireless.activation.TestDevice.app
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class SimNotificationTest {
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Null when nothing is posted under NOTIFICATION_ID_SIM, so a cancelled notification reads as
     * a null title.
     */
    private val simNotificationTitle
        get() = notifications.getNotification(ActivationNotificationManager.NOTIFICATION_ID_SIM)
            ?.extras?.getString(Notification.EXTRA_TITLE)

    @Before
    fun setUp() {
        TestDevice.start()
        // The app runs in the background, without the right to draw over other apps.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            ActivityManager.RunningAppProcessInfo().apply {
                pid = Process.myPid()
                // IMPORTANCE_CACHED on the test process's own pid makes any importance check see
                // the app as not in the foreground.
                importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
            }))
        ShadowSettings.setCanDrawOverlays(false)
        // Any code that checks user_setup_complete reads it as 1, that is, finished.
        Settings.Secure.putInt(app.contentResolver, "user_setup_complete", 1)
    }

    @After
    fun tearDown() = TestDevice.stop()

    @Test
    fun afterBootWithoutSimTheNoSimNotificationIsPosted() {
        // Only the SIM state is set: no subscription is made active in this test.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimState(TelephonyManager.SIM_STATE_ABSENT)

        // sendBroadcast only queues delivery, and idling the main looper runs the receivers before
        // the title is read.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(app.getString(R.string.no_sim_inserted_notification_title), simNotificationTitle)
    }

    @Test
    fun theSimNotificationFollowsTheSimState() {
        TestDevice.insertSim()
        // With a SIM in place but no readable phone number, the title posted is the not-activated
        // one.
        SimNotificationManager.displayNotificationBySimStatus(true)
        assertEquals(app.getString(R.string.dish_sim_not_activated_notification_title), simNotificationTitle)

        val subscriptions = shadowOf(app.getSystemService(SubscriptionManager::class.java))
        // Once the phone number 5551234567 is readable for subscription 1, the same manager,
        // called with false, leaves no SIM notification posted.
        subscriptions.setReadPhoneNumbersPermission(true)
        subscriptions.setPhoneNumber(1, "5551234567")
        SimNotificationManager.displayNotificationBySimStatus(false)
        assertNull(simNotificationTitle)
    }
}
