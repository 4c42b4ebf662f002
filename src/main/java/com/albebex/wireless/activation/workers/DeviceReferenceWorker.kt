/*
 * Registers this device's reference with a backend and records the result. postDeviceReference
 * reads the API credentials and the SIM's GID1 and PLMN, fetches a bearer token, then posts the
 * body built by getDeviceReference. It suspends until the Rx chain ends. By then onResponse or
 * onError has set workerResult, because doFinally runs after the subscriber callbacks. A
 * successful reply also stores a registered flag in the dish_preference shared preferences.
 */
package com.albebex.wireless.activation.workers

import android.content.Context
import android.content.SharedPreferences
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.albebex.logger.DLog
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.data.model.DeviceReferenceBody
import com.albebex.wireless.activation.data.model.DeviceReferenceResponse
import com.albebex.wireless.activation.data.model.FirebaseExtendedData
import com.albebex.wireless.activation.data.repository.DeviceConfigRepository
import com.albebex.wireless.activation.data.repository.TokenRepository
import com.albebex.wireless.activation.utils.CredentialsManager
import com.albebex.wireless.activation.utils.DeviceUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.CompletableDeferred
import com.albebex.wireless.activation.utils.SharedPreferencesUtils

class DeviceReferenceWorker(
	val context: Context,
	workerParameters: WorkerParameters
) : CoroutineWorker(
	context,
	workerParameters
) {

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

	/**
	 * Failure becomes retry while runAttemptCount is 0, 1 or 2. On a fourth run (count 3), a
	 * failure is returned as failure.
	 */
	private val deviceReferenceRetry = 3

	/**
	 * Stays failure unless onResponse sees a "Success" status. The retry check at the end reads
	 * this value.
	 */
	private var workerResult: Result = Result.failure()

	companion object {
		const val TAG_NAME = "DeviceReferenceWorker"
	}

	override suspend fun doWork(): Result {
		DLog.d(TAG_NAME, "do Work!")
		return postDeviceReference()
	}

	private suspend fun postDeviceReference(): Result {
		val credentialsManager = CredentialsManager.getInstance(context)
		val baseUrl = credentialsManager.getApiClientBaseUrl()
		val clientId = credentialsManager.getApiClientId()
		val clientSecret = credentialsManager.getApiClientSecret()
		// A null GID1 becomes an empty string, so the blank check below rejects it.
		val gid = DeviceUtil.getGid1(context) ?: ""
		val plmn = DeviceUtil.getPlmn(context)

		DLog.i(TAG_NAME, "gid1: $gid - plmn: $plmn")

		// Missing SIM identifiers return failure straight away and skip the retry logic, so
		// WorkManager does not try again.
		if (gid.isBlank() || plmn.isBlank()) {
			DLog.w(TAG_NAME, "Invalid gid or plmn")
			return Result.failure()
		}

		DLog.d(
			TAG_NAME,
			"API URL valid: ${baseUrl.isNotBlank()} - API Client valid: ${clientId.isNotBlank()} - API Secret valid: ${clientSecret.isNotBlank()}"
		)
		// Missing credentials end the work as success, not failure. WorkManager therefore neither
		// retries nor reports an error.
		if (baseUrl.isNullOrBlank() || clientId.isNullOrBlank() || clientSecret.isNullOrBlank()) {
			DLog.d(TAG_NAME, "Invalid Device Reference credentials")
			return Result.success()
		}

		// The token call feeds straight into the device reference call as one chain. The outcome
		// of either step lands in onResponse or onError, and then the chain completes chainEnded.
		val chainEnded = CompletableDeferred<Unit>()
		val getAuthDisposable = TokenRepository(credentialsManager).getToken()
			.subscribeOn(Schedulers.io())
			.subscribeOn(AndroidSchedulers.mainThread())
			.flatMap { tokenResponse ->
				DLog.d(TAG_NAME, "Access token received")
				// The bearer prefix is added to the token before it is handed to the device
				// reference call.
				val accessToken = "Bearer " + tokenResponse.access_token
				DeviceConfigRepository(credentialsManager)
					.sendDeviceReference(
						accessToken,
						getDeviceReference(DeviceUtil.getImei(context).toString(), plmn, gid)
					)
			}
			.doFinally { chainEnded.complete(Unit) }
			.subscribe(
				{ onResponse(it) },
				{ onError(it) }
			)

		// Wait for the request to finish before reading workerResult
		chainEnded.await()

		// Added only after the chain has already finished, since the await above returns only once
		// doFinally has run.
		compositeDisposable.add(getAuthDisposable)

		// For example, a first run (count 0) that gets an error returns retry. A successful
		// response skips this and returns success.
		if (runAttemptCount < deviceReferenceRetry && workerResult == Result.failure()) {
			DLog.d(TAG_NAME, "updated work status to retry!")
			return Result.retry()
		}

		return workerResult
	}

	/**
	 * The name field carries the FirebaseToken from inputData, which is null if the work was
	 * enqueued without it. The value field carries the stored "token" preference.
	 */
	fun getDeviceReference(imei: String, plmn: String, gid: String): DeviceReferenceBody {
		val xRefId = DeviceUtil.getXRefId(context)
		val firebaseToken: String? = inputData.getString("FirebaseToken")
		val freshdeskToken = SharedPreferencesUtils.getString(context, "token")
		val data = FirebaseExtendedData(
			name = firebaseToken,
			value = freshdeskToken
		)
		val firebaseExtendedData = arrayListOf<FirebaseExtendedData>(data)
		DLog.d(
			TAG_NAME,
			"gid: $gid -plmn: $plmn -name:$firebaseToken"
		)
		return DeviceReferenceBody(imei, xRefId, plmn, gid, firebaseExtendedData)
	}

	private fun onResponse(response: DeviceReferenceResponse) {
		DLog.d(TAG_NAME, "response: " + response.status)

		// The status match ignores case, so "SUCCESS" and "success" both count. Any other status,
		// including an empty one, yields failure.
		workerResult = if (response.status.equals("Success", ignoreCase = true)) {
			_sharedPreferences
				.edit()
				.putBoolean(context.getString(R.string.is_device_reference_registered), true)
				.apply()

			Result.success()
		} else {
			Result.failure()
		}
	}

	private fun onError(error: Throwable) {
		DLog.e(TAG_NAME, "response error: " + error.message)
		// Any error from the token call or the device reference call ends up here, because flatMap
		// passes both through one chain.
		workerResult = Result.failure()
	}
}
