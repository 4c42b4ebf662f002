/*
 * Tests SDKManager.initSDKs against its gates: a SIM with carrier privileges, agreed terms, an
 * active network and a config for the SIM. With all gates open, the three SDK workers and one
 * DeviceReferenceWorker are scheduled. A closed gate schedules and starts nothing. A SIM with no
 * config stops DraneNorService and clears SDKS_STARTED.
 */
package com.albebex.wireless.activation.utils

import android.net.ConnectivityManager
import com.albebex.wireless.activation.TestDevice
import com.albebex.wireless.activation.TestDevice.app
import com.albebex.wireless.activation.service.DraneNorService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SDKManagerTest {
    /**
     * scheduled() keeps this order, and the first test compares whole lists, so the order matters.
     */
    private val sdkWork = listOf("MMAConfigWorker", "BackgroundSpeedTestWorker", "BackgroundScanWorker")

    @Before
    fun setUp() = TestDevice.start()

    @After
    fun tearDown() = TestDevice.stop()

    private fun scheduled() = sdkWork.filter { TestDevice.workNamed(it).isNotEmpty() }

    @Test
    fun withEveryGateOpenTheSdksAreScheduled() {
        TestDevice.insertSim()
        TestDevice.agreeTerms()

        SDKManager.initSDKs(app)

        assertEquals(sdkWork, scheduled())
        assertEquals(1, TestDevice.workTagged("DeviceReferenceWorker").size)
    }

    @Test
    fun closedGatesStartAndStopNothing() {
        // The first call runs without carrier privileges.
        TestDevice.insertSim(privileges = false)
        TestDevice.agreeTerms()
        SDKManager.initSDKs(app)
        TestDevice.insertSim()
        // The second call runs with terms not agreed.
        TestDevice.agreeTerms(false)
        SDKManager.initSDKs(app)
        TestDevice.agreeTerms()
        // The third call runs with no active network, each time with the other gates open.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        SDKManager.initSDKs(app)

        assertTrue(scheduled().isEmpty())
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun aSimWithoutConfigStopsTheSdks() {
        // The shipped config has no entry for plmn 310410.
        TestDevice.insertSim(plmn = "310410")
        TestDevice.agreeTerms()

        SDKManager.initSDKs(app)

        assertTrue(scheduled().isEmpty())
        val stop = shadowOf(app).nextStartedService
        // The stop goes out as a started service with the clear_dranenor_tasks action.
        assertEquals("clear_dranenor_tasks", stop.action)
        assertEquals(DraneNorService::class.java.name, stop.component!!.className)
        assertFalse(SharedPreferencesUtils.getBoolean(app, "SDKS_STARTED", true))
    }
}
