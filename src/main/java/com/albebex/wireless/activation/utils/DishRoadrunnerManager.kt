package com.albebex.wireless.activation.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.albebex.logger.Analytics
import com.albebex.logger.DLog
import com.albebex.wireless.activation.data.model.DishRoadrunnerConfig
import com.albebex.wireless.activation.roadrunner.service.RoadRunnerService

/**
 * This class is responsible for initializing the DishRoadrunner SDK and starting the RoadRunner service.
 */
object DishRoadrunnerManager {

    private val TAG_NAME = "DishRoadRunnerManager"

    /**
     * Initializes the SDK and starts or stops the RoadRunner service based on the configuration.
     *
     * @param context The application context.
     * @param config Configuration for the DishRoadrunner service.
     */
    fun initSDK(
        context: Context,
        config: DishRoadrunnerConfig,
        analytics: Analytics,
        configurationResponseBody: Bundle?
    ) {
        try {
            DLog.d(TAG_NAME, "is DishRoadrunner service enabled: ${config.sdkEnabled}")
            // The intent is built from the application context rather than the caller's context.
            val rrIntent = Intent(context.applicationContext, RoadRunnerService::class.java)

            if (!config.sdkEnabled) {
                // A disabled config stops the service and returns without any
                // background-restriction check.
                RoadRunnerService.context = context
                RoadRunnerService.stopDR()
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // From Q, a background-restricted app returns without starting the service.
                // Callers get no signal that it did not start.
                if (activityManager.isBackgroundRestricted) {
                    DLog.d(TAG_NAME, "App is restricted from starting activities in the background.")
                    return
                }
            }

            // Start failures are only logged, including SecurityException and
            // IllegalStateException. None is rethrown to the caller.
            context.startForegroundService(rrIntent)
            DLog.d(TAG_NAME, "Service started successfully.")
        } catch (e: SecurityException) {
            DLog.d(TAG_NAME, "SecurityException: Unable to start service - ${e.message}")
        } catch (e: IllegalStateException) {
            DLog.d(TAG_NAME, "IllegalStateException: Unable to start service - ${e.message}")
        } catch (e: Exception) {
            DLog.d(TAG_NAME, "Exception: Unexpected error while starting service - ${e.message}")
        }
    }

    /**
     * Stops the SDK and the RoadRunner service if necessary.
     */
    fun stopSDK() {
        RoadRunnerService.stopDR()
    }

    private fun logI(message: String) {
        DLog.i(TAG_NAME, message)
    }
}
