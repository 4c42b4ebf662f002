/*
 * Runs the drive-test service and its workers against a phone built from Robolectric shadows and a
 * local Kafka REST server. It checks the records that server receives, the work WorkManager holds
 * and what the workers log. setUp gives the phone a SIM, agreed terms, a signal, a battery and a
 * validated unmetered Wi-Fi network, swaps the default TLS socket factory for the server's own and
 * points the settings file at the server. tearDown undoes these. Tests go through startService,
 * which stores the config, lets DishRoadrunnerManager start the service and waits until it has
 * left the foreground.
 */
package com.albebex.wireless.activation.roadrunner

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_NOT_METERED
import android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Looper
import android.telephony.DisconnectCause
import android.telephony.PreciseCallState
import android.telephony.SignalStrength
import android.telephony.TelephonyCallback
import android.telephony.TelephonyManager
import android.telephony.ims.ImsReasonInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.albebex.logger.DLog
import com.albebex.logger.FirebaseAnalytics
import com.albebex.stubs.KafkaRestServer
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.TestDevice
import com.albebex.wireless.activation.TestDevice.app
import com.albebex.wireless.activation.data.model.DishRoadrunnerConfig
import com.albebex.wireless.activation.roadrunner.callback.DrNetworkListener
import com.albebex.wireless.activation.roadrunner.callback.DrSignalStrengthListener
import com.albebex.wireless.activation.roadrunner.service.RoadRunnerService
import com.albebex.wireless.activation.roadrunner.util.KafkaUtil
import com.albebex.wireless.activation.roadrunner.worker.DRAliveWorker
import com.albebex.wireless.activation.roadrunner.worker.DRScanWorker
import com.albebex.wireless.activation.roadrunner.worker.DRWiFiScanWorker2
import com.albebex.wireless.activation.utils.CredentialsManager
import com.albebex.wireless.activation.utils.DishRoadrunnerManager
import com.albebex.wireless.activation.utils.MMAConfigManager
import com.albebex.wireless.activation.utils.MMAConfigParser
import java.io.File
import java.time.Duration
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers

/**
 * The drive-test jobs, with the phone as Robolectric's shadows give it and the Kafka REST endpoint
 * as its stand-in, which the settings point at and the run (not the app) trusts.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS speaks to the stand-in
class RoadRunnerTest {
    private lateinit var kafka: KafkaRestServer
    /**
     * The process-wide default HTTPS socket factory as it was before setUp, put back in tearDown.
     */
    private lateinit var defaultSockets: SSLSocketFactory
    /**
     * Null until startService runs, and set back to null by tests that destroy the service
     * themselves, so tearDown does not destroy it twice.
     */
    private var service: ServiceController<RoadRunnerService>? = null
    private val connectivity get() = app.getSystemService(ConnectivityManager::class.java)

    @Before
    fun setUp() {
        // Some tests read what DRScanWorker logs through ShadowLog. The flag is set here and
        // cleared in tearDown.
        DLog.logEnabled = true
        TestDevice.start()
        TestDevice.insertSim()
        TestDevice.agreeTerms()
        // A phone in service: the phone permission, a signal, a charged battery and a validated Wi-Fi network.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSignalStrength(SignalStrength())
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // A sticky broadcast stays available to code that registers for ACTION_BATTERY_CHANGED
        // later, so the level reads 80 of scale 100, discharging.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        listOf(NET_CAPABILITY_INTERNET, NET_CAPABILITY_VALIDATED, NET_CAPABILITY_NOT_METERED).forEach { shadowOf(wifi).addCapability(it) }
        // Both the NetworkInfo and the capabilities of the active network are set, so code asking
        // either way sees connected Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
        )
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)

        kafka = KafkaRestServer(USER, PASSWORD)
        defaultSockets = HttpsURLConnection.getDefaultSSLSocketFactory()
        // The default factory is process-wide, and the server's SSL context lets the app's HTTPS
        // calls complete a handshake with it.
        HttpsURLConnection.setDefaultSSLSocketFactory(kafka.sslContext().socketFactory)
        // Written after the server exists, because the settings need its base URL.
        useKafka(PASSWORD)
    }

    @After
    fun tearDown() {
        // The static serviceInstance and context are cleared by hand after destroy, so the next
        // test does not find this service.
        service?.destroy()
        RoadRunnerService.serviceInstance = null
        RoadRunnerService.context = null
        // Restored before the server closes, so no later HTTPS call keeps this factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSockets)
        kafka.close()
        TestDevice.stop()
        DLog.logEnabled = false
    }

    /** Points the settings' Kafka base URL and credentials at the stand-in. */
    private fun useKafka(password: String) {
        // The same set fills both the debug and release keys. The password is a parameter so a
        // test can write one the server refuses.
        val set = """{"API_BASE_URL":"${kafka.baseUrl()}","API_USERNAME":"$USER","API_PASSWORD":"$password"}"""
        File(app.filesDir, CredentialsManager.SETTINGS_FILE).writeText("""{"debug":$set,"release":$set}""")
    }

    /**
     * Stores an MMA config with [config] as its dish_roadrunner_sdk section, lets DishRoadrunnerManager
     * start the service, and creates it as the system does; waits until the alive worker that it runs
     * at once has taken the idle service out of the foreground.
     */
    private fun startService(config: DishRoadrunnerConfig): RoadRunnerService {
        val parser = MMAConfigParser(app)
        // Takes the config for gid1 6538 and PLMN 313340, the SIM that insertSim gives, replaces
        // only its roadrunner section and saves it as the stored MMA config.
        parser.saveMMAConfig(parser.getConfig("6538", "313340").copy(dishRoadrunnerConfig = config))
        DishRoadrunnerManager.initSDK(app, config, FirebaseAnalytics(app, true), null)
        // initSDK only records the start. The intent is read back and must resolve to
        // RoadRunnerService through the manifest.
        val intent = shadowOf(app).nextStartedService
        assertEquals(RoadRunnerService::class.java.name, app.packageManager.resolveService(intent, 0).serviceInfo.name)
        // Robolectric does not run a started service, so the controller creates it and sends one
        // start command with start id 1.
        service = Robolectric.buildService(RoadRunnerService::class.java, intent).create().startCommand(0, 1)
        // The alive worker that the service runs at once takes it out of the foreground. Returning
        // earlier would let the foreground state change under the test.
        await { !RoadRunnerService.isForeground }
        return service!!.get()
    }

    /**
     * Polls for up to 20 seconds, idling the main looper and sleeping 20 ms each round, then
     * asserts the condition, so a timeout fails the test.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /**
     * Waits for at least count records, not exactly count; tests that need the exact list check it
     * afterwards.
     */
    private fun awaitRecords(count: Int) = await { kafka.records.size >= count }

    /**
     * Enqueues one run of the worker and returns once it has finished or is queued for a retry, as
     * TestDevice.awaitWork decides.
     */
    private fun run(worker: Class<out androidx.work.ListenableWorker>): WorkInfo {
        val request = OneTimeWorkRequest.from(worker)
        WorkManager.getInstance(app).enqueue(request)
        return TestDevice.awaitWork(request.id)
    }

    /** Delivers to the registered TelephonyCallbacks what the telephony system reports. */
    private inline fun <reified T> telephony(deliver: (T) -> Unit) {
        // The telephony shadow keeps registered callbacks in telephonyCallbackRegistrations, read
        // by reflection. Filtering by T reaches only those that implement that listener.
        val registered: List<Any> = ReflectionHelpers.getField(
            shadowOf(app.getSystemService(TelephonyManager::class.java)), "telephonyCallbackRegistrations"
        )
        registered.filterIsInstance<T>().forEach(deliver)
    }

    private fun callState(ringing: Int, foreground: Int, background: Int, records: Int) {
        // The ints are PreciseCallState constants: 5 incoming, 1 active, 7 disconnected, 3 dialing
        // and 0 idle. They match the call_state strings checked below. The cause is left
        // NOT_VALID, so disconnect causes come only from the separate callbacks.
        val state = PreciseCallState(ringing, foreground, background, DisconnectCause.NOT_VALID, -1)
        telephony<TelephonyCallback.PreciseCallStateListener> { it.onPreciseCallStateChanged(state) }
        // records is the running total expected after this change, so each call state waits for
        // exactly one more record.
        awaitRecords(records)
    }

    @Test
    fun callsEndAsRecordsWithTheirStatesAndVerdict() {
        val running = startService(DishRoadrunnerConfig(true, true, false, false, 0, 3, 15, false, false))

        // An incoming call, answered, then lost with the signal.
        callState(5, 0, 0, 1)
        // A call brings the service back to the foreground, with its notification.
        assertEquals(R.drawable.roadrunner_notification, shadowOf(running).lastForegroundNotification.smallIcon.resId)
        // Answered: ringing drops to 0 and the foreground call goes active.
        callState(0, 1, 0, 2)
        callState(0, 7, 0, 3)
        // The cause arrives between disconnected and idle. The record sent on idle, data[3],
        // carries the drop verdict with LOST_SIGNAL and lost_signal.
        telephony<TelephonyCallback.CallDisconnectCauseListener> {
            it.onCallDisconnectCauseChanged(DisconnectCause.LOST_SIGNAL, -1)
        }
        callState(0, 0, 0, 4)
        // An outgoing call that the other side finds busy, as IMS reports it.
        callState(0, 3, 0, 5)
        // The IMS cause arrives after dialing. The closing idle record, data[5], carries
        // CODE_SIP_BUSY with the verdict success.
        telephony<TelephonyCallback.ImsCallDisconnectCauseListener> {
            it.onImsCallDisconnectCauseChanged(ImsReasonInfo(ImsReasonInfo.CODE_SIP_BUSY, 0, null))
        }
        callState(0, 0, 0, 6)

        val data = kafka.records.map { it.data.asJsonObject }
        assertEquals(listOf("incoming", "active", "disconnected", "idle", "dialing", "idle"), data.map { it["call_state"].asString })
        // Every record went to one cluster and topic, so the set has a single element.
        assertEquals(setOf("prod-cluster-1/roadrunner-call-events"), kafka.records.map { "${it.cluster}/${it.topic}" }.toSet())
        assertEquals(listOf("drop", DisconnectCause.LOST_SIGNAL, "lost_signal"), data[3].let { listOf(it["verdict"].asString, it["ims_code"].asInt, it["ims_reason"].asString) })
        assertEquals(listOf("success", ImsReasonInfo.CODE_SIP_BUSY, "code_sip_busy"), data[5].let { listOf(it["verdict"].asString, it["ims_code"].asInt, it["ims_reason"].asString) })
        // The MCC is the first three digits of the SIM's PLMN 313340.
        assertEquals("313", data[5]["sim_mcc"].asString)
    }

    @Test
    fun wifiScansAreStoredWithTheirLocationAndSentAsAnArray() {
        app.getSharedPreferences(app.getString(R.string.dish_preference), 0).edit()
            .putBoolean(app.getString(R.string.LOCATION_TOGGLE), true).commit()
        // With the toggle on and both location permissions granted, the fused provider's last fix,
        // 39.7392 by -104.9903, is available to the scan.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val location = shadowOf(app.getSystemService(LocationManager::class.java))
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        location.setProviderEnabled(LocationManager.FUSED_PROVIDER, true)
        location.setLastKnownLocation(LocationManager.FUSED_PROVIDER, Location(LocationManager.FUSED_PROVIDER).apply {
            latitude = 39.7392; longitude = -104.9903; time = System.currentTimeMillis()
        })
        // Two results at -50 and -90. Only Home appears in the sent record, so the -90 one is left
        // out.
        shadowOf(app.getSystemService(WifiManager::class.java)).setScanResults(listOf(scan("Home", -50), scan("Far", -90)))
        startService(DishRoadrunnerConfig(true, false, false, true, 0, 3, 15, false, false))

        // The scan-results broadcast makes the receiver store the scan, and the worker run below
        // sends what was stored.
        app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        val stored = app.getSharedPreferences("WIFI_PREFERENCE", 0)
        // The count is written before the scan itself, on the receiver's own thread: wait for both.
        await { stored.getInt("wifi_scan_count", 0) == 1 && stored.all.size == 2 }
        // The worker sends the stored scans and then clears WIFI_PREFERENCE, which the last
        // assertion finds empty.
        assertEquals(WorkInfo.State.SUCCEEDED, run(DRWiFiScanWorker2::class.java).state)
        awaitRecords(1)

        val record = kafka.records.single()
        assertEquals("roadrunner-wifi-scans", record.topic)
        // The payload is a JSON array with one object per stored scan, and one broadcast gives
        // exactly one object.
        val scan = record.data.asJsonArray.single().asJsonObject
        // Coordinates are written with six decimals, so 39.7392 reads 39.739200.
        assertEquals(listOf("39.739200", "-104.990300", "[\"Home;no\"]"), listOf(scan["geo_lat"].asString, scan["geo_long"].asString, scan["wifi_scan_result"].toString()))
        assertTrue(stored.all.isEmpty())
    }

    /**
     * Only the SSID and the signal level are set on each result.
     */
    private fun scan(ssid: String, level: Int) = ScanResult().apply { SSID = ssid; this.level = level }

    @Test
    fun timeOnWifiIsCollectedByTheScanWorker() {
        startService(DishRoadrunnerConfig(true, false, true, false, 0, 3, 15, false, false))
        // Exactly one DrNetworkListener is registered once the service runs, and the test drives
        // it by hand.
        val listener = shadowOf(connectivity).networkCallbacks.filterIsInstance<DrNetworkListener>().single()

        listener.onAvailable(connectivity.activeNetwork!!)
        // Advances the main looper's clock by 90 seconds between available and lost. The worker
        // reports this as on_wifi_sec 90, within 0.5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90))
        listener.onLost(connectivity.activeNetwork!!)
        assertEquals(WorkInfo.State.SUCCEEDED, run(DRScanWorker::class.java).state)

        // DRScanWorker logs the collected values as one JSON object under its TAG, and the last
        // line is this run's.
        val collected = JSONObject(ShadowLog.getLogsForTag(DRScanWorker.TAG).last().msg)
        assertEquals(90.0, collected.getDouble("on_wifi_sec"), 0.5)
        assertEquals("313", collected.getString("sim_mcc"))
    }

    @Test
    fun withoutServiceTheSignalIsLeftOutAndTheCellInfoStillCollected() {
        // Without service the telephony system has no signal strength, and its updates list no cell strength.
        DrSignalStrengthListener().onSignalStrengthsChanged(SignalStrength())
        // From here the phone reports no signal strength, so the scan worker runs without one and
        // must still succeed and log sim_mcc.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSignalStrength(null)
        startService(DishRoadrunnerConfig(true, false, true, false, 0, 3, 15, false, false))

        assertEquals(WorkInfo.State.SUCCEEDED, run(DRScanWorker::class.java).state)
        assertEquals("313", JSONObject(ShadowLog.getLogsForTag(DRScanWorker.TAG).last().msg).getString("sim_mcc"))
    }

    @Test
    fun theAliveWorkerRestartsAMissingServiceAndMovesAnIdleOneOutOfTheForeground() {
        val running = startService(DishRoadrunnerConfig(true, false, false, false, 0, 3, 15, false, false))
        // With only the first flag on, the alive worker run by startService has already stopped
        // the foreground.
        assertTrue(shadowOf(running).isForegroundStopped)

        // Destroying and dropping the controller leaves the service missing, and the alive worker
        // answers that with a new start.
        service!!.destroy()
        service = null
        run(DRAliveWorker::class.java)

        assertEquals(RoadRunnerService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun aCallAfterTheServiceWasDestroyedStartsItAgain() {
        startService(DishRoadrunnerConfig(true, true, false, false, 0, 3, 15, false, false))
        service!!.destroy()
        service = null

        RoadRunnerService.moveDRServiceToForeground()

        // The start is awaited with peek, which leaves it in place for the assertion that takes
        // it.
        await { shadowOf(app).peekNextStartedService() != null }
        assertEquals(RoadRunnerService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun stopDRStopsTheServiceAndItsPeriodicWork() {
        val running = startService(DishRoadrunnerConfig(true, false, true, true, 0, 3, 15, false, false))
        val names = listOf("DRAliveWorker", "DRScan", "DRWiFiScanWorker2")
        // Each unique name holds one work, and all three are ENQUEUED while the service runs with
        // both scan flags on.
        assertEquals(names.map { WorkInfo.State.ENQUEUED }, names.map { TestDevice.workNamed(it).single().state })

        // A config that disables roadrunner stops it.
        DishRoadrunnerManager.initSDK(app, DishRoadrunnerConfig(), FirebaseAnalytics(app, true), null)

        // The default DishRoadrunnerConfig() disables roadrunner. The works stay in the database
        // as CANCELLED, so single() still finds each.
        assertEquals(names.map { WorkInfo.State.CANCELLED }, names.map { TestDevice.workNamed(it).single().state })
        assertTrue(shadowOf(running).isStoppedBySelf)
    }

    @Test
    fun aConfigThatDisablesTheScansCancelsTheirPeriodicWork() {
        // Clears and saves the MMA config before each creation, because the service applies the
        // stored roadrunner section when it is created.
        fun create(scans: Boolean) {
            MMAConfigManager.clearMMAConfig(app)
            val parser = MMAConfigParser(app)
            parser.saveMMAConfig(parser.getConfig("6538", "313340").copy(dishRoadrunnerConfig = DishRoadrunnerConfig(true, false, scans, scans, 0, 3, 15, false, false)))
            // Created with no start command, so onCreate alone enqueues or cancels the periodic
            // work.
            service = Robolectric.buildService(RoadRunnerService::class.java).create()
        }
        val names = listOf("DRAliveWorker", "DRScan", "DRWiFiScanWorker2")
        create(scans = true)
        assertEquals(names.map { WorkInfo.State.ENQUEUED }, names.map { TestDevice.workNamed(it).single().state })
        // The first service is destroyed before the second is created, so only one exists at a
        // time.
        service!!.destroy()

        // Created again under a config that disables the scans, the service leaves only the alive worker.
        create(scans = false)
        // DRAliveWorker stays ENQUEUED while DRScan and DRWiFiScanWorker2 become CANCELLED.
        assertEquals(listOf(WorkInfo.State.ENQUEUED, WorkInfo.State.CANCELLED, WorkInfo.State.CANCELLED), names.map { TestDevice.workNamed(it).single().state })
    }

    @Test
    fun wrongCredentialsGetNoRecordAcceptedAndTheWorkerRetries() {
        // Rewrites the settings with a password the server refuses, before the service starts.
        useKafka("wrong-password")
        startService(DishRoadrunnerConfig(true, true, false, false, 0, 3, 15, false, false))

        // push2Kafka enqueues a KafkaWorker, and the test waits on that worker.
        KafkaUtil.push2Kafka(JSONObject().put("call_state", "idle"))
        val info = TestDevice.awaitWork(TestDevice.workTagged("KafkaWorker").single().id)

        // ENQUEUED after one attempt means the worker asked for a retry. The server counts one
        // refused request and stores nothing.
        assertEquals(WorkInfo.State.ENQUEUED, info.state)
        assertEquals(1, info.runAttemptCount)
        assertEquals(1, kafka.refused)
        assertTrue(kafka.records.isEmpty())
    }

    @Test
    fun kafkaStateChoosesTheClustersAndKafkaUploadTheNetwork() {
        startService(DishRoadrunnerConfig(true, true, false, false, 0, 3, 15, false, false))
        // Read from the work database so each request's input and constraints can be inspected.
        val specs = WorkManagerImpl.getInstance(app).workDatabase.workSpecDao()
        // Sets the service's static kafkaState and kafkaUpload and pushes an empty record. For
        // each KafkaWorker that push added, it returns the mode flag and the required network
        // type.
        fun push(state: Int, upload: Int): List<Pair<Boolean, NetworkType>> {
            RoadRunnerService.kafkaState = state
            RoadRunnerService.kafkaUpload = upload
            val before = TestDevice.workTagged("KafkaWorker").map { it.id }
            KafkaUtil.push2Kafka(JSONObject())
            // Only works absent before the push are kept, as earlier ones stay tagged in the
            // database.
            return TestDevice.workTagged("KafkaWorker").filter { it.id !in before }
                .map { specs.getWorkSpec(it.id.toString())!! }
                .map { it.input.getBoolean(KafkaUtil.EXTRA_KAFKA_MODE, false) to it.constraints.requiredNetworkType }
        }

        // kafka_state: 0 the prod cluster, 1 the test cluster, 2 both, anything else none.
        assertEquals(listOf(true to NetworkType.UNMETERED), push(0, 0))
        // State 1 gives one work with mode false, and upload 3 requires only a connected network.
        assertEquals(listOf(false to NetworkType.CONNECTED), push(1, 3))
        // State 2 enqueues two works, one of each mode.
        assertEquals(setOf(true, false), push(2, 3).map { it.first }.toSet())
        // State 3 enqueues nothing.
        assertTrue(push(3, 3).isEmpty())
        // kafka_upload 1 and 2 ask for an unmetered network when roaming: 1 at home and abroad, 2 abroad only.
        assertEquals(listOf(NetworkType.CONNECTED, NetworkType.CONNECTED), listOf(push(0, 1), push(0, 2)).map { it.single().second })
        // From here the network operator no longer matches the SIM's 313340. With country us still
        // set, only kafka_upload 1 asks for unmetered.
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        telephony.setNetworkOperator("310260")
        assertEquals(listOf(NetworkType.UNMETERED, NetworkType.CONNECTED), listOf(push(0, 1), push(0, 2)).map { it.single().second })
        telephony.setNetworkOperator("334020")
        // With operator 334020 and country mx, both upload values ask for unmetered.
        telephony.setNetworkCountryIso("mx")
        assertEquals(listOf(NetworkType.UNMETERED, NetworkType.UNMETERED), listOf(push(0, 1), push(0, 2)).map { it.single().second })
    }

    /**
     * The credentials the server accepts, which useKafka writes into the settings file.
     */
    companion object {
        const val USER = "roadrunner-test"
        const val PASSWORD = "kafka-secret"
    }
}
