// Stand-in for the speed test SDK's task manager, whose engine was native code that no registry
// serves. It runs a validated config's tasks against the speed test server on a thread of its
// own, tells the TestHandler as it goes, and posts the result to the server.
package com.dranenor.speedtest.sdk

import android.os.Build
import com.dranenor.speedtest.sdk.config.Task
import com.dranenor.speedtest.sdk.config.ValidatedConfig
import com.dranenor.speedtest.sdk.handler.TaskManagerController
import com.dranenor.speedtest.sdk.handler.TestHandler
import com.dranenor.speedtest.sdk.model.LatencyResult
import com.dranenor.speedtest.sdk.model.LogLevel
import com.dranenor.speedtest.sdk.model.PacketlossResult
import com.dranenor.speedtest.sdk.model.ServerSelection
import com.dranenor.speedtest.sdk.model.ThroughputResult
import com.dranenor.speedtest.sdk.model.ThroughputStage
import com.dranenor.speedtest.sdk.model.TransferResult
import com.dranenor.speedtest.sdk.result.AppData
import com.dranenor.speedtest.sdk.result.DranenorError
import com.dranenor.speedtest.sdk.result.ErrorType
import com.dranenor.speedtest.sdk.result.Result
import com.dranenor.speedtest.sdk.result.ResultUpload
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.Semaphore
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import com.dranenor.speedtest.sdk.result.Config as ResultConfig

class TaskManagerCreateStatus(val taskManager: TaskManager, private val existed: Boolean) {
    /** True when a task manager of the same config was already running, and is the one returned. */
    fun didExist() = existed
}

/** The device state that a capture-device-state task read. */
@Serializable
data class BackgroundScanResult(val guid: String, val state: JsonObject)

/** What onResultUploadFinishedBinary carries: the server's answer, or why there is none. */
@Serializable
internal class UploadOutcome(val save: ResultUpload? = null, val error: DranenorError? = null)

class TaskManager internal constructor(
    private val sdk: SpeedtestSDK,
    private val handler: TestHandler,
    internal val config: ValidatedConfig,
    private val autoAdvance: Boolean,
) : TaskManagerController {
    /** JSON that the result carries as its supplementalData. */
    var supplementalData: ByteArray? = null

    @Volatile
    private var started = false

    @Volatile
    internal var finished = false

    @Volatile
    private var cancelled = false
    private val nextStage = Semaphore(0)

    fun isStarted() = started

    /** Starts the tasks, once; a task manager of a paused config does not start. */
    fun start() {
        val saved = sdk.configManager.getNamedConfig(config.config.name)
        if (started || saved?.paused == true) return
        started = true
        saved?.lastRunTime = System.currentTimeMillis()
        thread(name = "speedtest ${config.config.name}") { run() }
    }

    /** Lets a throughput task that waits after latency or download go on. */
    fun startNextStage() = nextStage.release()

    fun cancel() {
        cancelled = true
        nextStage.release()
    }

    private fun run() {
        sdk.log("${config.config.name}: test started", LogLevel.INFO)
        handler.onTestStarted(this)
        val result = Result(
            guid = UUID.randomUUID().toString(),
            app = AppData(sdk.app.packageName, BuildConfig.SDK_VERSION),
            device = buildJsonObject {
                put("manufacturer", Build.MANUFACTURER)
                put("model", Build.MODEL)
                put("sdkInt", Build.VERSION.SDK_INT)
            },
            config = ResultConfig(config.config.name, config.ispName ?: ""),
            user = JsonObject(emptyMap()),
            start = deviceState(sdk.app),
            supplementalData = supplementalData?.let { runCatching { sdkJson.parseToJsonElement(String(it)).jsonObject }.getOrNull() },
        )
        try {
            for (task in config.tasks) {
                if (task.type == Task.THROUGHPUT) throughput(result) else captureDeviceState(result)
            }
            result.end = deviceState(sdk.app)
        } catch (e: CancellationException) {
            finished = true
            handler.onTestCanceled()
            return
        } catch (e: Exception) {
            sdk.log("${config.config.name}: test failed: $e", LogLevel.ERROR)
            finished = true
            handler.onTestFailedBinary(e.toError(ErrorType.TEST).toJson(), result.toJson())
            return
        }
        handler.onTestFinishedBinary(result.toJson())
        handler.onResultUploadFinishedBinary(postResult(result))
        finished = true
    }

    private fun throughput(result: Result) {
        handler.onThroughputTaskStarted(this, config.config.name, Task.THROUGHPUT)
        val server = config.server
        val latency = stage(ThroughputStage.LATENCY) { latency(server.latencyCount) }
        result.latency = latency
        handler.onLatencyFinished(this, latency)
        awaitNextStage()
        val download = stage(ThroughputStage.DOWNLOAD) { download(server.downloadBytes) }
        result.download = download
        handler.onDownloadFinished(this, download)
        awaitNextStage()
        val upload = stage(ThroughputStage.UPLOAD) { upload(server.uploadBytes) }
        result.upload = upload
        handler.onUploadFinished(this, upload)
        val packetLoss = stage(ThroughputStage.PACKETLOSS) { packetLoss(server.probeCount) }
        result.packetLoss = packetLoss
        handler.onPacketlossFinished(this, packetLoss)
        result.serverSelection = ServerSelection(serverUrl())
        handler.onThroughputTaskFinished(this, ThroughputResult(latency, download, upload, packetLoss))
    }

    private fun <T> stage(stage: ThroughputStage, block: () -> T): T {
        handler.onThroughputStageStarted(this, stage)
        return block().also { handler.onThroughputStageFinished(this, stage) }
    }

    private fun awaitNextStage() {
        if (!autoAdvance) nextStage.acquire()
        checkCancelled()
    }

    private fun checkCancelled() {
        if (cancelled) throw CancellationException()
    }

    /** Timed round trips to the server. */
    private fun latency(count: Int): LatencyResult {
        val roundTrips = ArrayList<Double>()
        var latency = LatencyResult(0.0, 0.0)
        repeat(count) {
            checkCancelled()
            val start = System.nanoTime()
            sdk.request("latency").text()
            roundTrips += (System.nanoTime() - start) / 1e6
            val jitter = roundTrips.zipWithNext { a, b -> abs(b - a) }
            latency = LatencyResult(roundTrips.average(), if (jitter.isEmpty()) 0.0 else jitter.average())
            handler.onLatencyProgressUpdated(latency, roundTrips.size.toFloat() / count)
        }
        return latency
    }

    private fun download(bytes: Long): TransferResult {
        val connection = sdk.request("download?bytes=$bytes").checked()
        val start = System.nanoTime()
        var received = 0L
        connection.inputStream.use { input ->
            val buffer = ByteArray(CHUNK)
            while (true) {
                checkCancelled()
                val read = input.read(buffer)
                if (read < 0) break
                received += read
                handler.onDownloadProgressUpdated(transfer(received, start), received.toFloat() / bytes)
            }
        }
        return transfer(received, start)
    }

    /** Sends random bytes; the figure is the count that the server says it received. */
    private fun upload(bytes: Long): TransferResult {
        val connection = sdk.request("upload")
        connection.doOutput = true
        connection.setFixedLengthStreamingMode(bytes)
        val chunk = Random.nextBytes(CHUNK)
        val start = System.nanoTime()
        var sent = 0L
        connection.outputStream.use { output ->
            while (sent < bytes) {
                checkCancelled()
                val size = minOf(CHUNK.toLong(), bytes - sent).toInt()
                output.write(chunk, 0, size)
                sent += size
                handler.onUploadProgressUpdated(transfer(sent, start), sent.toFloat() / bytes)
            }
        }
        return transfer(connection.text().trim().toLong(), start)
    }

    /** Probes that the server must answer with their number; a probe without answer is lost. */
    private fun packetLoss(count: Int): PacketlossResult {
        var lost = 0
        for (probe in 0 until count) {
            checkCancelled()
            val answered = runCatching { sdk.request("probe?seq=$probe", PROBE_TIMEOUT_MILLIS).text() == "$probe" }
            if (!answered.getOrDefault(false)) lost++
        }
        return PacketlossResult(count, lost)
    }

    private fun transfer(bytes: Long, startNanos: Long): TransferResult {
        val millis = (System.nanoTime() - startNanos) / 1e6
        return TransferResult(bytes, millis, if (millis > 0) bytes * 8 / (millis * 1000) else 0.0)
    }

    private fun captureDeviceState(result: Result) {
        val scan = BackgroundScanResult(result.guid, deviceState(sdk.app))
        handler.onDeviceStateCaptureFinishedBinary(sdkJson.encodeToString(BackgroundScanResult.serializer(), scan).toBuffer())
    }

    private fun postResult(result: Result) = try {
        val connection = sdk.request("results")
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(result.toJsonString().toByteArray()) }
        UploadOutcome(save = sdkJson.decodeFromString<ResultUpload>(connection.text()))
    } catch (e: Exception) {
        sdk.log("${config.config.name}: result not uploaded: $e", LogLevel.WARNING)
        UploadOutcome(error = e.toError(ErrorType.UPLOAD))
    }.let { sdkJson.encodeToString(UploadOutcome.serializer(), it).toBuffer() }

    private companion object {
        const val CHUNK = 64 * 1024
        const val PROBE_TIMEOUT_MILLIS = 1000
    }
}
