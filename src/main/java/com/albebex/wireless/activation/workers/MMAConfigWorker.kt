/*
 * Runs as a WorkManager coroutine job that fetches this device's test configuration and stores the
 * entry matching its SIM values. doWork hands off to getDeviceConfig, which checks gid1, plmn and
 * the API credentials, then chains a token request into a device config request and suspends until
 * that chain ends. The Rx callbacks onResponse and onError write the shared workerResult field,
 * which getDeviceConfig reads only after the await. Errors carrying one of the listed HTTP codes
 * end the run as success, while other failures retry while runAttemptCount is below three.
 */
package com.albebex.wireless.activation.workers

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.albebex.logger.DLog
import com.albebex.wireless.activation.data.model.TestConfigEvent
import com.albebex.wireless.activation.data.model.TestConfigList
import com.albebex.wireless.activation.data.repository.DeviceConfigRepository
import com.albebex.wireless.activation.data.repository.TokenRepository
import com.albebex.wireless.activation.utils.CredentialsManager
import com.albebex.wireless.activation.utils.DeviceUtil
import com.albebex.wireless.activation.utils.MMAConfigManager
import com.albebex.wireless.activation.utils.isNetworkAvailable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.CompletableDeferred

class MMAConfigWorker(val context: Context,
                      workerParameters: WorkerParameters):
    CoroutineWorker(context, workerParameters) {
    companion object {
        const val TAG_NAME: String = "MMAConfigWorker"
    }

    private val compositeDisposable = CompositeDisposable()
    private val testConfigEvent = MutableLiveData<TestConfigEvent>()
    private val mmaConfigRetry = 3
    /**
     * Starts as failure, so any run that never reaches a successful match counts as failed in the
     * final retry check. This covers no network, an exception, or no matching entry.
     */
    private var workerResult : ListenableWorker.Result = ListenableWorker.Result.failure()
    override suspend fun doWork(): Result {
        DLog.d("doWork:", "doWork")
        return getDeviceConfig()
    }

    private suspend fun getDeviceConfig(): Result {
        DLog.d("MMAConfigWorker","running device config service")
        try {

            if (isNetworkAvailable(context)) {
                // A null gid1 becomes empty, so the blank check below rejects it.
                val gid1 = DeviceUtil.getGid1(context) ?: ""
                val plmn = DeviceUtil.getPlmn(context)
                DLog.i("MMAConfigWorker","gid1: $gid1 - plmn: $plmn")

                // Returning here skips the retry check at the end, so missing SIM values fail for
                // good instead of retrying.
                if(gid1.isBlank() || plmn.isBlank()) {
                    DLog.w("MMAConfigWorker", "Invalid gid1 or plmn")
                    return Result.failure()
                }

                val credentials = CredentialsManager.getInstance(context)
                val apiURL = credentials.getApiClientBaseUrl()
                val apiClientId = credentials.getApiClientId()
                val apiClientSecret = credentials.getApiClientSecret()
                DLog.i("MMAConfigWorker","API URL valid: ${apiURL.isNotBlank()} - API Client valid: ${apiClientId.isNotBlank()} - API Secret valid: ${apiClientSecret.isNotBlank()}")
                DLog.i("MMAConfigWorker","API URL: $apiURL")

                // Like the SIM check, blank credentials return failure directly and are never
                // retried.
                if(apiURL.isBlank() || apiClientId.isBlank() || apiClientSecret.isBlank()) {
                    DLog.w("MMAConfigWorker", "Invalid Device Reference credentials")
                    return Result.failure()
                }

                // Completed when the chain ends, after its callback has run.
                val chainEnded = CompletableDeferred<Unit>()
                val disposable = TokenRepository(credentialsManager = credentials)
                    .getToken()
                    .subscribeOn(Schedulers.io())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .flatMap { response ->
                        DLog.i("MMAConfigWorker","Access token received")
                        // Runs only after the token request succeeds, and sends the access token
                        // as a Bearer header. An error in either request goes straight to onError.
                        DeviceConfigRepository(credentialsManager = credentials)
                            .getDeviceConfig(authorization = "Bearer ${response.access_token}",
                                plmn = plmn,
                                gid1 = gid1)
                    }
                    .doFinally { chainEnded.complete(Unit) }
                    .subscribe(
                        { response ->
                            onResponse(response, plmn, gid1)
                        },
                        { error ->
                            onError(error)
                        }
                    )
                compositeDisposable.add(disposable)
                // wait for the asynchronous request to finish before reading the result
                chainEnded.await()
            }
        } catch (e : Exception) {
            e.printStackTrace()
            DLog.e("WorkerException:", e.toString())
        }
        // Any request has ended by now, so disposing only releases it.
        compositeDisposable.dispose()
        // Only a failure is turned into a retry. For example, with no network on the first run,
        // runAttemptCount is 0, so the worker retries. By the fourth run the count is 3 and
        // failure is returned.
        if (runAttemptCount < mmaConfigRetry && workerResult == Result.failure()) {
            DLog.d("MMAConfigWorker","updated work status to retry!")
            return Result.retry()
        }
        return workerResult
    }

    private fun onResponse(response: TestConfigList, plmn: String, gid1: String) {
        DLog.i("MMAConfigWorker","response: ${listOf(response)}")

        // Takes the first entry whose plmn and gid1 both equal the device's values exactly.
        val match = response.testConfigList.firstOrNull { it.plmn == plmn && it.gid1 == gid1 }

        if (match != null) {
            testConfigEvent.postValue(TestConfigEvent.GetTestConfig(testConfig = match))
            // update MMA Config Data
            MMAConfigManager.updateMMAConfig(context.applicationContext as? Application, match)
            workerResult = Result.success()
            DLog.d("MMAConfigWorker","updated work status to success!")
        } else {
            // workerResult keeps its value here, so the check at the end of getDeviceConfig
            // chooses between retry and failure.
            onError()
        }
    }

    /**
     * Matches whole space-separated tokens only. For example, "HTTP 404 Not Found" gives true, but
     * "HTTP404" or "404:" gives false.
     */
    private fun exception400s(error: String?): Boolean {
        if (error == null) {return false}
        val errorSplit = error.split(" ")
        if (errorSplit.contains("400") ||
            errorSplit.contains("401") ||
            errorSplit.contains("403") ||
            errorSplit.contains("404") ||
            errorSplit.contains("417")){
            DLog.e("MMAConfigWorker", "This is part of exception list, will not retry and wait for next cycle")
            return true
        }
        return false
    }

    private fun onError(error:Throwable)  {
        DLog.e("MMAConfigWorker", "response error: ${error.message}")
        // A listed code is stored as success, so WorkManager does not rerun the job until its next
        // scheduled cycle.
        if(!exception400s(error.message)) { workerResult = onError() } else { workerResult = Result.success() }
    }

    private fun onError(): Result {
        // runAttemptCount counts earlier runs, so runs 0 to 2 retry and the run with count 3
        // fails.
        if (runAttemptCount < mmaConfigRetry) {
            return Result.retry()
        }
        DLog.e("MMAConfigWorker","updated work status to failure!")
        return Result.failure()
    }
}
