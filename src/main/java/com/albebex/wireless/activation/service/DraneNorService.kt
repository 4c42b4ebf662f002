/*
 * Runs speed tests and network scans in the background when the service is started with one of
 * several intent actions. onStartCommand picks a handler by the action string. Every handler
 * except the clear action first calls initDraneNorSDK, which starts the SpeedTest SDK with a
 * device-id bundle and the app's analytics. The handler then reads the config and device id and
 * passes them to SpeedTest. The companion flag records that the SDK was started.
 */
package com.albebex.wireless.activation.service

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

import com.albebex.logger.DLog
import com.albebex.speedtest.SpeedTest
import com.albebex.wireless.activation.NetworkCompanion
import com.albebex.wireless.activation.utils.DeviceUtil
import com.albebex.wireless.activation.utils.MMAConfigManager

class DraneNorService : Service() {
    private val TAG = "DraneNorServiceTag"

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(
        intent: Intent?, flags: Int, startId: Int
    ): Int {
        // Actions are compared as literal strings; a null intent or an unknown action does nothing
        // and just returns.
        if ("run_bg_speed_test" == intent?.action) { // A Background speedtest has to run
            runBGSpeedTest(startId)
        } else if ("run_bg_scan_test" == intent?.action) { // A background scheduled scan needs to run
            runBGScan(startId)
        } else if ("run_adhoc_speed_test" == intent?.action) { // An AdHoc speedtest
            runAdHocSpeedTest(startId)
        } else if ("init_manual_speed_test" == intent?.action) { // Manual speedtest config init
            initManualSpeedTest()
        } else if ("clear_dranenor_tasks" == intent?.action) { // A clear speedtest/scan task
            // stopSelf(startId) stops the service only if startId matches the most recent start
            // request, so this is ignored while newer commands are pending.
            stopSelf(startId)
        }

        // If the process is killed, the system does not restart the service to redeliver these
        // commands.
        return START_NOT_STICKY
    }

    override fun stopService(name: Intent?): Boolean {
        DLog.d(TAG, "Stopping Dranenor Service")

        return super.stopService(name)
    }

    override fun onDestroy() {
        super.onDestroy()
        DLog.d(TAG, "Destroying Dranenor Service")
    }

    /**
     * This is a start-only service; binding is not supported.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Runs at the start of every handler, so the SDK is initialized again on each command.
     */
    private fun initDraneNorSDK() {
        val mma = Bundle()
        MMAConfigManager.getMMAConfig(application)
        mma.putString(
            "device_id",
            DeviceUtil.getXRefId(application.applicationContext)
        )
        DLog.d(TAG, "Initializing Dranenor service on Main thread")
        // Throws ClassCastException unless the Application class implements NetworkCompanion.
        SpeedTest.initSpeedTest(this, (applicationContext as NetworkCompanion).getAnalytics(), mma)
        isDranenorServiceRunning = true
    }

    /**
     * Method that handles running background speed test events
     */
    private fun runBGSpeedTest(startId: Int) {
        DLog.d(TAG, "Running BG Speed Test")
        initDraneNorSDK()
        val xRefId = DeviceUtil.getXRefId(applicationContext)
        val mmaConfig = MMAConfigManager.getMMAConfig(applicationContext)
        SpeedTest.runScheduledBackgroundSpeedTest(
            xRefId,
            null,
            mmaConfig.dranenorBackgroundConfig.speedTest
        )
    }

    /**
     * Method that handles run background scans
     */
    private fun runBGScan(startId: Int) {
        DLog.d(TAG, "Running BG Scan")
        initDraneNorSDK()
        val xRefId = DeviceUtil.getXRefId(applicationContext)
        val mmaConfig = MMAConfigManager.getMMAConfig(applicationContext)

        SpeedTest.runScheduledBackgroundScanSpeedTest(
            xRefId,
            null,
            mmaConfig.dranenorBackgroundConfig.backgroundScan
        )
    }

    /**
     * Method that handles background AdHoc speed testing
     */
    private fun runAdHocSpeedTest(startId: Int) {
        DLog.d(TAG, "Running AdHoc Speed Test")
        initDraneNorSDK()
        val mmaConfig = MMAConfigManager.getMMAConfig(applicationContext)
        // The manual config is installed as the main config and is also passed to this single run.
        SpeedTest.setMainConfig(mmaConfig.dranenorManualConfig.manualTestConfig)
        val xRefId = DeviceUtil.getXRefId(applicationContext)
        SpeedTest.runSingleAdhocSpeedTest(
            xRefId,
            null,
            mmaConfig.dranenorManualConfig.manualTestConfig
        )
    }

    /**
     * Method that init manual speed test config
     */
    private fun initManualSpeedTest() {
        DLog.d(TAG, "Init Manual Speed Test")
        initDraneNorSDK()
        val mmaConfig = MMAConfigManager.getMMAConfig(applicationContext)
        // Only prepares the SDK and sets the main config; no test is started here.
        SpeedTest.setMainConfig(mmaConfig.dranenorManualConfig.manualTestConfig)
    }

    companion object {
        /**
         * Set to true by initDraneNorSDK and shared across service instances through the companion
         * object.
         */
        var isDranenorServiceRunning = false
    }
}
