/*
 * Application class that sets up process-wide services when the app process starts. onCreate
 * registers itself as an observer of the process lifecycle, and sets up the resource fetcher, the
 * notification managers and a package-change receiver. It then creates Firebase-backed analytics,
 * tags the user and sends an event with the device cross-reference id, and starts the SDKs through
 * SDKManager. Finally it installs a global RxJava error handler. The order matters because
 * analytics is lateinit and must be assigned before it is used. The class also supplies
 * WorkManager's configuration on demand through Configuration.Provider.
 */
package com.albebex.wireless.activation

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import com.albebex.logger.Analytics
import com.albebex.logger.AnalyticsEvents
import com.albebex.logger.DLog
import com.albebex.logger.FirebaseAnalytics
import com.albebex.wireless.activation.notifications.ActivationNotificationManager
import com.albebex.wireless.activation.notifications.SimNotificationManager
import com.albebex.wireless.activation.receivers.PackageChangeReceiver
import com.albebex.wireless.activation.utils.CrashHandler
import com.albebex.wireless.activation.utils.DeviceUtil
import com.albebex.wireless.activation.utils.ResourceFetcher
import com.albebex.wireless.activation.utils.SDKManager
import io.reactivex.rxjava3.exceptions.UndeliverableException
import io.reactivex.rxjava3.plugins.RxJavaPlugins

class NetworkCompanion : Application(), LifecycleObserver, Configuration.Provider {
    private lateinit var analytics: Analytics

    /**
     * WorkManager obtains its configuration from here on demand, with logging limited to INFO and
     * above.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder()
        .setMinimumLoggingLevel(android.util.Log.INFO)
        .build()

    override fun onCreate() {
        super.onCreate()
        logI("NCA application start")
        DLog.d(TAG_NAME, "NCA App Version 7.2.0")

        //this will make it easier to detect when app comes to foreground (or background)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        initEssentialDependencies()
        // Must run before the setUserId and sendEvent calls below, since reading the lateinit
        // analytics earlier throws.
        initAnalytics()

        // The same cross-reference id serves as the analytics user id and as the device_id event
        // parameter.
        analytics.setUserId(DeviceUtil.getXRefId(applicationContext))
        analytics.sendEvent(
            AnalyticsEvents.DEVICE_ID.trackingName,
            Bundle().apply { putString("device_id", DeviceUtil.getXRefId(applicationContext)) }
        )

        initSDKs()

        // RxJava reports errors that have no subscriber left to receive them as
        // UndeliverableException; these are only logged, and every other error is passed on to the
        // thread's uncaught handler.
        RxJavaPlugins.setErrorHandler { e ->
            when (e) {
                is UndeliverableException -> {
                    DLog.e(TAG_NAME, e.message.toString())
                }
                else -> {
                    //origin error, will still crash app
                    Thread.currentThread().uncaughtExceptionHandler.uncaughtException(
                        Thread.currentThread(),
                        e
                    )
                }
            }
        }
    }

    private fun initCrashHandler() {
        CrashHandler.getInstance(this.baseContext).init()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onLifecycleStart() {
        DLog.i(TAG_NAME, "LifeCycle.ON_START")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onLifecycleDestroy() {
        DLog.d(TAG_NAME, "LifeCycle.ON_DESTROY")
    }

    override fun onTerminate() {
        super.onTerminate()
        // Android calls onTerminate only in emulated process environments, so this close event and
        // the cleanup after it do not run on real devices.
        analytics.sendEvent(AnalyticsEvents.APP_CLOSE.trackingName, null)
        SimNotificationManager.destroy()
    }

    //=============================================================================================
    // Analytics Support
    //=============================================================================================

    fun getAnalytics(): Analytics {
        // Throws if called before onCreate has run initAnalytics, because the property is
        // lateinit.
        return analytics
    }

    private fun initAnalytics() {
        analytics = FirebaseAnalytics(this, true)
    }

    //=============================================================================================

    /***
     * region Init App and SDK Essential Dependencies
     */
    private fun initEssentialDependencies() {
        initResourceFetcher()
        initNotificationManager()
        // Registered after the resource fetcher and notification managers, so they are ready
        // before any package-change broadcast arrives.
        PackageChangeReceiver.registerReceiver(this)
    }

    private fun initResourceFetcher() {
        ResourceFetcher.init(this)
    }

    private fun initNotificationManager() {
        ActivationNotificationManager.init(this)
        SimNotificationManager.init(this)
    }

    /**
     * Initialize all SDK services
     */
    private fun initSDKs() {
        logI("attempting to initialize the SDKs")
        DLog.d(TAG_NAME, "start dranenor service is called")
        SDKManager.initSDKs(this)
    }

    private fun logI(message: String) {
        DLog.i(TAG_NAME, message)
    }

    companion object {
        private const val TAG_NAME = "NetworkCompanion"
    }
}
