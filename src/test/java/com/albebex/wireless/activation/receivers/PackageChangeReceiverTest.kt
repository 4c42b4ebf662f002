/*
 * Sends package added and removed broadcasts and checks what PackageChangeReceiver leaves behind.
 * EventManager should hold the install and uninstall events. Analytics should hold exactly one
 * event, DISH_APP_REMOVED, raised by the removal of com.albebex.wireless.boostone and not by the
 * added game.
 */
package com.albebex.wireless.activation.receivers

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.albebex.wireless.activation.Event
import com.albebex.wireless.activation.EventManager
import com.albebex.wireless.activation.TestDevice.app
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.google.firebase.analytics.FirebaseAnalytics as AnalyticsSdk

@RunWith(RobolectricTestRunner::class)
class PackageChangeReceiverTest {
    private fun packageBroadcast(action: String, packageName: String) {
        // The uid extra 10123 shows up in the stored uninstall entry as Uid=10123.
        app.sendBroadcast(Intent(action, Uri.parse("package:$packageName")).putExtra(Intent.EXTRA_UID, 10123))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun packageChangesAreRecordedAndTheCarriersAppsReported() {
        // Events logged while the application started are cleared first, so the list holds only
        // what these two broadcasts add.
        AnalyticsSdk.events.clear()

        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game")
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.albebex.wireless.boostone")

        // The stored entry keeps the data URI with its scheme, so it contains
        // package:com.example.game and not the bare name.
        val installs = EventManager.getEvent(app, Event.INSTALL_EVENT)[Event.INSTALL_EVENT.name]!!.value.toString()
        assertTrue(installs.contains("package:com.example.game"))
        val removals = EventManager.getEvent(app, Event.UNINSTALL_EVENT)[Event.UNINSTALL_EVENT.name]!!.value.toString()
        assertTrue(removals.contains("Uid=10123,packageName:package:com.albebex.wireless.boostone"))
        assertEquals(listOf("DISH_APP_REMOVED"), AnalyticsSdk.events.map { it.key })
    }
}
