/*
 * Robolectric tests that run SpeedTest end to end against a local SpeedtestServer, whose
 * per-config JSON, chunk delay, request log and received results each test sets or reads. setUp
 * points SpeedTest at the server through the speedtest.server system property, resets the job
 * counter, and initialises SpeedTest from a bare service with an analytics recorder. tearDown
 * terminates SpeedTest before closing the server. Tests wait through waitFor, which by default
 * idles the main Looper so callbacks posted there run. They treat a
 * DraneNorJobSynchronizationCounter count of zero as the job slot being free, and Recorder and
 * RecordingAnalytics collect callbacks and events in arrival order.
 */
package com.albebex.speedtest

import android.app.Activity
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Looper
import android.telephony.TelephonyManager
import androidx.fragment.app.Fragment
import com.albebex.logger.Analytics
import com.albebex.logger.AnalyticsEvents
import com.dranenor.speedtest.sdk.SpeedtestResult
import com.dranenor.speedtest.sdk.model.PacketlossResult
import com.dranenor.speedtest.sdk.result.CarrierInfo
import com.dranenor.speedtest.sdk.result.Result
import com.dranenor.speedtest.server.SpeedtestServer
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo

/** SpeedTest driven as DraneNorService and SpeedTestViewModel drive it, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class SpeedTestTest {
    private val server = SpeedtestServer()
    private val events = CopyOnWriteArrayList<String>()
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        System.setProperty("speedtest.server", server.url())
        // The configs differ only in their task and download size: the manual run downloads 256
        // KiB against the 128 KiB default, and every run uploads 64 KiB.
        server.configs["manual"] = config("throughput", downloadBytes = 256 * 1024L)
        server.configs["background"] = config("throughput")
        server.configs["scan"] = config("captureDeviceState")
        // A count left over from an earlier test would make new jobs skip, as the busy-counter
        // test shows.
        DraneNorJobSynchronizationCounter.reset()
        val service = Robolectric.setupService(HostService::class.java)
        // initSpeedTest returns whether setup succeeded, and every test relies on it.
        assertTrue(SpeedTest.initSpeedTest(service, RecordingAnalytics(), Bundle()))
    }

    @After
    fun tearDown() {
        SpeedTest.terminate()
        server.close()
        System.clearProperty("speedtest.server")
    }

    @Test
    fun manualRunReportsEachStageAndFiguresFromTheTransfers() {
        // The seven events arrive in this fixed order, and this fast run's figures are the
        // reference for the slower run below.
        val fast = runManual()
        assertEquals(
            listOf("configure", "configured", "started", "pingToDownload", "downloadToUpload", "loss", "finished"),
            fast.events,
        )
        val fastResult = Result.parse(fast.json!!)
        assertEquals(256 * 1024L, fastResult.download!!.bytes)
        assertEquals(64 * 1024L, fastResult.upload!!.bytes)
        assertEquals(PacketlossResult(3, 0), fastResult.packetLoss)
        assertEquals(0.0, fast.loss!!, 0.0)
        assertEquals(fastResult.latency!!.latencyMillis, fast.latencies.last().pingMs, 0.0)
        assertEquals(256 * 1024L, fast.downloads.last().mBytes)
        assertEquals(1f, fast.uploads.last().progressPercentage)
        assertEquals("127.0.0.1", fast.info!!.ispName)
        // single also proves the server received exactly one result, the same one reported to the
        // callback.
        assertEquals(fastResult.guid, Result.parse(server.results.single()).guid)
        // The first argument of the run call reappears as supplementalData xRef in the uploaded
        // JSON.
        assertEquals("xref-1", fastResult.supplementalData!!["xRef"]!!.jsonPrimitive.content)

        // A smaller download over a slower link gives other figures. Its timer may start after the first
        // chunk, so three chunks leave two pauses of 400 ms to measure.
        server.configs["manual"] = config("throughput", downloadBytes = 192 * 1024L)
        server.chunkDelayMillis = 400
        val slowDownload = Result.parse(runManual().json!!).download!!
        assertEquals(192 * 1024L, slowDownload.bytes)
        assertTrue(slowDownload.durationMillis >= 400)
        assertTrue(slowDownload.speedMbps < fastResult.download!!.speedMbps)
        // Speed is bits divided by microseconds, which is megabits per second: bytes times eight
        // over milliseconds times a thousand, checked to within 1e-9.
        assertEquals(slowDownload.bytes * 8 / (slowDownload.durationMillis * 1000), slowDownload.speedMbps, 1e-9)
    }

    @Test
    fun adhocRunUploadsItsResultAndFreesTheJob() {
        SpeedTest.setMainConfig("manual")
        SpeedTest.runSingleAdhocSpeedTest("xref-2", null, "manual")
        val result = awaitUploadedResult()
        assertEquals("xref-2", result.supplementalData!!["xRef"]!!.jsonPrimitive.content)
        assertEquals(256 * 1024L, result.download!!.bytes)
        // Once the adhoc run ends, the named config it used is no longer held by the config
        // manager, and no notification is left behind.
        assertNull(SpeedTest.speedtestSDK!!.configManager.getNamedConfig("manual"))
        assertTrue(shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test
    fun scheduledBackgroundRunRunsTheServersTasks() {
        // Background runs start with a null callback, so only the uploaded result shows what
        // happened.
        SpeedTest.runScheduledBackgroundSpeedTest("xref-3", null, "background")
        val result = awaitUploadedResult()
        assertEquals("background", result.config.name)
        assertEquals(64 * 1024L, result.upload!!.bytes)
    }

    @Test
    fun scanRunReturnsTheDeviceState() {
        // The network and carrier are set before the scan so that the captured device state
        // includes them.
        onWifiWithCarrier()
        SpeedTest.runScheduledBackgroundScanSpeedTest("xref-4", null, "scan")
        val result = awaitUploadedResult()
        assertNull(result.download)
        assertEquals(1, result.start["network"]!!.jsonObject["dct"]!!.jsonPrimitive.int)
        // The operator string 310260 reaches the result split after its third digit, into 310 and
        // 260.
        assertEquals(CarrierInfo("Test Carrier", "310", "260", "us"), SpeedtestResult(result).carrierInfo)
    }

    @Test
    fun speedTestInfoComesFromTheDeviceAndTheMainConfig() {
        onWifiWithCarrier()
        SpeedTest.setMainConfig("manual")
        val infos = CopyOnWriteArrayList<SpeedTestInfo?>()
        SpeedTest.getSpeedTestInfo(object : SpeedTest.SpeedTestInfoCallback {
            override fun onInfoRetrieved(info: SpeedTestInfo?) {
                infos += info
            }
        })
        waitFor { infos.size == 1 }
        assertEquals(ConnectionType.WIFI, infos[0]!!.connectionType)
        assertEquals("Test Carrier", infos[0]!!.carrierName)
        assertEquals("127.0.0.1", infos[0]!!.ispName)

        SpeedTest.setMainConfig("unknown")
        SpeedTest.getSpeedTestInfo(object : SpeedTest.SpeedTestInfoCallback {
            override fun onInfoRetrieved(info: SpeedTestInfo?) {
                infos += info
            }
        })
        waitFor { infos.size == 2 }
        // A main config the server does not know yields a null info rather than no callback at
        // all.
        assertNull(infos[1])
    }

    @Test
    fun runFailsThroughTheCallbacksWhenTheServerCannotBeReached() {
        // The server goes away after the config was fetched: the test fails and frees its slot.
        val midRun = Recorder()
        SpeedTest.runSingleTestWithAutoServerSelection("xref-5", midRun, "manual")
        // Spins without running the main Looper until the run has queued work there, so the server
        // is closed only after the run has started.
        while (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(5)
        server.close()
        waitFor { "failed" in midRun.events }
        assertEquals(listOf("configure", "configured", "started", "failed"), midRun.events)
        // A failed run gives its slot back, and its failure reaches analytics as SPEEDTEST_FAIL.
        assertEquals(0, DraneNorJobSynchronizationCounter.getCount())
        assertTrue(AnalyticsEvents.SPEEDTEST_FAIL.trackingName in events)

        // With the server stopped, the config fetch fails.
        val stopped = Recorder()
        SpeedTest.runSingleTestWithAutoServerSelection("xref-5", stopped, "manual")
        waitFor { "configFetchFailed" in stopped.events }
        // A failed config fetch ends the run before started, and it has its own analytics event.
        assertEquals(listOf("configure", "configFetchFailed"), stopped.events)
        assertTrue(AnalyticsEvents.DRANENOR_MANUAL_CONFIG_FETCH_ERROR.trackingName in events)
    }

    @Test
    fun manualRunWaitsForEachStageWhileBackgroundRunsGoOnByThemselves() {
        val manual = Recorder()
        // The call is made on a worker thread and joined, so it returns before any main-Looper
        // callback has run.
        thread { SpeedTest.runSingleTestWithAutoServerSelection("xref-6", manual, "manual") }.join()
        waitFor { "configured" in manual.events }
        // The main thread is held: the latency stage ends and the download waits for the handler.
        waitFor(idle = false) { server.requests.count { it == "/latency" } == 3 }
        Thread.sleep(300)
        assertFalse("/download" in server.requests)
        // Idling the Looper again lets the queued hand-off run, so the manual test goes on to
        // finish and frees the slot.
        waitFor { "finished" in manual.events && DraneNorJobSynchronizationCounter.getCount() == 0 }

        server.requests.clear()
        SpeedTest.runScheduledBackgroundSpeedTest("xref-6", null, "background")
        waitFor { "/latency" in server.requests }
        // Polled without idling: the background run reaches its upload while main-Looper tasks
        // stay queued, giving two results together with the manual one.
        waitFor(idle = false) { server.results.size == 2 }
        awaitUploadedResult(2)
    }

    @Test
    fun busyCounterSkipsOtherJobsButAManualRunCancelsThem() {
        // By the reckoning of the adhoc test below, twenty 64 KiB chunks 100 ms apart keep this
        // background download busy for at least two seconds.
        server.configs["background"] = config("throughput", downloadBytes = 20 * 64 * 1024L)
        server.chunkDelayMillis = 100
        SpeedTest.runScheduledBackgroundSpeedTest("xref-7", null, "background")
        waitFor { DraneNorJobSynchronizationCounter.getCount() == 1 }

        val skipped = Recorder()
        // With the slot held, each kind of run returns without touching its callback; the list is
        // checked at once, without idling the Looper.
        SpeedTest.runScheduledBackgroundSpeedTest("xref-7", skipped, "background")
        SpeedTest.runSingleAdhocSpeedTest("xref-7", skipped, "manual")
        SpeedTest.runScheduledBackgroundScanSpeedTest("xref-7", skipped, "scan")
        assertTrue(skipped.events.isEmpty())

        server.configs["manual"] = config("throughput", downloadBytes = 1024L)
        val manual = runManual()
        assertEquals("finished", manual.events[6])
        assertEquals("manual", awaitUploadedResult().config.name)
        // The cancelled background run, which would have ended by now, uploads nothing.
        Thread.sleep(2500)
        // Runs whatever the cancelled run posted to the main Looper before the counts are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, server.results.size)
        assertEquals(0, DraneNorJobSynchronizationCounter.getCount())
    }

    @Test
    fun aManualRunCancelsARunningAdhocRun() {
        // The adhoc download takes at least five seconds, so it is still running when the manual run starts.
        server.configs["manual"] = config("throughput", downloadBytes = 50 * 64 * 1024L)
        server.chunkDelayMillis = 100
        SpeedTest.runSingleAdhocSpeedTest("xref-8", null, "manual")
        waitFor { DraneNorJobSynchronizationCounter.getCount() == 1 }
        val adhoc = SpeedTest.taskManager!!

        server.configs["manual"] = config("throughput", downloadBytes = 1024L)
        runManual()
        // Once the adhoc run has ended, only the manual run's result has reached the server.
        waitFor { adhoc.finished }
        // xref-1 is the reference runManual passes; xref-8 from the adhoc run must not appear.
        assertEquals(listOf("xref-1"), server.results.map { Result.parse(it).supplementalData!!["xRef"]!!.jsonPrimitive.content })
    }

    private fun runManual(): Recorder {
        val recorder = Recorder()
        // SpeedTestViewModel starts the run from a background thread.
        thread { SpeedTest.runSingleTestWithAutoServerSelection("xref-1", recorder, "manual") }.join()
        waitFor { "loss" in recorder.events && DraneNorJobSynchronizationCounter.getCount() == 0 }
        return recorder
    }

    /** The count-th result that the server received, once the job's handler has seen its upload end. */
    private fun awaitUploadedResult(count: Int = 1): Result {
        waitFor { server.results.size >= count }
        val result = Result.parse(server.results[count - 1])
        // The guid match shows SpeedTest has taken in this result, and the zero count shows its
        // job has given up the slot.
        waitFor { SpeedTest.lastTestGuid == result.guid && DraneNorJobSynchronizationCounter.getCount() == 0 }
        return result
    }

    private fun waitFor(idle: Boolean = true, condition: () -> Boolean) {
        // Polls every 5 ms for up to 20 seconds; check throws IllegalStateException with "timed
        // out" once the deadline passes.
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            // Idling first runs every task posted to the main Looper, so callbacks delivered there
            // reach the recorders before the condition is read.
            if (idle) shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(5)
        }
    }

    private fun onWifiWithCarrier() {
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
            )
        )
        shadowOf(context.getSystemService(TelephonyManager::class.java)).apply {
            setNetworkOperatorName("Test Carrier")
            setNetworkOperator("310260")
            setNetworkCountryIso("us")
        }
    }

    /**
     * uploadBytes is fixed at 65536, the 64 KiB every upload assertion expects; latencyCount and
     * probeCount are both 3.
     */
    private fun config(task: String, downloadBytes: Long = 128 * 1024L) =
        """{"tasks":["$task"],"latencyCount":3,"downloadBytes":$downloadBytes,"uploadBytes":65536,"probeCount":3}"""

    /**
     * Inner so that sendEvent can append to the test's shared events list; every other analytics
     * call is ignored.
     */
    private inner class RecordingAnalytics : Analytics {
        override fun setUserId(userId: String?) {}
        override fun clearUserId() {}
        override fun setUserProperty(name: String, value: String) {}
        override fun setCurrentScreen(activity: Activity, screenName: String) {}
        override fun setCurrentScreen(fragment: Fragment, screenName: String) {}
        override fun sendEvent(event: String, eventExtras: Bundle?) {
            events += event
        }
    }

    /**
     * Uses concurrent lists so that callbacks from other threads and the test's reads do not
     * clash. Only the stage callbacks add to events; progress updates go to their own lists.
     */
    private class Recorder : SpeedTest.OnSpeedTestCallback {
        val events = CopyOnWriteArrayList<String>()
        val latencies = CopyOnWriteArrayList<Latency>()
        val downloads = CopyOnWriteArrayList<RealTimeSpeed>()
        val uploads = CopyOnWriteArrayList<RealTimeSpeed>()
        var info: SpeedTestInfo? = null
        var json: String? = null
        var loss: Double? = null

        override fun onConfigure() { events += "configure" }
        override fun onConfigureFinished(info: SpeedTestInfo) { this.info = info; events += "configured" }
        override fun onConfigFetchFailed(errorMessage: String?) { events += "configFetchFailed" }
        override fun onTestStarted() { events += "started" }
        override fun onPingToDownload() { events += "pingToDownload" }
        override fun onDownloadToUpload() { events += "downloadToUpload" }
        override fun onTestFinished(jsonResult: String) { json = jsonResult; events += "finished" }
        override fun onTestFailed(errorMessage: String?) { events += "failed" }
        override fun onLatencyProgressUpdated(latency: Latency) { latencies += latency }
        override fun onDownloadProgressUpdated(realTimeSpeed: RealTimeSpeed) { downloads += realTimeSpeed }
        override fun onUploadProgressUpdated(realTimeSpeed: RealTimeSpeed) { uploads += realTimeSpeed }
        override fun onPacketLossFinished(packetsLost: Double?) { loss = packetsLost; events += "loss" }
    }

    /** The service that hands SpeedTest its application, as DraneNorService does. */
    class HostService : Service() {
        /**
         * Returning null makes the service unbindable; it exists only so Robolectric can build a
         * Service to pass to initSpeedTest.
         */
        override fun onBind(intent: Intent?) = null
    }
}
