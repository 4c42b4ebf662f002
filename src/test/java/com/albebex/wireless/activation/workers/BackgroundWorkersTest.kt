/*
 * Runs BackgroundSpeedTestWorker and BackgroundScanWorker, each as one-time work, and checks which
 * DraneNorService start they issue. On the home network each starts the service with its own
 * action. Roaming onto another operator, which the config forbids, starts nothing. The home
 * network with no subscription info does not count as roaming. Both workers end SUCCEEDED even
 * when they start nothing.
 */
package com.albebex.wireless.activation.workers

import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.albebex.wireless.activation.TestDevice
import com.albebex.wireless.activation.TestDevice.app
import com.albebex.wireless.activation.service.DraneNorService
import com.albebex.wireless.activation.utils.MMAConfigManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundWorkersTest {
    @Before
    fun setUp() {
        TestDevice.start()
        TestDevice.insertSim()
    }

    @After
    fun tearDown() = TestDevice.stop()

    /**
     * Enqueues a single request for the worker and waits for it. It asserts success whether or not
     * a service was started.
     */
    private fun run(worker: Class<out ListenableWorker>) {
        val request = OneTimeWorkRequest.from(worker)
        WorkManager.getInstance(app).enqueue(request)
        assertEquals(WorkInfo.State.SUCCEEDED, TestDevice.awaitWork(request.id).state)
    }

    @Test
    fun eachWorkerStartsDraneNorServiceWithItsAction() {
        run(BackgroundSpeedTestWorker::class.java)
        run(BackgroundScanWorker::class.java)

        // Started services are read back in the order the workers ran.
        for (action in listOf("run_bg_speed_test", "run_bg_scan_test")) {
            val intent = shadowOf(app).nextStartedService
            assertEquals(action, intent.action)
            assertEquals(DraneNorService::class.java.name, intent.component!!.className)
        }
    }

    @Test
    fun roamingWhereTheConfigForbidsItStartsNothing() {
        // The visible operator 310260 differs from the SIM's plmn 313340, which is the roaming
        // case.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkOperator("310260")

        run(BackgroundSpeedTestWorker::class.java)
        run(BackgroundScanWorker::class.java)

        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun theHomeNetworkWithoutSubscriptionInfoIsNoRoaming() {
        // The config is loaded before the active subscription list is emptied.
        MMAConfigManager.getMMAConfig(app)
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos()

        run(BackgroundSpeedTestWorker::class.java)
        run(BackgroundScanWorker::class.java)

        assertEquals("run_bg_speed_test", shadowOf(app).nextStartedService?.action)
        assertEquals("run_bg_scan_test", shadowOf(app).nextStartedService?.action)
    }
}
