// Stand-in for the speed test SDK's configs: a named config, its tasks, and its validation, which
// fetches the config of that name from the speed test server.
package com.dranenor.speedtest.sdk.config

import com.dranenor.speedtest.sdk.SpeedtestResultConversionUtil
import com.dranenor.speedtest.sdk.SpeedtestSDK
import com.dranenor.speedtest.sdk.deviceState
import com.dranenor.speedtest.sdk.model.ConnectionType
import com.dranenor.speedtest.sdk.result.DranenorError
import com.dranenor.speedtest.sdk.result.ErrorType
import com.dranenor.speedtest.sdk.sdkJson
import com.dranenor.speedtest.sdk.text
import com.dranenor.speedtest.sdk.toError
import java.net.URLEncoder
import kotlin.concurrent.thread
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class Config private constructor(val name: String) {
    /** The tasks to run; null runs the tasks that the server's config names. */
    var tasks: List<Task>? = null

    /** When a task manager of this config last started, once the SDK has saved it. */
    var lastRunTime = 0L
        internal set

    internal var paused = false

    companion object {
        fun newConfig(name: String) = Config(name)
    }
}

class Task internal constructor(internal val type: String) {
    companion object {
        const val THROUGHPUT = "throughput"
        const val CAPTURE_DEVICE_STATE = "captureDeviceState"

        fun newThroughputTask() = Task(THROUGHPUT)

        fun newCaptureDeviceStateTask() = Task(CAPTURE_DEVICE_STATE)
    }
}

/** A config as the speed test server holds it. */
@Serializable
internal data class ServerConfig(
    val tasks: List<String>,
    val latencyCount: Int,
    val downloadBytes: Long,
    val uploadBytes: Long,
    val probeCount: Int,
    val isp: String? = null,
)

interface ConfigHandler {
    fun onConfigFetchFinished(validatedConfig: ValidatedConfig?)

    fun onConfigFetchFailed(error: DranenorError)
}

/**
 * A config joined with the server's copy of it and with the device's network at the time: the
 * connection type and carrier read from the device, the ISP named by the server.
 */
class ValidatedConfig internal constructor(
    val config: Config,
    internal val server: ServerConfig,
    val connectionType: ConnectionType,
    val carrierName: String?,
    val ispName: String?,
) {
    internal val tasks = config.tasks ?: server.tasks.map(::Task)

    companion object {
        /** Fetches the config on a thread of its own and hands the outcome to handler. */
        fun validate(config: Config?, handler: ConfigHandler) {
            requireNotNull(config) { "no config" }
            thread(name = "speedtest config ${config.name}") {
                try {
                    val sdk = checkNotNull(SpeedtestSDK.instance) { "the SDK is not initialized" }
                    val text = sdk.request("config?name=" + URLEncoder.encode(config.name, "UTF-8")).text()
                    val server = sdkJson.decodeFromString<ServerConfig>(text)
                    val state = deviceState(sdk.app)
                    val carrier = state["network"]?.jsonObject?.get("networkOperatorName")?.jsonPrimitive
                    sdk.log("fetched config ${config.name}")
                    handler.onConfigFetchFinished(
                        ValidatedConfig(
                            config,
                            server,
                            SpeedtestResultConversionUtil.getConnectionType(state),
                            carrier?.contentOrNull,
                            server.isp,
                        )
                    )
                } catch (e: Exception) {
                    SpeedtestSDK.instance?.log("config ${config.name} not fetched: $e")
                    handler.onConfigFetchFailed(e.toError(ErrorType.CONFIG))
                }
            }
        }
    }
}
