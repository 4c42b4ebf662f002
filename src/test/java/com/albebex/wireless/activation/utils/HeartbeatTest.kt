/*
 * Tests the heartbeat, ProcessWorker, with a SIM inserted and terms agreed, since the SDKs are
 * started only then. Run once, the worker succeeds and schedules MMAConfigWorker. Separately,
 * initSDKs followed by updateSDKs leaves ProcessWorker enqueued again.
 */
package com.albebex.wireless.activation.utils

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.albebex.wireless.activation.TestDevice
import com.albebex.wireless.activation.TestDevice.app
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HeartbeatTest {
    @Before
    fun setUp() {
        TestDevice.start()
        TestDevice.insertSim()
        TestDevice.agreeTerms()
    }

    @After
    fun tearDown() = TestDevice.stop()

    @Test
    fun theHeartbeatWorkerStartsTheSdksAgain() {
        val request = OneTimeWorkRequest.from(ProcessWorker::class.java)
        WorkManager.getInstance(app).enqueue(request)
        assertEquals(WorkInfo.State.SUCCEEDED, TestDevice.awaitWork(request.id).state)

        // One run of the heartbeat yields exactly one MMAConfigWorker entry.
        assertEquals(1, TestDevice.workNamed("MMAConfigWorker").size)
    }

    @Test
    fun anSdkUpdateSchedulesTheHeartbeatAgain() {
        SDKManager.initSDKs(app)
        SDKManager.updateSDKs(app)

        // single() also checks that init plus update leave one ProcessWorker, not two.
        assertEquals(WorkInfo.State.ENQUEUED, TestDevice.workNamed("ProcessWorker").single().state)
    }
}
