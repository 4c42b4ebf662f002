package com.albebex.wireless.activation.workers

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.albebex.logger.DLog
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.service.DraneNorService
import com.albebex.wireless.activation.utils.DeviceUtil
import com.albebex.wireless.activation.utils.MMAConfigManager
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Asks DraneNorService to run a background speed test, behind the same config, SIM, feature flag and
 * roaming checks as the scan worker.
 */
class BackgroundSpeedTestWorker(
	private val context: Context,
	workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {

	private val TAG = "BackgroundSpeedTestWorker"
	private var workerResult: Result = Result.failure()
	private val compositeDisposable = CompositeDisposable()
	private val sharedPreferences: Lazy<SharedPreferences> = lazy {
		context.getSharedPreferences(
			context.getString(R.string.dish_preference),
			Context.MODE_PRIVATE
		)
	}

	private val _sharedPreferences: SharedPreferences
		get() {
			return sharedPreferences.value
		}

	companion object {
		const val TAG_NAME = "BackgroundSpeedTestWorker"
	}

	/**
	 * Returns success on every path, including each skip and a failed start, so this work is never
	 * retried.
	 */
	override suspend fun doWork(): Result {
		DLog.d(TAG_NAME, "do Work!")
		backgroundSpeedTest()
		return Result.success()
	}

	private fun backgroundSpeedTest() {
		val mmaConfig = MMAConfigManager.getMMAConfig(context)

		// Check if the client config is valid
		if (!mmaConfig.hasValidConfig) {
			return
		}

		// If there is no sim card inserted, skip the process
		if (!DeviceUtil.isSimInserted(context)) {
			return
		}

		// If the feature flag is disabled, skip the process
		if (!mmaConfig.dranenorBackgroundConfig.sdkEnabled) {
			return
		}

		// If the device is in roaming and the required parameters are enable, skip the process
		val isDomesticRoam = DeviceUtil.isNetworkDomesticRoaming(context)
		DLog.d(TAG, "Init speed Test SDK method - isDomestic Roam :" + isDomesticRoam)
		val isInternationalRoam = DeviceUtil.isNetworkInternationalRoaming(context)
		DLog.d(TAG, "Init speed Test SDK method isInternationRoam :$isInternationalRoam")
		// && binds tighter than ||, so this reads like the bracketed check in the scan worker. The
		// test is skipped when the device roams in a way whose flag is off.
		if (!mmaConfig.dranenorBackgroundConfig.allowSpeedTestOnDomRoam && isDomesticRoam ||
			!mmaConfig.dranenorBackgroundConfig.allowSpeedTestOnIntRoam && isInternationalRoam
		) {
			DLog.d(TAG, "BG Speed Test not Started due to device in Roaming")
			return
		}

		// The action "run_bg_speed_test" is what sets this request apart from the background scan,
		// which starts the same service.
		val intent =
			Intent("run_bg_speed_test").setComponent(ComponentName(applicationContext, DraneNorService::class.java))

		// Start failures are only logged and do not change the returned result.
		try {
			context.startService(intent)
			DLog.d(TAG, "Service started successfully.")
		} catch (e: SecurityException) {
			DLog.d(TAG, "SecurityException: Unable to start service - ${e.message}")
		} catch (e: IllegalStateException) {
			DLog.d(TAG, "IllegalStateException: Unable to start service - ${e.message}")
		} catch (e: Exception) {
			DLog.d(TAG, "Exception: Failed to start service - ${e.message}")
		}
	}
}
