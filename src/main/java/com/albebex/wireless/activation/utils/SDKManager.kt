/*
 * Starts, refreshes and stops the app's background measurement and reporting work from one
 * Application-scoped entry point. initSDKs checks connectivity, the stored terms-of-service flag
 * and carrier privileges, then reads the MMA config and, for each subsystem flag that is on,
 * enqueues unique periodic WorkManager jobs, subscribes to a messaging topic, or starts
 * DishRoadrunnerManager and HeartbeatProcess. stopSDKs reverses most of this by cancelling work by
 * tag, stopping both managers and sending a clear action to DraneNorService. updateSDKs runs stop
 * then init so a new config replaces the old setup.
 */
package com.albebex.wireless.activation.utils

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.albebex.logger.DLog
import com.albebex.wireless.activation.NetworkCompanion
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.service.DraneNorService
import com.albebex.wireless.activation.workers.BackgroundScanWorker
import com.albebex.wireless.activation.workers.BackgroundSpeedTestWorker
import com.albebex.wireless.activation.workers.MMAConfigWorker
import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.random.Random

private const val TAG = "SDKManager"

/**
 * Holds no fields; all shared state lives in SharedPreferences and WorkManager, so every caller
 * sees the same schedule.
 */
object SDKManager {

    /**
     * When the network is down or the terms are not agreed, this returns without starting or
     * stopping anything; only a config with hasValidConfig starts work, and an invalid one calls
     * stopSDKs.
     */
    fun initSDKs(application: Application) {
        DLog.d(TAG, "initializing SDKs")
        val isNetworkAvailable =
            isNetworkAvailable(application)
        val agreedToTermAndConditions = SharedPreferencesUtils.getBoolean(
            application,
            application.getString(R.string.IS_TERMS_OF_SERVICE_AGREED),
            false
        )
        DLog.d(TAG, "is Network Available: $isNetworkAvailable")
        DLog.d(TAG, "is Terms and Conditions Agreed: $agreedToTermAndConditions")
        DLog.d(TAG, "checking for connection and terms and conditions")
        if (isNetworkAvailable && agreedToTermAndConditions) {
            DLog.d(TAG, DeviceUtil.hasCarrierPrivileges(application).toString())
            // Without carrier privileges it returns before the config is read, leaving any
            // already-scheduled work in place.
            if (!DeviceUtil.hasCarrierPrivileges(application)) {
                DLog.d(TAG, DeviceUtil.hasCarrierPrivileges(application).toString())
                return
            }

            val mmaConfig = MMAConfigManager.getMMAConfig(application)
            DLog.d(TAG, "Has valid config: ${mmaConfig.hasValidConfig}")
            if (mmaConfig.hasValidConfig) {
                // Scheduled at most once per install, because initMMAConfigProcess checks a
                // preference flag that it sets itself.
                initMMAConfigProcess(application)
                val locationToggle =
                    SharedPreferencesUtils.getBoolean(application, application.getString(R.string.LOCATION_TOGGLE), false)
                // The toggle is only logged here and does not affect what starts.
                DLog.d(TAG, "LocationToggleatSDKManager:"+locationToggle)

                if (mmaConfig.dranenorBackgroundConfig.sdkEnabled) {
                    scheduleBackgroundSpeedTestWorker(application)
                    scheduleBackgroundScanWorker(application)
                }
                if (mmaConfig.dranenorManualConfig.sdkEnabled) {
                    subscribeAdhocSpeedTestTopic(application)
                }
                if (mmaConfig.dishRoadrunnerConfig.sdkEnabled) {
                    // The cast requires the application context to implement NetworkCompanion; any
                    // other type throws ClassCastException.
                    DishRoadrunnerManager.initSDK(application, mmaConfig.dishRoadrunnerConfig, (application.applicationContext as NetworkCompanion).getAnalytics(), null)
                }
                if(mmaConfig.hearBeatConfig.sdkEnabled){
                    val heartbeatConfig = MMAConfigManager.getMMAConfig(application).hearBeatConfig
                    HeartbeatProcess.startHeartbeatProcess(application,heartbeatConfig)
                }
                // Runs for every valid config, even when all subsystem flags are off.
                MMAConfigManager.sendDeviceReference(application)
            } else {
                stopSDKs(application)
            }
        }
    }

    fun updateSDKs(application: Application) {
        DLog.d(TAG, "updating SDKs")
        // Stopping first matters because initSDKs only starts enabled subsystems and never cancels
        // disabled ones, so a subsystem switched off in a new config would otherwise keep running.
        stopSDKs(application)
        initSDKs(application)
    }

    fun stopSDKs(application: Application) {
        DLog.d(TAG, "stopping SDKs")
        DishRoadrunnerManager.stopSDK()
        HeartbeatProcess.stop(application)
        // These tags match the ones added in the two schedule methods; the MMAConfigWorker job and
        // its preference flag are left untouched here.
        WorkManager.getInstance(application).cancelAllWorkByTag("BackgroundSpeedTestWorker")
        WorkManager.getInstance(application).cancelAllWorkByTag("BackgroundScanWorker")
        // DraneNorService is targeted by component name, so only that service handles the
        // clear_dranenor_tasks action.
        val actionIntent = Intent("clear_dranenor_tasks")
        actionIntent.component = ComponentName(
            application.applicationContext,
            DraneNorService::class.java
        )
        // startService delivers the action as a start command to the running or newly created
        // service.
        application.startService(actionIntent)
        SharedPreferencesUtils.save(application, "SDKS_STARTED", false)
    }


    /**
     * Subscribe to Firebase Topic for Adhoc Speed Test
     */
    private fun subscribeAdhocSpeedTestTopic(application: Application) {
        // Re-reads the config, so the manual flag is honoured even when this is called without the
        // check in initSDKs.
        if (!MMAConfigManager.getMMAConfig(application).dranenorManualConfig.sdkEnabled) {
            DLog.d(TAG, "DraneNor Manual SDK is not enabled, not regsitering for Firebase Topic")
            return
        }
        FirebaseMessaging.getInstance().subscribeToTopic("MMAControlPlane")
            .addOnCompleteListener { task: Task<Void> ->
                DLog.d(
                    TAG, "AdhocSpeedTest Topic Subscribed")
            }
    }

    private fun scheduleBackgroundSpeedTestWorker(application: Application) {
        val workManager = WorkManager.getInstance(application)
        val mmaConfig = MMAConfigManager.getMMAConfig(application)
        val networkConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        var speedtestInterval = mmaConfig.dranenorBackgroundConfig.speedTestInterval
        // A zero interval from the config falls back to 10080 minutes, seven days; any other value
        // is used as minutes unchanged, e.g. 1440 gives a daily test.
        if (speedtestInterval.toLong() == 0L) {
            speedtestInterval = 10080
        }
        DLog.d(TAG, "SpeedTestInterval" + speedtestInterval.toString())
        // The first run waits 10 minutes after enqueueing, then repeats every interval while a
        // network connection exists.
        val speedTestRequest = PeriodicWorkRequest.Builder(
            BackgroundSpeedTestWorker::class.java,
            speedtestInterval.toLong(),
            TimeUnit.MINUTES
        )
            .setConstraints(networkConstraints)
            .setInitialDelay(10, TimeUnit.MINUTES)
            .addTag("BackgroundSpeedTestWorker")
            .build()
        // UPDATE keeps a single request under this unique name and applies the new interval to it
        // instead of adding a second copy.
        workManager.enqueueUniquePeriodicWork(
            "BackgroundSpeedTestWorker",
            ExistingPeriodicWorkPolicy.UPDATE,
            speedTestRequest
        )
    }

    private fun scheduleBackgroundScanWorker(application: Application) {
        val workManager = WorkManager.getInstance(application)
        val mmaConfig = MMAConfigManager.getMMAConfig(application)
        val networkConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        var scanInterval = mmaConfig.dranenorBackgroundConfig.bgScanInterval
        // A zero scan interval falls back to 60 minutes, so scans run hourly; there is no initial
        // delay, so the first scan can run as soon as the network constraint is met.
        if (scanInterval.toLong() == 0L) {
            scanInterval = 60
        }
        DLog.d(TAG, "ScanInterval" + scanInterval.toString())
        val scanRequest =
            PeriodicWorkRequest.Builder(
                BackgroundScanWorker::class.java,
                scanInterval.toLong(),
                TimeUnit.MINUTES
            )
                .setConstraints(networkConstraints)
                .addTag("BackgroundScanWorker")
                .build()
        workManager.enqueueUniquePeriodicWork(
            "BackgroundScanWorker",
            ExistingPeriodicWorkPolicy.UPDATE,
            scanRequest
        )
    }
    /**
     * Stores version 70200 if the saved app version is lower.
     *
     * @param application
     * Class instance.
     */
    private fun updateStoredAppVersion(application: Application) {
        val preCheckoutVersion =
            SharedPreferencesUtils.getInt(
                application, application.getString(R.string.APP_VERSION_STORED), 0
            )

        // Only raises the value: an absent entry reads as 0 and becomes 70200, while an equal or
        // higher stored value is kept.
        if (preCheckoutVersion < 70200) {
            // update version number
            SharedPreferencesUtils.save(application,
                application.getString(R.string.APP_VERSION_STORED),
                70200
            )
        }
    }

    /**
     *
     *
     * Starts the MMA config worker job.
     *
     *
     * The job runs every 30 hours while the network is connected.
     *
     * @param application Class instance.
     */
    private fun initMMAConfigProcess(application: Application?) {
        //if the config worker is already scheduled then return without scheduling it again.
        val isDeviceConfigRunning = SharedPreferencesUtils.getBoolean(
            application!!,
            application.getString(R.string.is_device_config_running),
            false)

        DLog.d("isDeviceConfigRunning:",isDeviceConfigRunning.toString())

        // The flag is set after the first enqueue and never cleared here or in stopSDKs, so later
        // calls skip rescheduling entirely.
        if(isDeviceConfigRunning){
            return
        }

        //Constant Values
        val processIntervalInHours = 30

        // selects a random hour between 0 and 6
        val hour = Random.nextInt(0,7)

        // nextInt excludes its upper bound, so hour is between 0 and 6 inclusive, picked anew on
        // the single scheduling call.
        logI("hour to schedule process: $hour")

        // the selected hour of the next day
        val now = Calendar.getInstance()
        val scheduleDate = Calendar.getInstance()
        scheduleDate[Calendar.HOUR_OF_DAY] = hour
        scheduleDate[Calendar.MINUTE] = 0
        scheduleDate[Calendar.SECOND] = 0
        // Setting today's hour and then adding one day always targets tomorrow, even if that hour
        // has not yet passed today; e.g. at 01:00 with hour 3 the target is tomorrow 03:00, 26
        // hours away.
        scheduleDate.add(Calendar.DATE, 1)

        logI("schedule date: " + scheduleDate.time)

        // Determine the delay required to run the process (difference between time now & schedule date)
        val delay = scheduleDate.timeInMillis - now.timeInMillis
        // toMinutes truncates, e.g. now 22:30:40 with hour 3 gives 4h29m20s, so 269 minutes; the
        // target lies after tomorrow's midnight, so the delay is positive.
        val minutesDelay = Math.abs(TimeUnit.MILLISECONDS.toMinutes(delay))
        logI("delay minutes: $minutesDelay")

        // Date after the delay
        val date = Date(now.timeInMillis + minutesDelay * 60 * 1000)
        // This date is only logged and not used for scheduling.
        logI("date after adding minutes: $date")

        // Schedule the process
        val workManager = WorkManager.getInstance(application)

        val networkConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        // The first run waits minutesDelay, then repeats every 30 hours while connected.
        val processRequest =
            PeriodicWorkRequest.Builder(MMAConfigWorker::class.java, processIntervalInHours.toLong(), TimeUnit.HOURS)
                .setConstraints(networkConstraints)
                .setInitialDelay(minutesDelay, TimeUnit.MINUTES)
                .addTag("MMAConfigWorker")
                .build()

        workManager.enqueueUniquePeriodicWork("MMAConfigWorker", ExistingPeriodicWorkPolicy.UPDATE, processRequest)

        //Save in Shared Preference to detect the periodic Service Running.
        SharedPreferencesUtils.save(application,
            application.getString(R.string.is_device_config_running),
            true)
    }

    private fun logI(message: String) = DLog.i(TAG, message)

    private fun logW(message: String) = DLog.w(TAG, message)
}
