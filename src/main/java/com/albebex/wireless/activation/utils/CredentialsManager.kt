package com.albebex.wireless.activation.utils

import android.content.Context
import com.albebex.logger.DLog
import java.io.File
import org.json.JSONObject

/**
 * File-private, so it cannot clash with top-level TAG constants in other files of this package.
 */
private const val TAG = "CredentialsManager"

/**
 * The API gateway's address and credentials, read from the settings file [SETTINGS_FILE]: the copy
 * shipped in the assets, or, when present, a file of the same name in the app's files dir, which
 * replaces it whole (this is how a run points the app at another server). The file holds a
 * "debug" and a "release" set of API_BASE_URL, API_CLIENT_ID, API_CLIENT_SECRET, API_USERNAME and
 * API_PASSWORD. The client calls use the set chosen by the "is_debug" preference; the Kafka upload
 * uses the release set for the prod cluster and the debug set otherwise.
 */
class CredentialsManager private constructor(private val context: Context) {

    fun getApiClientBaseUrl(): String = value(isDebug(), API_BASE_URL)

    fun getApiClientId(): String = value(isDebug(), API_CLIENT_ID)

    fun getApiClientSecret(): String = value(isDebug(), API_CLIENT_SECRET)

    fun getApiKafkaBaseUrl(prod: Boolean): String = value(!prod, API_BASE_URL)

    fun getApiKafkaUserName(prod: Boolean): String = value(!prod, API_USERNAME)

    fun getApiKafkaPassword(prod: Boolean): String = value(!prod, API_PASSWORD)

    private fun isDebug() = SharedPreferencesUtils.getBoolean(context, PREFERENCES_KEY_IS_DEBUG, false)

    /** The settings file, read once by each instance. */
    private val settings: JSONObject by lazy {
        val override = File(context.filesDir, SETTINGS_FILE)
        val text = if (override.exists()) {
            DLog.d(TAG, "using ${override.path}")
            override.readText()
        } else {
            context.assets.open(SETTINGS_FILE).bufferedReader().use { it.readText() }
        }
        JSONObject(text)
    }

    private fun value(debug: Boolean, key: String): String =
        settings.getJSONObject(if (debug) API_DEBUG else API_RELEASE).optString(key)

    companion object {
        const val SETTINGS_FILE = "api_settings.json"

        fun getInstance(context: Context) = CredentialsManager(context.applicationContext ?: context)
    }
}
