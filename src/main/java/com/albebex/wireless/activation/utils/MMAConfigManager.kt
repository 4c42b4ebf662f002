/*
 * Holds the process-wide cached MMAConfig and decides when to build it again. getMMAConfig parses
 * it through MMAConfigParser from the SIM's gid1 and plmn whenever nothing valid is cached. The
 * two update methods parse a supplied TestConfig, cache and persist it, and call
 * SDKManager.updateSDKs; updateMMAConfig does so only when the version rises. clearMMAConfig
 * empties the stored copies and the cache, so the next read parses again. sendDeviceReference
 * queues a one-time DeviceReferenceWorker carrying a Firebase token value, unless a stored flag
 * says registration already happened.
 */
package com.albebex.wireless.activation.utils

import android.app.Application
import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.albebex.logger.DLog
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.data.model.MMAConfig
import com.albebex.wireless.activation.data.model.TestConfig
import com.albebex.wireless.activation.workers.DeviceReferenceWorker
import com.google.firebase.messaging.FirebaseMessaging

object MMAConfigManager {
    private const val TAG = "MMAConfigManager"
    private var mmaConfig: MMAConfig? = null
    private var token = ""
    /**
     * load MMAConfig from HOCON or Asset file
     *
     * @param context: Context
     */
    private fun loadConfig(context: Context) {
        // Any exception while reading device values or parsing leaves a default MMAConfig in the
        // cache instead of propagating.
        mmaConfig = try {
            val gId1: String = DeviceUtil.getGid1(context) ?: ""
            DLog.d(TAG, " GID1 value in load config $gId1")
            val plmn = DeviceUtil.getPlmn(context) ?: ""
            MMAConfigParser(context).getConfig(gId1, plmn)
        } catch (e: Exception) {
            DLog.e(TAG, "MMA config error: ${e.message}")
            MMAConfig()
        }
    }

    /**
     * retrieve MMA config in app,
     * if mmaConfig is null, load config first then get actual mmaConfig
     *
     * @param context: Context
     */
    fun getMMAConfig(context: Context): MMAConfig {
        // A cached config whose hasValidConfig is anything but true is parsed again on every call,
        // not only the first.
        if (mmaConfig == null || mmaConfig!!.hasValidConfig != true) {
            loadConfig(context)
            DLog.v(TAG, "finished loading config, is valid ${mmaConfig?.hasValidConfig}")
        }

        DLog.v(TAG, "is MMA config valid: ${mmaConfig != null}")

        val result = mmaConfig ?: MMAConfig()
        DLog.v(TAG, "MMA config: $result")

        return result
    }

        /**
        * update default value in MMA sdk with new value from MMA server
        * when the new config has a higher version
        *
        * @param application
        * @param testConfig
        */
        fun updateMMAConfig(application: Application?, testConfig: TestConfig) {
            DLog.w(TAG, "Application valid: ${application != null}")
        if (application == null) {
            return
        }

        DLog.v(TAG, "MMAConfig valid: ${mmaConfig != null}")

        // With nothing cached the baseline is 1.0, which a parsed config also gets when its
        // version is missing or not a number. So a test config with no version never replaces an
        // uncached one, while one with version 1.2 does.
        val currentVersion = mmaConfig?.version ?: "1.0".toDouble()

        val newConfig = MMAConfigParser(application).getConfig(testConfig)
        // The comparison is strictly greater. An equal version, such as 1.2 against a cached 1.2,
        // leaves the cache, storage and SDKs untouched.
        val requireUpdate = currentVersion < newConfig.version
        DLog.v(TAG,
            "MMAConfig, current version: $currentVersion - new version: ${newConfig.version}" +
                    " - required update: $requireUpdate"
        )

        if (requireUpdate) {
            DLog.d(TAG, "MMA Config updated")
            mmaConfig = newConfig
            MMAConfigParser(application).saveMMAConfig(newConfig)
            SDKManager.updateSDKs(application)
        }
    }

    /**
     * update default value in MMA sdk with new value from MMA server
     *
     * @param application
     * @param testConfig
     */
    fun updateMMAConfigPreference(application: Application?, testConfig: TestConfig) {
        DLog.w(TAG, "Application valid: ${application != null}")
        if (application == null) {
            return
        }

        DLog.v(TAG, "MMAConfig valid: ${mmaConfig != null}")

        // Unlike updateMMAConfig there is no version check. The parsed config always replaces the
        // cache, is saved, and the SDKs are updated.
        val newConfig = MMAConfigParser(application).getConfig(testConfig)
        mmaConfig = newConfig
        MMAConfigParser(application).saveMMAConfig(newConfig)
        SDKManager.updateSDKs(application)
    }

    fun sendDeviceReference(context: Context) {
        val deviceRegistrationKey = context.getString(R.string.is_device_reference_registered)
        // The flag is only read here; nothing in this method sets it.
        if (SharedPreferencesUtils.getBoolean(context, deviceRegistrationKey, false)) {
            DLog.d(TAG, "Device reference is already registered")
            return
        }

        val workManager = WorkManager.getInstance(context)
        // fetchFirebaseToken only starts an asynchronous fetch. The value sent comes from the
        // firebaseToken string resource.
        val data = createTokenInputData(context)
        val deviceReferenceWorker = OneTimeWorkRequest.Builder(DeviceReferenceWorker::class.java)
            .addTag("DeviceReferenceWorker")
            .setInputData(data)
            .build()
        DLog.d(TAG, "work request before")
        workManager.enqueue(deviceReferenceWorker)
    }

    fun clearMMAConfig(context: Context) {
        DLog.d(TAG, "mmaconfig clear is called")
        // Clears every entry of the preferences file named mma_config_key, then removes a key of
        // that name through SharedPreferencesUtils. Nulling the cache makes the next getMMAConfig
        // parse again.
        context.getSharedPreferences("mma_config_key", Context.MODE_PRIVATE).edit().clear().commit()
        SharedPreferencesUtils.remove(context, "mma_config_key")
        mmaConfig = null
    }

    private fun createTokenInputData(context: Context) : Data {
        fetchFirebaseToken(context)
        val firebaseToken = ResourceFetcher.getString(R.string.firebaseToken)
        return Data.Builder()
            .putString("FirebaseToken", firebaseToken)
            .build()
    }

    /**
     * Returns the token stored by an earlier completion, or an empty string before any. The
     * listener fills token and the "token" preference later, and a failed task changes nothing.
     */
    private fun fetchFirebaseToken(context: Context): String {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }
            token = task.result
            SharedPreferencesUtils.save(context, "token", token)
            DLog.d(TAG, "Firebase token received")
            val tokenPrefix = ResourceFetcher.getString(R.string.token_prefix)
            DLog.d(TAG, tokenPrefix)
        }
        return token
    }
}
