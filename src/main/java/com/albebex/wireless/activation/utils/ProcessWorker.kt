package com.albebex.wireless.activation.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.albebex.logger.DLog
import com.albebex.wireless.activation.NetworkCompanion

/**
 * WorkManager worker that, on each run, logs whether the app's process appears among the running
 * processes and whether an xRefId is present. When the application is a NetworkCompanion, it then
 * posts SDK initialization to the main thread, and that step runs only if the MMA config is valid.
 * doWork returns success even when the check throws. Exceptions are printed and logged, so
 * WorkManager never retries.
 */
class ProcessWorker(private val context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {
    override fun doWork(): Result {

        checkAppProcess()
        return Result.success()
    }

    private fun checkAppProcess() {
        try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processes: MutableList<ActivityManager.RunningAppProcessInfo> =
                activityManager.runningAppProcesses
            // Matches the exact process name; when there is no match the log shows "false" in
            // place of a pid.
            val processInfo = processes.firstOrNull { it.processName == "com.albebex.wireless.activation" }
            val xRefId = DeviceUtil.getXRefId(context = context)
            logD("Is App running: " + ( processInfo?.pid ?: "false") + " - xRefId valid: "+ xRefId.isNotEmpty())
            val app: Application? = context.applicationContext as? NetworkCompanion
            // Posted to the main looper, so the config check and initSDKs run on the main thread
            // after doWork has returned.
            app?.let { Handler(Looper.getMainLooper()).post {
                if (MMAConfigManager.getMMAConfig(app).hasValidConfig)
                    SDKManager.initSDKs(app)
            } }
        }catch (e: Exception){
            e.printStackTrace()
            logE("Exception: " + e.message)
        }
    }

    private fun logD(message: String) {
        DLog.d(tag = PROCESS_WORKER_TAG, message = message)
    }

    private fun logE(message: String) {
        DLog.e(tag = PROCESS_WORKER_TAG, message = message)
    }
}
