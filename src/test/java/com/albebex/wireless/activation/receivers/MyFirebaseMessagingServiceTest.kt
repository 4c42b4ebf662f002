package com.albebex.wireless.activation.receivers

import com.albebex.wireless.activation.TestDevice
import com.albebex.wireless.activation.TestDevice.app
import com.albebex.wireless.activation.service.DraneNorService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private fun push(vararg data: Pair<String, String>) {
        TestDevice.start()
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage.Builder("MMAControlPlane").setData(mapOf(*data)).build())
        TestDevice.stop()
    }

    @Test
    fun anAdHocSpeedTestPushStartsDraneNorService() {
        push("TOPIC" to "MMAControlPlane", "Service Name" to "Ad-Hoc SpeedTest")

        val intent = shadowOf(app).nextStartedService
        assertEquals("run_adhoc_speed_test", intent.action)
        assertEquals(DraneNorService::class.java.name, intent.component!!.className)
    }

    @Test
    fun otherPushesStartNothing() {
        push("TOPIC" to "Other", "Service Name" to "Ad-Hoc SpeedTest")
        push("TOPIC" to "MMAControlPlane", "Service Name" to "Scan")

        assertNull(shadowOf(app).nextStartedService)
    }
}
