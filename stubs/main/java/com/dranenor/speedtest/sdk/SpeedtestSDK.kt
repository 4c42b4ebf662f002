// Stand-in for the speed test SDK's façade (its engine is native code that no registry serves):
// SpeedtestSDK, its options and its config manager, with only the members that the app calls.
// It measures against the speed test server named by the system property "speedtest.server"
// (a URL ending in "/"; the default is a placeholder for the vendor's host).
package com.dranenor.speedtest.sdk

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.dranenor.speedtest.sdk.config.Config
import com.dranenor.speedtest.sdk.config.ValidatedConfig
import com.dranenor.speedtest.sdk.handler.LogHandler
import com.dranenor.speedtest.sdk.handler.TestHandler
import com.dranenor.speedtest.sdk.model.LogLevel
import com.dranenor.speedtest.sdk.result.DranenorError
import com.dranenor.speedtest.sdk.result.ErrorType
import com.dranenor.speedtest.sdk.result.JsonSettings
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

@Serializable
data class ForegroundServiceOption(
    val showForegroundService: Boolean,
    val launchActivityName: String? = null,
    val iconNotificationTitle: String? = null,
    val iconNotificationMessage: String? = null,
)

@Serializable
data class LocationUpdateOption(val requestLocationUpdates: Boolean = false)

enum class LocationPermissionOverride { SYSTEM, DENIED }

class SpeedtestSDK private constructor(
    internal val app: Application,
    private val apiKey: String,
    internal val options: SpeedtestOptions,
) {
    val configManager = AndroidConfigManager()
    private var logHandler: LogHandler? = null
    private val taskManagers = ArrayList<TaskManager>()

    fun setLogHandler(logHandler: LogHandler) {
        this.logHandler = logHandler
    }

    /** A new task manager that waits for startNextStage() after latency and after download. */
    fun newTaskManager(handler: TestHandler, config: ValidatedConfig?) =
        create(handler, config, autoAdvance = false, reuse = false).taskManager

    /** The running task manager of this config if there is one, else a new one that does not wait. */
    fun newTaskManagerWithAutoAdvance(handler: TestHandler, config: ValidatedConfig?) =
        create(handler, config, autoAdvance = true, reuse = true)

    fun newTaskManagerWithCreateStatus(handler: TestHandler, config: ValidatedConfig?) =
        create(handler, config, autoAdvance = false, reuse = true)

    private fun create(handler: TestHandler, config: ValidatedConfig?, autoAdvance: Boolean, reuse: Boolean) =
        synchronized(taskManagers) {
            val validated = requireNotNull(config) { "no validated config" }
            configManager.save(validated.config)
            taskManagers.removeAll { it.finished }
            val running = taskManagers.find { reuse && it.isStarted() && it.config.config.name == validated.config.name }
            running?.let { TaskManagerCreateStatus(it, true) }
                ?: TaskManagerCreateStatus(TaskManager(this, handler, validated, autoAdvance).also { taskManagers += it }, false)
        }

    /** Shows the SDK's ongoing notification, or removes it. */
    fun updateForegroundService(foregroundServiceOption: ForegroundServiceOption) {
        val manager = app.getSystemService(NotificationManager::class.java) ?: return
        if (!foregroundServiceOption.showForegroundService) return manager.cancel(NOTIFICATION_ID)
        manager.createNotificationChannel(NotificationChannel(CHANNEL, "Speed test", NotificationManager.IMPORTANCE_LOW))
        val launch = foregroundServiceOption.launchActivityName?.let {
            PendingIntent.getActivity(app, 0, Intent().setClassName(app, it), PendingIntent.FLAG_IMMUTABLE)
        }
        val notification = Notification.Builder(app, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(foregroundServiceOption.iconNotificationTitle)
            .setContentText(foregroundServiceOption.iconNotificationMessage)
            .setContentIntent(launch)
            .setOngoing(true)
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }

    fun stopAllTaskManagers() = synchronized(taskManagers) {
        taskManagers.forEach { it.cancel() }
        taskManagers.clear()
    }

    fun terminate() {
        stopAllTaskManagers()
        updateForegroundService(ForegroundServiceOption(false))
        if (instance === this) instance = null
    }

    internal fun log(message: String, level: LogLevel = LogLevel.DEBUG) = logHandler?.onLogMessage(message, level)

    /** A request to the speed test server, carrying the API key. */
    internal fun request(path: String, timeoutMillis: Int = 10_000): HttpURLConnection {
        return (URL(serverUrl() + path).openConnection() as HttpURLConnection).apply {
            connectTimeout = timeoutMillis
            readTimeout = timeoutMillis
            setRequestProperty("X-Api-Key", apiKey)
        }
    }

    companion object {
        private const val CHANNEL = "speedtest_sdk"
        private const val NOTIFICATION_ID = 0x5eed

        @Volatile
        internal var instance: SpeedtestSDK? = null

        /** The SDK of this process: the one already initialized, else a new one. */
        fun initSDK(
            application: Application,
            apiKey: String,
            options: SpeedtestOptions,
            onSuccess: (SpeedtestSDK) -> Unit,
            onError: (Throwable) -> Unit,
        ): SpeedtestSDK? = try {
            val sdk = instance ?: SpeedtestSDK(application, apiKey, options)
            instance = sdk
            sdk.updateForegroundService(options.foregroundServiceOption)
            onSuccess(sdk)
            sdk
        } catch (e: Exception) {
            onError(e)
            null
        }
    }
}

/** The configs that the SDK keeps for the jobs it has run: their last run time, paused or not. */
class AndroidConfigManager internal constructor() {
    private val saved = LinkedHashMap<String, Config>()

    val savedConfigs: List<Config>
        get() = synchronized(saved) { saved.values.toList() }

    fun getNamedConfig(name: String): Config? = synchronized(saved) { saved[name] }

    fun removeSavedConfig(name: String) {
        synchronized(saved) { saved.remove(name) }
    }

    /** A task manager of a paused config does not start. */
    fun setJobPaused(name: String, paused: Boolean) {
        getNamedConfig(name)?.paused = paused
    }

    internal fun save(config: Config) = synchronized(saved) { saved.getOrPut(config.name) { config } }
}

internal val sdkJson = Json { JsonSettings(this) }

internal class HttpStatusException(val code: Int, url: URL) : IOException("HTTP $code from $url")

/** The speed test server's address. */
internal fun serverUrl(): String = System.getProperty("speedtest.server", "https://speedtest.example.com/")

/** This connection, once the server has answered it with success. */
internal fun HttpURLConnection.checked() = apply {
    if (responseCode != HttpURLConnection.HTTP_OK) throw HttpStatusException(responseCode, url)
}

/** The body of a successful answer. */
internal fun HttpURLConnection.text(): String = checked().inputStream.bufferedReader().use { it.readText() }

internal fun ByteBuffer.text(): String {
    (this as Buffer).rewind()
    return StandardCharsets.UTF_8.decode(this).toString()
}

internal fun String.toBuffer(): ByteBuffer = ByteBuffer.wrap(toByteArray())

internal fun Exception.toError(type: ErrorType) =
    DranenorError((this as? HttpStatusException)?.code?.toLong() ?: -1L, type, message ?: toString())

/**
 * The device's network and telephony state. dct is the active network's type (ConnectivityManager
 * TYPE_*), as SpeedtestResult reads it.
 */
@Suppress("DEPRECATION")
internal fun deviceState(context: Context): JsonObject = buildJsonObject {
    put("time", System.currentTimeMillis())
    putJsonObject("network") {
        context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.let {
            put("dct", it.type)
            put("connected", it.isConnected)
        }
        context.getSystemService(TelephonyManager::class.java)?.let {
            putText("networkOperator", it.networkOperator)
            putText("networkOperatorName", it.networkOperatorName)
            putText("networkOperatorCountry", it.networkCountryIso)
            put("roaming", it.isNetworkRoaming)
        }
    }
}

private fun JsonObjectBuilder.putText(key: String, value: String?) {
    if (value != null) put(key, value)
}
