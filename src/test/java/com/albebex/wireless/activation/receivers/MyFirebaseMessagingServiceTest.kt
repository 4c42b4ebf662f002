/*
 * Feeds data messages to MyFirebaseMessagingService and checks which of them start
 * DraneNorService. Only the MMAControlPlane topic together with the Ad-Hoc SpeedTest service name
 * starts it, with the run_adhoc_speed_test action. A wrong topic or a wrong service name alone
 * records no start.
 */
package com.albebex.wireless.activation.receivers

import android.content.Intent
import com.albebex.wireless.activation.TestDevice
import com.albebex.wireless.activation.TestDevice.app
import com.albebex.wireless.activation.service.DraneNorService
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    /** Hands a data message to the service as the messaging client delivers it. */
    private fun push(vararg data: Pair<String, String>) {
        // Each push brackets itself with start and stop, so every message gets fresh Firebase
        // instances and its own WorkManager delegate, even when a test pushes twice.
        TestDevice.start()
        val message = Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("google.message_id", UUID.randomUUID().toString())
        data.forEach { (key, value) -> message.putExtra(key, value) }
        // handleIntent takes the intent the way the messaging client hands it over, so the extras
        // reach the service as the message's data.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).handleIntent(message)
        TestDevice.stop()
    }

    @Test
    fun anAdHocSpeedTestPushStartsDraneNorService() {
        push("TOPIC" to "MMAControlPlane", "Service Name" to "Ad-Hoc SpeedTest")

        // nextStartedService removes the recorded start it returns, so it reads the one start this
        // push made.
        val intent = shadowOf(app).nextStartedService
        assertEquals("run_adhoc_speed_test", intent.action)
        assertEquals(DraneNorService::class.java.name, intent.component!!.className)
    }

    @Test
    fun otherPushesStartNothing() {
        // Topic and service name are each wrong in one push only. Neither push may leave a started
        // service.
        push("TOPIC" to "Other", "Service Name" to "Ad-Hoc SpeedTest")
        push("TOPIC" to "MMAControlPlane", "Service Name" to "Scan")

        assertNull(shadowOf(app).nextStartedService)
    }
}
