/*
 * Schedules or cancels a repeating WorkManager job that runs ProcessWorker, driven by the
 * heartbeat section of the parsed configuration. If the config disables the heartbeat,
 * startHeartbeatProcess stops everything. Otherwise it replaces any job carrying the ProcessWorker
 * tag with a new periodic request. stop cancels by the same tag and clears the in-memory flag, so
 * a later start schedules again.
 */
package com.albebex.wireless.activation.utils

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.albebex.logger.DLog
import com.albebex.wireless.activation.data.model.HearBeatConfig
import java.util.concurrent.TimeUnit

object HeartbeatProcess {
    private const val TAG_NAME = "HeartbeatProcess"
    /**
     * Process-wide flag set after enqueueing and reset by stop(), so a start after a stop schedules
     * the heartbeat again.
     */
    private var isRunning = false

    fun startHeartbeatProcess(
        context: Context,
        heartbeatConfig: HearBeatConfig,
    ) {
        // A running heartbeat is left alone only while enabled. A disabled config falls through to
        // stop even when the flag is set, and a new interval is not applied while the flag stays
        // true.
        if (isRunning && heartbeatConfig.sdkEnabled) {
            logI("Heartbeat is already running")
            return
        }

        logI("Heartbeat enabled: ${heartbeatConfig.sdkEnabled}")
        logI("Heartbeat interval: ${heartbeatConfig.interval}")

        if (!heartbeatConfig.sdkEnabled) {
            stop(context)
            return
        }

        // interval is taken as minutes. An interval of 30 gives a run about every 30 minutes after
        // a first delay of 15 minutes, and WorkManager raises any interval under 15 minutes,
        // including 0, to 15.
        val workManager = WorkManager.getInstance(context)
        val tagName = "ProcessWorker"

        // cancel existing process if any
        workManager.cancelAllWorkByTag(tagName)

        //define constraint for worker
        val constraint = Constraints.Builder().
            setRequiresDeviceIdle(false)
            .setRequiredNetworkType(NetworkType.NOT_REQUIRED)
            .setRequiresBatteryNotLow(false)
            .setRequiresCharging(false)
            .build()

        //Heartbeat process will run at provided interval
        val repeatRequest = PeriodicWorkRequest.Builder(
            ProcessWorker::class.java,
            heartbeatConfig.interval.toLong(),
            TimeUnit.MINUTES
        )
            .setConstraints(constraint)
            .setInitialDelay(15, TimeUnit.MINUTES)
            .addTag(tagName)
            .build()

        logI("Attempting to run Heartbeat process")
        // The request is tagged and uniquely named ProcessWorker, so the tag cancel above also
        // cancels the earlier unique work that KEEP would otherwise retain.
        workManager.enqueueUniquePeriodicWork(tagName, ExistingPeriodicWorkPolicy.KEEP, repeatRequest)
        isRunning = true
    }

    fun stop(context: Context) {
        WorkManager.getInstance(context).cancelAllWorkByTag("ProcessWorker")
        isRunning = false
    }

    private fun logI(message: String) {
        DLog.i(TAG_NAME, message)
    }
}
