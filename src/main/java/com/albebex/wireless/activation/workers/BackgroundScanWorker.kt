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
 * Asks DraneNorService to run a background scan, but only when the config is valid, a SIM is present,
 * the feature flag is on and the roaming rules allow it.
 */
class BackgroundScanWorker(private val context: Context, workerParameters: WorkerParameters) : CoroutineWorker(context, workerParameters) {

	private val TAG = "BackgroundScanWorker"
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
	private var workerResult: Result = Result.failure()

	companion object {
		const val TAG_NAME = "BackgroundScanWorker"
	}

	/**
	 * Returns success on every path, including each skip and a failed service start, so
	 * WorkManager never retries this work.
	 */
	override suspend fun doWork(): Result {
		bgScan()
		return Result.success()
	}

	private fun bgScan() {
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
		val isInternationalRoam =
			DeviceUtil.isNetworkInternationalRoaming(context)
		DLog.d(TAG, "Init speed Test SDK method isInternationRoam :$isInternationalRoam")
		// Each roaming kind has its own flag. For example, with allowBgScanOnDomRoam false, a
		// device in domestic roaming is skipped even if international roaming is allowed.
		if ((!mmaConfig.dranenorBackgroundConfig.allowBgScanOnDomRoam && isDomesticRoam) ||
			(!mmaConfig.dranenorBackgroundConfig.allowBgScanOnIntRoam && isInternationalRoam)
		) {
			DLog.d(TAG, "BG Scan not Started due to device in Roaming")
			return
		}

		// The action "run_bg_scan_test" tells this request apart from the speed test worker, which
		// starts the same service with a different action.
		val intent =
			Intent("run_bg_scan_test").setComponent(ComponentName(applicationContext, DraneNorService::class.java))
		// startService can throw, for example IllegalStateException when a background start is
		// refused. Each failure is only logged.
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
