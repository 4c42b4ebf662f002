/*
 * Tests MMAConfigWorker against the stub gateway, which serves a version 2.0 config with the
 * heartbeat off. A reachable gateway replaces the asset's version 1.0 config, in memory and in
 * preferences, even when its token answer is slow. Rejected credentials end in success with the
 * config left unchanged. An unreachable gateway leaves the work enqueued for a retry.
 */
package com.albebex.wireless.activation.workers

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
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

@RunWith(RobolectricTestRunner::class)
class MMAConfigWorkerTest {
    private val server = ApiGatewayServer(TestDevice.CLIENT, TestDevice.SECRET)

    @Before
    fun setUp() {
        TestDevice.start()
        TestDevice.insertSim()
        TestDevice.agreeTerms()
        // Same plmn and gid1 as the inserted SIM. Its version 2.0 and disabled heartbeat tell it
        // apart from the shipped asset.
        server.addTestConfig(ApiGatewayServer.TestConfig("313340", "6538", "c1",
            """<mma_config_list><mma_config gid1="6538" plmn="313340" version="2.0">
              <heartbeat><boolean name="sdk_enabled" value="no"/></heartbeat></mma_config></mma_config_list>"""))
    }

    @After
    fun tearDown() {
        TestDevice.stop()
        server.close()
    }

    /**
     * Enqueues one MMAConfigWorker and returns its state once TestDevice has waited for it.
     */
    private fun runWorker(): WorkInfo {
        val request = OneTimeWorkRequest.from(MMAConfigWorker::class.java)
        WorkManager.getInstance(app).enqueue(request)
        return TestDevice.awaitWork(request.id)
    }

    @Test
    fun aNewerConfigFromTheGatewayIsAppliedAndSaved() {
        TestDevice.useGateway(server)
        // Before the worker runs, the config is the asset's version 1.0.
        assertEquals(1.0, MMAConfigManager.getMMAConfig(app).version, 0.0)

        assertEquals(WorkInfo.State.SUCCEEDED, runWorker().state)

        val config = MMAConfigManager.getMMAConfig(app)
        assertEquals(2.0, config.version, 0.0)
        assertTrue(!config.hearBeatConfig.sdkEnabled && config.hasValidConfig)
        // The raw XML is saved under mma_config_key in the dish_preference file.
        val saved = app.getSharedPreferences(app.getString(R.string.dish_preference), 0).getString("mma_config_key", "")!!
        assertTrue(saved.contains("version=\"2.0\""))
    }

    @Test
    fun aGatewaySlowerThanThreeSecondsStillDeliversTheConfigOnTheFirstRun() {
        TestDevice.useGateway(server)
        server.tokenDelayMillis = 4000

        assertEquals(WorkInfo.State.SUCCEEDED, runWorker().state)
        assertEquals(2.0, MMAConfigManager.getMMAConfig(app).version, 0.0)
    }

    @Test
    fun rejectedClientCredentialsLeaveTheConfigAndWaitForTheNextCycle() {
        // A wrong secret makes the gateway reject the client. The worker still reports SUCCEEDED,
        // so the work is not retried, and version 1.0 stays.
        TestDevice.useGateway(server, secret = "wrong")

        assertEquals(WorkInfo.State.SUCCEEDED, runWorker().state)
        assertEquals(1.0, MMAConfigManager.getMMAConfig(app).version, 0.0)
    }

    @Test
    fun anUnreachableGatewayIsRetried() {
        TestDevice.useGateway(server)
        // With the server closed before the run, the worker ends ENQUEUED, meaning WorkManager
        // holds it for another attempt.
        server.close()

        assertEquals(WorkInfo.State.ENQUEUED, runWorker().state)
    }
}
