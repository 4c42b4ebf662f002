/*
 * Tests DeviceReferenceWorker against the stub API gateway, with a GSM device and a fixed IMEI. A
 * successful run posts one device reference carrying pei, plmn, gid1 and a 40-character reference.
 * It keeps both the IMEI and the reference out of its log and sets the registered flag. A later
 * send enqueues no new work. A token answer slower than three seconds still succeeds on the first
 * run.
 */
package com.albebex.wireless.activation.workers

import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import androidx.work.WorkInfo
import com.albebex.logger.DLog
import com.albebex.stubs.ApiGatewayServer
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.TestDevice
import com.albebex.wireless.activation.TestDevice.app
import com.albebex.wireless.activation.utils.MMAConfigManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import com.albebex.wireless.activation.utils.SharedPreferencesUtils

@RunWith(RobolectricTestRunner::class)
class DeviceReferenceWorkerTest {
    /**
     * The stub is built with TestDevice's client id and secret, the same ones useGateway gives the
     * app.
     */
    private val server = ApiGatewayServer(TestDevice.CLIENT, TestDevice.SECRET)

    @Before
    fun setUp() {
        TestDevice.start()
        TestDevice.insertSim()
        // The telephony feature and an IMEI in slot 0 give the worker a pei to send.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM, true)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setImei(0, "356938035643809")
        TestDevice.useGateway(server)
    }

    @After
    fun tearDown() {
        // DLog output is switched off again here, so enabling it in one test does not carry into
        // the next.
        DLog.logEnabled = false
        TestDevice.stop()
        server.close()
    }

    @Test
    fun theDeviceReferenceIsRecordedByTheGatewayOnce() {
        // Logging is on so that the debug log can be checked for leaks.
        DLog.logEnabled = true
        MMAConfigManager.sendDeviceReference(app)
        val work = TestDevice.workTagged("DeviceReferenceWorker").single()

        assertEquals(WorkInfo.State.SUCCEEDED, TestDevice.awaitWork(work.id).state)

        val body = server.deviceReferences.single()
        assertEquals("356938035643809", body["pei"].asString)
        assertEquals("313340", body["plmn"].asString)
        assertEquals("6538", body["gid1"].asString)
        assertEquals(40, body["deviceReference"].asString.length)
        // The debug log names neither the IMEI nor the device reference.
        val logs = ShadowLog.getLogsForTag("DeviceReferenceWorker").map { it.msg }
        assertTrue(logs.none { "356938035643809" in it || body["deviceReference"].asString in it })
        val key = app.getString(R.string.is_device_reference_registered)
        assertTrue(SharedPreferencesUtils.getBoolean(app, key, false))
        // The registered flag is set, so a second send adds no work and the tagged count stays at
        // one.
        MMAConfigManager.sendDeviceReference(app)
        assertEquals(1, TestDevice.workTagged("DeviceReferenceWorker").size)
    }

    @Test
    fun aGatewaySlowerThanThreeSecondsStillRegistersTheDeviceOnTheFirstRun() {
        // The token answer is delayed 4000 ms, beyond three seconds. One recorded reference after
        // SUCCEEDED shows the first run coped with it.
        server.tokenDelayMillis = 4000
        MMAConfigManager.sendDeviceReference(app)
        val work = TestDevice.workTagged("DeviceReferenceWorker").single()

        assertEquals(WorkInfo.State.SUCCEEDED, TestDevice.awaitWork(work.id).state)
        assertEquals(1, server.deviceReferences.size)
    }
}
