/*
 * Keeps one process-wide handle on the speed test SDK, initializes it once, and starts four kinds
 * of job: manual, adhoc, scheduled background speed and background scan. Every run* entry parses a
 * config string, may replace its task list, and passes it to ValidatedConfig.validate. The test
 * work begins only in the onConfigFetchFinished override, which creates a task manager, attaches
 * the xRef as JSON supplemental data and usually starts it. Progress and results come back through
 * the two LoggingTestHandler subclasses, which forward them to the caller's OnSpeedTestCallback
 * and drive the shared job counter: it goes up in onTestStarted and is reset on upload finish or
 * test failure. initSpeedTest must run first, because task managers are created through the
 * nullable speedtestSDK and no task exists while it is null.
 */
package com.albebex.speedtest

import android.app.Application
import android.app.Service
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.albebex.logger.Analytics
import com.albebex.logger.AnalyticsEvents
import com.albebex.logger.DLog
import com.dranenor.speedtest.sdk.AndroidConfigManager
import com.dranenor.speedtest.sdk.BackgroundScanResult
import com.dranenor.speedtest.sdk.ConfigHandlerBase
import com.dranenor.speedtest.sdk.ForegroundServiceOption
import com.dranenor.speedtest.sdk.LocationPermissionOverride
import com.dranenor.speedtest.sdk.LocationUpdateOption
import com.dranenor.speedtest.sdk.MainThreadConfigHandler
import com.dranenor.speedtest.sdk.SpeedtestOptions
import com.dranenor.speedtest.sdk.SpeedtestResult
import com.dranenor.speedtest.sdk.SpeedtestSDK
import com.dranenor.speedtest.sdk.TaskManager
import com.dranenor.speedtest.sdk.TaskManagerCreateStatus
import com.dranenor.speedtest.sdk.config.Config
import com.dranenor.speedtest.sdk.config.ConfigHandler
import com.dranenor.speedtest.sdk.config.Task
import com.dranenor.speedtest.sdk.config.ValidatedConfig
import com.dranenor.speedtest.sdk.handler.MainThreadTestHandler
import com.dranenor.speedtest.sdk.handler.TaskManagerController
import com.dranenor.speedtest.sdk.model.ConnectionType
import com.dranenor.speedtest.sdk.model.LatencyResult
import com.dranenor.speedtest.sdk.model.ServerSelection
import com.dranenor.speedtest.sdk.model.TransferResult
import com.dranenor.speedtest.sdk.result.DranenorError
import com.dranenor.speedtest.sdk.result.ResultUpload
import java.util.Arrays

/**
 * Process-wide holder for the Speedtest SDK instance, its task managers and the last test GUID.
 * DraneNorJobSynchronizationCounter decides whether a new job may start: the run* entry points check
 * it, and the test handlers increment and reset it.
 */
object SpeedTest {
    /**
     * Config text that getSpeedTestInfo parses at call time; it is replaced through setMainConfig
     * and by every manual run.
     */
    private var mainConfig = ""
    private const val TAG = "SpeedTest"
    private lateinit var app: Application

    private const val SPEEDTEST_SDK_API_KEY = "YOUR_SPEEDTEST_SDK_API_KEY"
    private var isFirstTime = true

    /**
     * Set to true only inside the SDK success lambda and back to false by terminate; while it is
     * true, initSpeedTest returns early, so the SDK is built at most once between terminate calls.
     */
    internal var isSdkInit = false
    /**
     * Holds what initSDK returned; it is null before init and after terminate, and every safe call
     * on it below then does nothing.
     */
    internal var speedtestSDK: SpeedtestSDK? = null

    /**
     * Shared by manual and adhoc runs, so whichever ran last owns this field; cancelAdhocSpeedTest
     * and the stage advances in UiTestHandlerWithStageProgression both act on whatever it holds at
     * that moment.
     */
    internal var taskManager: TaskManager? = null
    /**
     * Manager of the scheduled background speed job, kept apart so cancelSpeedTestBackgroundTask
     * can reach it without touching manual or adhoc runs.
     */
    internal var backgroundTaskManager: TaskManager? = null
    /**
     * Manager of the background scan job; each scan run clears it to null before validation, so a
     * failed fetch or a creation error leaves it null and cancelBackgroundScanTask then does
     * nothing.
     */
    internal var backgroundScanTaskManager: TaskManager? = null
    /**
     * Assigned only in initSpeedTest; the fetch-failure overrides and both handlers read it, so
     * any of them running before the first initSpeedTest call throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var analytic: Analytics

    private var testScanFinished = false
    private var backgroundTestFinished = false
    private lateinit var dranenorService: Service
    /**
     * GUID of the most recently finished test; both handlers overwrite it in onTestFinished,
     * before the result upload completes.
     */
    var lastTestGuid: String? = null

    fun setMainConfig(config: String) {
        mainConfig = config
    }

    fun getMainConfig(): String {
        return mainConfig
    }

    private fun getAppContext(): Application = app

    /**
     * analytic and dranenorService are replaced on every call, even when the SDK is already
     * initialized. This means later failure events go through the most recent Analytics instance.
     */
    fun initSpeedTest(service: Service, analytics: Analytics, bundle: Bundle): Boolean {
        analytic = analytics
        dranenorService = service
        // The early return reports success without touching the SDK again, so the options built
        // below, including the location override, stay as they were at the first successful init.
        if (isSdkInit) {
            return true
        }

        try {
            // Location behaviour depends on a boolean saved in private shared preferences, and it
            // reads as false when the key is absent.
            val sp =
                service.getSharedPreferences("Dish_Preference", Context.MODE_PRIVATE)
            val isToggleValue = sp.getBoolean("LOCATION_TOGGLE", false)
            DLog.d(TAG, "location toggle value in Init speed test$isToggleValue")
            // True lets the SDK follow the system location permission, while false, including a
            // missing preference, forces DENIED; the same boolean also turns location updates on
            // or off.
            val locationPermissionOverride = when (isToggleValue) {
                true -> LocationPermissionOverride.SYSTEM
                else -> LocationPermissionOverride.DENIED
            }

            // initSDK reports through the success and failure lambdas. If they run after this call
            // returns, isSdkInit is still false at the final return, so a first call can return
            // false even though init succeeds later.
            speedtestSDK = SpeedtestSDK.initSDK(
                service.application,
                SPEEDTEST_SDK_API_KEY,
                SpeedtestOptions(
                    foregroundServiceOption = ForegroundServiceOption(
                        showForegroundService = false,
                        launchActivityName = "com.albebex.wireless.activation.ui.SplashActivity",
                        iconNotificationTitle = "Boost Diagnostics",
                        iconNotificationMessage = "Boost Diagnostics running"
                    ),
                    locationUpdateOption = LocationUpdateOption(isToggleValue),
                    locationPermissionOverride = locationPermissionOverride
                ),
                { sdk ->
                    DLog.d(TAG, " Speed Test Init Successful $sdk")
                    // This is the only place the flag becomes true, and both the return of
                    // initSpeedTest and getSDKInit read it.
                    isSdkInit = true
                },
                { error ->
                    DLog.d(TAG, "${error.printStackTrace()}")
                    // The caller's bundle goes out unchanged with the init-failure event, and the
                    // flag stays false, so the next initSpeedTest call tries again.
                    analytics.sendEvent(AnalyticsEvents.SPEEDTEST_INIT_FAIL.trackingName, bundle)
                    DLog.d(TAG, "SPEED TEST INIT_FAIL")
                }
            )
            // SDK log output is routed to SimpleLogHandler only when the app logger is enabled at
            // the moment of this init attempt.
            if (DLog.getLogEnabled()) {
                speedtestSDK?.setLogHandler(SimpleLogHandler())
            }
        } catch (ex: Exception) {
            DLog.e(TAG, "Speed test initialization error:" + ex.printStackTrace())
            // Exceptions thrown synchronously by initSDK or setLogHandler end here and send the
            // same init-failure event that the failure lambda sends.
            analytics.sendEvent(AnalyticsEvents.SPEEDTEST_INIT_FAIL.trackingName, bundle)
        }

        return isSdkInit
    }

    fun getSDKInit(): Boolean {
        return isSdkInit
    }

    /**
     * Saved configs are removed before the managers are stopped, and both steps do nothing while
     * speedtestSDK is null.
     */
    fun removeAndStopAllTasks() {
        DLog.d(TAG, "Stopping all TaskManagers")
        removeAllSavedConfigs()
        speedtestSDK?.stopAllTaskManagers()
    }

    /**
     * Stops the managers before terminating the SDK, then clears the flag and the reference so the
     * next initSpeedTest builds a new instance; the three task manager fields are left as they
     * are.
     */
    fun terminate() {
        DLog.d(TAG, "attempting to terminate Speed test process")
        speedtestSDK?.stopAllTaskManagers()
        speedtestSDK?.terminate()
        isSdkInit = false
        speedtestSDK = null
    }
   /**
    * Cancels the adhoc task manager, which the shared taskManager field holds, and removes the
    * saved config by its name. "adhoc" reaches removeSavedConfig purely as a log label.
    */
   private fun cancelAdhocSpeedTest(mmaConfig : String) {
        taskManager?.cancel()
        removeSavedConfig("adhoc", mmaConfig)
    }

    /**
     * Get speed test information
     */
    fun getSpeedTestInfo(infoCallback: SpeedTestInfoCallback) {
        try {
            // Uses whatever mainConfig currently holds. A manual test overwrites it, so info
            // requests after a manual run use that run's config.
            val config: Config? = Config.newConfig(mainConfig)

            // Every path reports through infoCallback, with null on any failure, except a
            // synchronously thrown Error, which is only logged; the answer can arrive after this
            // method has returned.
            val configHandler: ConfigHandler = object : ConfigHandlerBase() {
                override fun onConfigFetchFinished(validatedConfig: ValidatedConfig?) {
                    try {
                        // Maps the SDK connection enum onto the app's own enum, and a null
                        // validatedConfig or any value without a branch becomes UNKNOWN. The same
                        // mapping appears in three run* methods as well, so a new enum value needs
                        // a branch in all four.
                        val connectionType = when (validatedConfig?.connectionType) {
                            ConnectionType.CELLULAR -> com.albebex.speedtest.ConnectionType.CELLULAR
                            ConnectionType.WIFI -> com.albebex.speedtest.ConnectionType.WIFI
                            ConnectionType.ETHERNET -> com.albebex.speedtest.ConnectionType.ETHERNET
                            ConnectionType.BLUETOOTH -> com.albebex.speedtest.ConnectionType.BLUETOOTH
                            else -> com.albebex.speedtest.ConnectionType.UNKNOWN
                        }

                        // A missing carrier or ISP name becomes an empty string, and deviceInfo
                        // joins manufacturer and model with a slash; for example, manufacturer
                        // Acme and model X1 give Acme/X1.
                        val info = SpeedTestInfo(
                            carrierName = validatedConfig?.carrierName ?: "",
                            connectionType = connectionType,
                            ispName = validatedConfig?.ispName ?: "",
                            deviceInfo = Build.MANUFACTURER + "/" + Build.MODEL
                        )
                        DLog.d(TAG,"Get Speed Test Info, carrier name: ${info.carrierName} - connectionType: ${connectionType} - ispName: ${info.ispName} - deviceInfo - ${info.deviceInfo}")
                        infoCallback.onInfoRetrieved(info)

                    } catch (ex: Exception) {
                        // If onInfoRetrieved itself throws after a successful build, this catch
                        // calls it a second time, with null.
                        DLog.e(TAG, "Exception in onConfigFetchFinished: ${ex.message}")
                        infoCallback.onInfoRetrieved(null)
                    }
                }

                override fun onConfigFetchFailed(error: DranenorError) {
                    try {
                        DLog.e(TAG,"Speed Test Info Config Fetch Failed error: ${error.message} - type: ${error.type}")
                        infoCallback.onInfoRetrieved(null)
                    } catch (ex: Exception) {
                        DLog.e(TAG, "Exception in onConfigFetchFailed: ${ex.message}")
                    }
                }
            }

            // Starts validation; the outcome comes back in one of the two overrides above through
            // the MainThreadConfigHandler wrapper.
            ValidatedConfig.validate(config, MainThreadConfigHandler(configHandler))

        } catch (ex: IllegalArgumentException) {
            // These catches cover only what newConfig or validate throw synchronously. The order
            // matters, because IllegalArgumentException and NullPointerException are subclasses of
            // Exception and would be unreachable after it.
            DLog.e(TAG, "IllegalArgumentException: Failed to create config - ${ex.message}")
            infoCallback.onInfoRetrieved(null)
        } catch (ex: NullPointerException) {
            DLog.e(TAG, "NullPointerException: Unexpected null - ${ex.message}")
            infoCallback.onInfoRetrieved(null)
        } catch (ex: Exception) {
            DLog.e(TAG, "Exception: Error in getSpeedTestInfo - ${ex.message}")
            infoCallback.onInfoRetrieved(null)
        } catch (ex: Error) {
            // An Error is logged but infoCallback is never called, so a caller waiting for the
            // answer gets none.
            DLog.e(TAG, " Error in getSpeedTestInfo - ${ex.message}")
        }
    }

    // Manual speed test
    fun runSingleTestWithAutoServerSelection(
        xRef: String,
        onSpeedTestCallback: OnSpeedTestCallback? = null,
        testConfig: String
    ) {
        try {
            // A manual test takes priority over everything else. When any job is counted as
            // running, the adhoc manager is cancelled and its config removed, and the background
            // speed and scan managers are cancelled. Then the manual test proceeds.
            if (DraneNorJobSynchronizationCounter.count > 0) {
                DLog.d(TAG,"cancelling all jobs because manual is running")
                // cancelAdhocSpeedTest cancels whichever manager taskManager holds at this point,
                // manual or adhoc, and removes the saved config named by this run's testConfig;
                // the counter is not reset here.
                cancelAdhocSpeedTest(testConfig)
                cancelSpeedTestBackgroundTask()
                cancelBackgroundScanTask()
            }
            mainConfig = testConfig
            DLog.d(TAG, "")
            DLog.d(TAG, "Manual SpeedTest config: ${mainConfig}")
            DLog.d(TAG, "Xref value for manual speed test : $xRef")
            // onConfigure fires before parsing, so if newConfig or validate throws, the caller
            // sees onConfigure and nothing after it, because those cases are only logged.
            onSpeedTestCallback?.onConfigure()

            DLog.d(TAG, "Starting single test")

            // Whatever tasks the config string lists are replaced by a single throughput task; if
            // newConfig returned null, the assignment is skipped and the null goes on to validate.
            val config: Config? = Config.newConfig(mainConfig)
            config?.tasks =
                arrayListOf(Task.newThroughputTask())

            val configHandler: ConfigHandler = object : ConfigHandlerBase() {
                override fun onConfigFetchFinished(validatedConfig: ValidatedConfig?) {
                    try {
                        // The handler advances stages through the taskManager field assigned just
                        // below, so that field must hold this run's manager by the time latency
                        // finishes.
                        val handler = MainThreadTestHandler(
                            UiTestHandlerWithStageProgression(
                                onSpeedTestCallback,
                                xRef,
                                DraneNorJobSynchronizationCounter
                            )
                        )

                        // The plain newTaskManager is used here, not the auto-advance variant used
                        // by the adhoc and scheduled paths, and the handler calls startNextStage
                        // after latency and after download.
                        taskManager = speedtestSDK?.newTaskManager(handler, validatedConfig)
                        // The xRef is inserted without escaping, so it must not contain a quote or
                        // backslash; xRef abc becomes {"xRef":"abc"}, stored as UTF-8 bytes.
                        val json = "{\"xRef\":\"${xRef}\"}"
                        taskManager?.supplementalData = json.toByteArray()

                        // With no SDK, the manager stays null, start is skipped and the log prints
                        // false, yet onConfigureFinished is still sent below.
                        taskManager?.start()
                        DLog.d(TAG, "Task manager started: ${taskManager != null}")

                        val connectionType = when (validatedConfig?.connectionType) {
                            ConnectionType.CELLULAR -> com.albebex.speedtest.ConnectionType.CELLULAR
                            ConnectionType.WIFI -> com.albebex.speedtest.ConnectionType.WIFI
                            ConnectionType.ETHERNET -> com.albebex.speedtest.ConnectionType.ETHERNET
                            ConnectionType.BLUETOOTH -> com.albebex.speedtest.ConnectionType.BLUETOOTH
                            else -> com.albebex.speedtest.ConnectionType.UNKNOWN
                        }

                        val info = SpeedTestInfo(
                            carrierName = validatedConfig?.carrierName ?: "",
                            connectionType = connectionType,
                            ispName = validatedConfig?.ispName ?: "",
                            deviceInfo = Build.MANUFACTURER + "/" + Build.MODEL
                        )

                        DLog.d(TAG,"Manual Speed Test Info, carrier name: ${info.carrierName} - connectionType: ${connectionType} - ispName: ${info.ispName} - deviceInfo - ${info.deviceInfo}")
                        onSpeedTestCallback?.onConfigureFinished(info)

                    } catch (ex: Exception) {
                        // Exceptions here, including any from the caller's onConfigureFinished,
                        // are only logged, so the caller may receive no further configuration
                        // callback.
                        DLog.e(TAG, "Exception in onConfigFetchFinished: ${ex.message}")
                    }
                }
                override fun onConfigFetchFailed(error: DranenorError) {
                    try {
                        DLog.e(TAG,"Manual Speed Config Fetch Failed error: ${error.message} - type: ${error.type}")

                        // The caller is told first, and then the failure event goes out with the
                        // xRef under device_id.
                        onSpeedTestCallback?.onConfigFetchFailed(error.message)
                        val bundle = Bundle().apply {
                            putString("device_id", xRef)
                        }
                        analytic.sendEvent(
                            AnalyticsEvents.DRANENOR_MANUAL_CONFIG_FETCH_ERROR.trackingName,
                            bundle
                        )

                    } catch (ex: Exception) {
                        DLog.e(TAG, "Exception in onConfigFetchFailed: ${ex.message}")
                    }
                }
            }

            ValidatedConfig.validate(config, MainThreadConfigHandler(configHandler))

        } catch (ex: IllegalArgumentException) {
            DLog.e(TAG, "IllegalArgumentException: Failed to create config - ${ex.message}")
        } catch (ex: NullPointerException) {
            DLog.e(TAG, "NullPointerException: Unexpected null - ${ex.message}")

        } catch (ex: Exception) {
            DLog.e(TAG, "Exception: Error in getSpeedTestInfo - ${ex.message}")

        } catch (ex: Error) {
            DLog.e(TAG, " Error in runSingleTestWithAutoServerSelection - ${ex.message}")

        }
    }

    /**
     * Adhoc run: it yields to any counted job, uses the auto-advancing task manager, and stores it
     * in the shared taskManager field, replacing any manual manager reference held there.
     */
    fun runSingleAdhocSpeedTest(
        xRef: String,
        onSpeedTestCallback: OnSpeedTestCallback?,
        testConfig: String
    ) {
        try {
            if (DraneNorJobSynchronizationCounter.count > 0) {
                DLog.d(TAG,"Another job running. Skipping AdHoc Speed test")
               return
            }
            DLog.d(TAG, "Adhoc SpeedTest config: ${testConfig}")
            DLog.d(TAG, "Xref value for manual speed test : $xRef")

            onSpeedTestCallback?.onConfigure()


            DLog.d(TAG, "Starting single test")

            // testConfig is parsed directly, and mainConfig is left unchanged, so getSpeedTestInfo
            // is not affected by adhoc runs.
            val config: Config? = Config.newConfig(testConfig)
            config?.tasks =
                arrayListOf(Task.newThroughputTask())

            val configHandler: ConfigHandler = object : ConfigHandlerBase() {
                // Unlike the manual path, this override has no try of its own, so an exception
                // thrown here reaches the outer catches only if validate calls back synchronously.
                override fun onConfigFetchFinished(validatedConfig: ValidatedConfig?) {
                    // BackgroundHandler receives testConfig as the saved-config name it removes
                    // after upload, and adhoc only as a log label.
                    val handler = MainThreadTestHandler(
                        BackgroundHandler(
                            onSpeedTestCallback,
                            "adhoc",
                            testConfig,
                            xRef,
                            DraneNorJobSynchronizationCounter
                        )
                    )
                    // The auto-advance variant returns a status object rather than a manager;
                    // BackgroundHandler, unlike UiTestHandlerWithStageProgression, never calls
                    // startNextStage.
                    val taskMgrStatus =
                        speedtestSDK?.newTaskManagerWithAutoAdvance(handler, validatedConfig)
                    // A null status, for example with no SDK, leaves taskManager null, so
                    // supplementalData and start are both skipped.
                    taskManager = taskMgrStatus?.taskManager
                    DLog.d(TAG, "Adhoc Speed Test taskMgrStatus: ${taskMgrStatus != null}")
                    DLog.d("calling speed test method before task manager:", "${taskManager?.isStarted().toString()}")
                    val json = "{\"xRef\":\"${xRef}\"}"
                    taskManager?.supplementalData = json.toByteArray()

                    // When didExist is true, the manager is not started; supplementalData was
                    // already written to it above either way, and onConfigureFinished still
                    // follows.
                    if (taskMgrStatus != null && taskMgrStatus.didExist()) {
                        DLog.d(TAG, "Background adhoc Test task is already running")
                    } else {
                        taskManager?.start()
                        DLog.d("calling speed test method after  task manager:", "${taskManager?.isStarted().toString()}")
                        DLog.d(TAG, "Started Adhoc Speed Test background task after start : ${taskManager != null}")
                    }



                    val connectionType = when (validatedConfig?.connectionType) {
                        ConnectionType.CELLULAR -> com.albebex.speedtest.ConnectionType.CELLULAR
                        ConnectionType.WIFI -> com.albebex.speedtest.ConnectionType.WIFI
                        ConnectionType.ETHERNET -> com.albebex.speedtest.ConnectionType.ETHERNET
                        ConnectionType.BLUETOOTH -> com.albebex.speedtest.ConnectionType.BLUETOOTH
                        else -> com.albebex.speedtest.ConnectionType.UNKNOWN
                    }

                    val info = SpeedTestInfo(
                        carrierName = validatedConfig?.carrierName ?: "",
                        connectionType = connectionType,
                        ispName = validatedConfig?.ispName ?: "",
                        deviceInfo = Build.MANUFACTURER + "/" + Build.MODEL
                    )

                    DLog.d(TAG,"Manual Speed Test Info, carrier name: ${info.carrierName} - connectionType: ${connectionType} - ispName: ${info.ispName} - deviceInfo - ${info.deviceInfo}")
                    onSpeedTestCallback?.onConfigureFinished(info)



                }

                override fun onConfigFetchFailed(error: DranenorError) {
                    try {
                        DLog.d(TAG,"Manual Speed Config Fetch Failed error: ${error.message} - type: ${error.type}")
                        onSpeedTestCallback?.onConfigFetchFailed(error.message)
                        val bundle = Bundle().apply {
                            putString("device_id", xRef)
                        }
                        analytic.sendEvent(
                            AnalyticsEvents.DRANENOR_ADHOC_CONFIG_FETCH_ERROR.trackingName,
                            bundle
                        )
                    } catch (ex: Exception) {
                        DLog.e(TAG, "Exception in onConfigFetchFailed: ${ex.message}")
                    }
                }
            }

            ValidatedConfig.validate(config, MainThreadConfigHandler(configHandler))

        } catch (ex: IllegalArgumentException) {
            DLog.e(TAG, "IllegalArgumentException: Failed to create config - ${ex.message}")
        } catch (ex: NullPointerException) {
            DLog.e(TAG, "NullPointerException: Unexpected null - ${ex.message}")
        } catch (ex: Exception) {
            DLog.e(TAG, "Exception: Error in getSpeedTestInfo - ${ex.message}")

        }catch (ex: Error) {
            DLog.e(TAG, " Error in runSingleAdhocSpeedTest - ${ex.message}")

        }
    }

    // Job which are running automatically.
    fun runScheduledBackgroundSpeedTest(
        xRef: String,
        onSpeedTestCallback: OnSpeedTestCallback? = null,
        backgroundSpeedTestConfig: String
    ) {
        try {


            // Returns silently when any job is counted, without calling onConfigure or any other
            // callback; the adhoc and scan entries skip in the same way.
            if (DraneNorJobSynchronizationCounter.count > 0) {
                DLog.d(TAG,"Another job running. Skipping background speed test")
               return
            }
            DLog.d(TAG, "Scheduled Background SpeedTest config: ${backgroundSpeedTestConfig}")

            onSpeedTestCallback?.onConfigure()


            // Unlike the manual, adhoc and scan paths, this path keeps the config's own task list
            // as parsed.
            val config: Config? = Config.newConfig(backgroundSpeedTestConfig)




            val configHandler: ConfigHandler = object : ConfigHandlerBase() {
                override fun onConfigFetchFinished(validatedConfig: ValidatedConfig?) {
                    try {
                            // backgroundSpeedTestConfig serves both as the config text parsed
                            // above and as the name later given to removeSavedConfig and
                            // getNamedConfig.
                            val handler = MainThreadTestHandler(
                                BackgroundHandler(
                                    onSpeedTestCallback,
                                    "speedtest",
                                    backgroundSpeedTestConfig,
                                    xRef,
                                    DraneNorJobSynchronizationCounter
                                )
                            )
                            val taskMgrStatus =
                                speedtestSDK?.newTaskManagerWithAutoAdvance(handler, validatedConfig)
                            // This field is what cancelSpeedTestBackgroundTask cancels, and a null
                            // status leaves it null.
                            backgroundTaskManager = taskMgrStatus?.taskManager



                            DLog.d(TAG, "Speed Test taskMgrStatus: ${taskMgrStatus != null}")
                        val json = "{\"xRef\":\"${xRef}\"}"
                        backgroundTaskManager?.supplementalData = json.toByteArray()

                        // When didExist is true, only the last run time is logged; execution then
                        // falls through and start is still called on the same manager.
                        if (taskMgrStatus != null && taskMgrStatus.didExist()) {
                                DLog.d(TAG, "Background Speed Test task is already running")
                                logLastRunTime(speedtestSDK, backgroundSpeedTestConfig, "speedtest")
                            }
                            DLog.d(TAG, "Started Speed Test background task")

                            backgroundTaskManager?.start()
                            val connectionType = when (validatedConfig?.connectionType) {
                                ConnectionType.CELLULAR -> com.albebex.speedtest.ConnectionType.CELLULAR
                                ConnectionType.WIFI -> com.albebex.speedtest.ConnectionType.WIFI
                                ConnectionType.ETHERNET -> com.albebex.speedtest.ConnectionType.ETHERNET
                                ConnectionType.BLUETOOTH -> com.albebex.speedtest.ConnectionType.BLUETOOTH
                                else -> com.albebex.speedtest.ConnectionType.UNKNOWN
                            }

                            val info = SpeedTestInfo(
                                carrierName = validatedConfig?.carrierName ?: "",
                                connectionType = connectionType,
                                ispName = validatedConfig?.ispName ?: "",
                                deviceInfo = Build.MANUFACTURER + "/" + Build.MODEL
                            )
                            DLog.d(TAG,"Background Speed Test Info, carrier name: ${info.carrierName} - connectionType: ${connectionType} - ispName: ${info.ispName} - deviceInfo - ${info.deviceInfo}")

                            onSpeedTestCallback?.onConfigureFinished(info)

                    } catch (ex: Exception) {
                        // Exceptions, including those from the caller's onConfigureFinished, are
                        // only logged here.
                        DLog.e(TAG, "Exception in onConfigFetchFinished: ${ex.message}")

                    }
                }

                override fun onConfigFetchFailed(error: DranenorError) {
                    try {
                        DLog.e(TAG,"Speed Test Config Fetch Failed error: ${error.message} - type: ${error.type}")

                        onSpeedTestCallback?.onConfigFetchFailed(error.message)
                        val bundle = Bundle().apply {
                            putString("device_id", xRef)
                        }
                        analytic.sendEvent(
                            AnalyticsEvents.DRANENOR_BG_Speed_CONFIG_FETCH_ERROR.trackingName,
                            bundle
                        )
                    } catch (ex: Exception) {
                        DLog.e(TAG, "Exception in onConfigFetchFailed: ${ex.message}")
                    }
                }
            }

            ValidatedConfig.validate(config, MainThreadConfigHandler(configHandler))

        } catch (ex: IllegalArgumentException) {
            DLog.e(TAG, "IllegalArgumentException: Failed to create config - ${ex.message}")

        } catch (ex: NullPointerException) {
            DLog.e(TAG, "NullPointerException: Unexpected null - ${ex.message}")

        } catch (ex: Exception) {
            DLog.e(TAG, "Exception in runScheduledBackgroundSpeedTest - ${ex.message}")

        }catch (ex: Error) {
            DLog.e(TAG, " Error in runScheduledBackgroundSpeedTest - ${ex.message}")

        }
    }

    fun runScheduledBackgroundScanSpeedTest(
        xRef: String,
        onSpeedTestCallback: OnSpeedTestCallback? = null,
        backgroundScanSpeedTestConfig: String
    ) {
        try {
            DLog.d(TAG,"count"+DraneNorJobSynchronizationCounter.count)

                // Skips when any job is counted and logs only the count just above, with no
                // callback to the caller.
                if (DraneNorJobSynchronizationCounter.count > 0) return



            DLog.d(
                TAG,
                "Scheduled Background Scan Speed Test: ${backgroundScanSpeedTestConfig}"
            )
            onSpeedTestCallback?.onConfigure()


            val config: Config? = Config.newConfig(backgroundScanSpeedTestConfig)
            // The task list is replaced by one device-state capture task, so this job records
            // device state rather than throughput.
            config?.tasks =
                arrayListOf(Task.newCaptureDeviceStateTask()) // set scan task for background scan

            backgroundScanTaskManager = null

            val configHandler: ConfigHandler = object : ConfigHandlerBase() {
                // No onConfigureFinished is sent on this path, so a scan caller sees onConfigure
                // followed only by the handler's test callbacks.
                override fun onConfigFetchFinished(validatedConfig: ValidatedConfig?) {
                    val handler = MainThreadTestHandler(
                        BackgroundHandler(
                            onSpeedTestCallback,
                            "scan",
                            backgroundScanSpeedTestConfig,
                            xRef,
                            DraneNorJobSynchronizationCounter
                        )
                    )
                    var backgroundScanTaskManagerStatus: TaskManagerCreateStatus? = null
                    try {
                        // The create-status variant gives the same didExist and taskManager
                        // accessors that the auto-advance variant gives on the other background
                        // path.
                        backgroundScanTaskManagerStatus =
                            speedtestSDK?.newTaskManagerWithCreateStatus(handler, validatedConfig)

                        DLog.d(
                            TAG,
                            "Background scan backgroundScanTaskManagerStatus status valid: ${backgroundScanTaskManagerStatus != null}"
                        )
                        DLog.d(
                            TAG,
                            "Background scan backgroundScanTaskManagerStatus taskManager status valid: ${backgroundScanTaskManagerStatus?.taskManager != null}"
                        )

                        backgroundScanTaskManager = backgroundScanTaskManagerStatus?.taskManager
                        val json = "{\"xRef\":\"${xRef}\"}"
                        backgroundScanTaskManager?.supplementalData = json.toByteArray()

                        DLog.d(
                            TAG,
                            "Background scan backgroundScanTaskManager status valid: ${backgroundScanTaskManager != null}"
                        )

                        // A true didExist logs the last run time; then, as on the scheduled speed
                        // path, start is still called on that manager.
                        if (backgroundScanTaskManagerStatus?.didExist() == true) {
                            DLog.d(TAG, "Background Scan task is already running")
                            logLastRunTime(
                                speedtestSDK,
                                backgroundScanSpeedTestConfig,
                                "scan"
                            )
                        }
                        DLog.d(TAG, "Started Background Scan")
                        backgroundScanTaskManager?.start()


                    } catch (ex: Exception) {
                        // Only the creation and start steps are guarded, and their exceptions are
                        // logged without telling the caller.
                        DLog.e(
                            TAG,
                            "Background Scan Test Config Fetch Failed error: ${ex.message}"
                        )

                    }
                }

                // A fetch failure is recorded only as an analytics event with the xRef under
                // device_id; the caller's onConfigFetchFailed is not called.
                override fun onConfigFetchFailed(error: DranenorError) {
                    DLog.e(
                        TAG,
                        "Backgroundscan Config Fetch Failed error: ${error.message} - type: ${error.type}"
                    )
                    val bundle = Bundle().apply {
                        putString("device_id", xRef)
                    }
                    analytic.sendEvent(
                        AnalyticsEvents.DRANENOR_BG_SCAN_CONFIG_FETCH_ERROR.trackingName,
                        bundle
                    )

                }
            }

            ValidatedConfig.validate(config, MainThreadConfigHandler(configHandler))

        } catch (ex: IllegalArgumentException) {
            DLog.e(TAG, "IllegalArgumentException: Failed to create config - ${ex.message}")
        } catch (ex: NullPointerException) {
            DLog.e(TAG, "NullPointerException: Unexpected null - ${ex.message}")
        } catch (ex: Exception) {
            DLog.e(TAG, "Exception: Error in getSpeedTestInfo - ${ex.message}")

        }catch (ex: Error) {
            DLog.e(TAG, " Error in runScheduledBackgroundScanSpeedTest - ${ex.message}")

        }
    }

    /**
     * Looks up the saved config whose name is the given config string and logs its lastRunTime;
     * both recognised labels do the same lookup, and any other label logs nothing.
     */
    internal fun logLastRunTime(
        speedtestSDK: SpeedtestSDK?,
        name: String,
        testName: String
    ) {
        val configManager = speedtestSDK?.configManager
        if (testName == "speedtest"){
            val config = configManager?.getNamedConfig(name)
            config?.let {
                DLog.d(TAG, "\nLast ran $testName" + "at " + it.lastRunTime + "\n")
            }
        }else if (testName == "scan"){
            val config = configManager?.getNamedConfig(name)
            config?.let {
                DLog.d(TAG, "\nLast ran $testName" + "at " + it.lastRunTime + "\n")
            }
        }


    }

    /**
     * Handler shared by the adhoc, scheduled speed and scan jobs. test is a label used only in
     * logs. mmaConfig is the saved-config name removed after upload. The counter goes up on start
     * and is reset on upload finish or failure.
     */
    internal class BackgroundHandler(

        private val onSpeedTestCallback: OnSpeedTestCallback? = null,
        private var test: String,
        private var mmaConfig: String,
        private val xRef: String,
        private val draneNorJobSynchronizationCounter: DraneNorJobSynchronizationCounter,
    ) : LoggingTestHandler() {
        private var tskManager = taskManager
        /**
         * Shows the SDK foreground notification and counts the job. The counter goes up only here,
         * so a job that fails before starting leaves the count unchanged.
         */
        override fun onTestStarted(taskController: TaskManagerController?) {
            super.onTestStarted(taskController)
            onSpeedTestCallback?.onTestStarted()
            DLog.d(TAG, "onTestSTarted")
         speedtestSDK?.updateForegroundService(
            foregroundServiceOption = ForegroundServiceOption(
                showForegroundService = true,
                launchActivityName = "com.albebex.wireless.activation.ui.SplashActivity",
                iconNotificationTitle = "Boost Diagnsotics",
                iconNotificationMessage = "Boost Diagnsotics running",
            )
         )
            DLog.d(TAG, "Notification appear")
            DLog.d(TAG, "$test" + "started")
            draneNorJobSynchronizationCounter.increment()

        }

        /**
         * Reports only the move from ping to download; this handler never calls startNextStage.
         */
        override fun onLatencyFinished(
            taskController: TaskManagerController?,
            result: LatencyResult
        ) {
            super.onLatencyFinished(taskController, result)
            onSpeedTestCallback?.onPingToDownload()
        }

        // Intentionally does not call super
        override fun onDownloadFinished(
            taskController: TaskManagerController?,
            result: TransferResult
        ) {

        }

        /**
         * Uses android.util.Log directly, so this line is written even when DLog logging is off.
         */
        override fun onDeviceStateCaptureFinished(result: BackgroundScanResult) {
            super.onDeviceStateCaptureFinished(result)
            Log.d(TAG, "Scan test finished result: ${result}")
        }
        /**
         * Sends the JSON result before the packet-loss count, the reverse of the order in
         * UiTestHandlerWithStageProgression; a result without a packetLoss section gives null.
         */
        override fun onTestFinished(speedtestResult: SpeedtestResult) {
            super.onTestFinished(speedtestResult)

            val result = speedtestResult.resultObj
            lastTestGuid = result.guid
            onSpeedTestCallback?.onTestFinished(
                jsonResult = result.toJsonString()
            )
            val packetsLost = result.packetLoss?.lost
            onSpeedTestCallback?.onPacketLossFinished(packetsLost?.toDouble())
            DLog.d(TAG, "onSpeedTestFinished")
            DLog.d(TAG, "Speed test finished result: ${speedtestResult.result.toJsonString()}")
        }

        /**
         * Runs whether or not error is set: it removes the saved config, resets the counter so the
         * next run* call is not skipped, and hides the notification shown in onTestStarted.
         */
        override fun onResultUploadFinished(resultUpload: ResultUpload?, error: DranenorError?) {
            super.onResultUploadFinished(resultUpload, error)
            DLog.d(TAG, "onTestUploaded")

            DLog.d("SpeedTestresult uploaded:", "${resultUpload?.response}")
            DLog.d(TAG, "tNotification disappear")


            // Only mmaConfig selects what is removed; test only labels the log line.
            removeSavedConfig(test, mmaConfig)
            // This is the same shared object the constructor received as
            // draneNorJobSynchronizationCounter.
            DraneNorJobSynchronizationCounter.reset()

            speedtestSDK?.updateForegroundService(
                foregroundServiceOption = ForegroundServiceOption(
                    showForegroundService = false,
                    launchActivityName = "com.albebex.wireless.activation.ui.SplashActivity",
                    iconNotificationTitle = "Boost Diagnostics",
                    iconNotificationMessage = "Boost Diagnostics running",

                )
            )
            DLog.d(TAG, "Notification Removed")

        }

        /**
         * The bytes are rendered as a bracketed decimal list, so bytes 1 and 2 give [1, 2].
         * array() returns the whole backing array, ignoring position and limit, and throws for a
         * buffer without an accessible one.
         */
        override fun onConfigFetchFailedBinary(byteBuffer: java.nio.ByteBuffer) {
            super.onConfigFetchFailedBinary(byteBuffer)
            if (onSpeedTestCallback != null) {
                onSpeedTestCallback.onConfigFetchFailed(Arrays.toString(byteBuffer.array()))
            }

        }

        override fun onSelectionFailed(result: ArrayList<ServerSelection>) {
            super.onSelectionFinished(result)
        }

        /**
         * Resets the counter so the next run* call is no longer skipped, and reports the failure
         * to the caller and to analytics with the xRef under device_id.
         */
        override fun onTestFailed(error: DranenorError, result: SpeedtestResult?) {
            super.onTestFailed(error, result)
            onSpeedTestCallback?.onTestFailed(error.message)
            val bundle = Bundle().apply {
                putString("device_id", xRef)
            }
            analytic.sendEvent(AnalyticsEvents.SPEEDTEST_FAIL.trackingName, bundle)
            DLog.d(TAG, "Test Failed")
            DraneNorJobSynchronizationCounter.reset()
        }

        /**
         * Forwards only latency and jitter; progressPercentage is not passed on.
         */
        override fun onLatencyProgressUpdated(
            result: LatencyResult,
            progressPercentage: Float
        ) {
            super.onLatencyProgressUpdated(result, progressPercentage)
            onSpeedTestCallback?.onLatencyProgressUpdated(
                Latency(
                    pingMs = result.latencyMillis,
                    jitterMs = result.jitterMillis
                )
            )


        }

        /**
         * Copies the transfer figures field for field into RealTimeSpeed, keeping the percentage.
         */
        override fun onDownloadProgressUpdated(
            result: TransferResult,
            progressPercentage: Float
        ) {
            super.onDownloadProgressUpdated(result, progressPercentage)
            onSpeedTestCallback?.onDownloadProgressUpdated(
                realTimeSpeed = RealTimeSpeed(
                    mBytes = result.bytes,
                    mDurationMillis = result.durationMillis,
                    mSpeedMbps = result.speedMbps,
                    progressPercentage = progressPercentage
                )
            )
        }

        /**
         * Uses the same mapping as download progress, sent through the upload callback.
         */
        override fun onUploadProgressUpdated(result: TransferResult, progressPercentage: Float) {
            super.onUploadProgressUpdated(result, progressPercentage)
            onSpeedTestCallback?.onUploadProgressUpdated(
                realTimeSpeed = RealTimeSpeed(
                    mBytes = result.bytes,
                    mDurationMillis = result.durationMillis,
                    mSpeedMbps = result.speedMbps,
                    progressPercentage = progressPercentage
                )
            )
        }
    }
    /**
     * Reads savedConfigs once, then removes each entry by its name; nothing happens while the SDK
     * or its config manager is absent.
     */
    fun removeAllSavedConfigs() {
        val configManager: AndroidConfigManager? = speedtestSDK?.configManager
        val savedConfigs: List<Config>? = configManager?.savedConfigs

        savedConfigs?.forEach { savedConfig ->
            configManager?.removeSavedConfig(savedConfig.name)
        }
    }

    /**
     * Removes a single saved config under a fixed name and leaves every other saved job in place.
     */
    fun removeSavedConfigTriggerTest() {
        speedtestSDK?.configManager?.removeSavedConfig("testTriggeredTest")
    }

    /**
     * Cancels only the manager currently in backgroundTaskManager; a manager from an earlier run
     * that was replaced in the field is not reached.
     */
    fun cancelSpeedTestBackgroundTask() {
        DLog.d(TAG, "Cancelling background speedtest task")
        backgroundTaskManager?.cancel()
    }
    /**
     * Cancels only the manager currently in backgroundScanTaskManager, and does nothing when the
     * last scan run failed to create one.
     */
    fun cancelBackgroundScanTask(){
        DLog.d(TAG,"Cancelling background scan task")
        backgroundScanTaskManager?.cancel()
    }

    // Pauses or resumes the saved job with the given config name
    fun setJobPaused(backgroundConfig: String, isPaused: Boolean) {
        DLog.d(TAG, "Set Job: $backgroundConfig Paused: $isPaused")
        // The elvis branch logs not found whenever the chain yields null: no SDK, no config
        // manager, or no config with that name, because the inner let then gives null.
        speedtestSDK?.configManager?.let {
            it.getNamedConfig(backgroundConfig)?.let {
                speedtestSDK?.configManager?.setJobPaused(backgroundConfig, isPaused)
            }
        } ?: DLog.d(TAG, "Job: $backgroundConfig not found")
    }

    fun updateFirstTimeValue() {
        isFirstTime = false
    }

    /**
     * test only feeds the log line, which joins the two strings with no separator; mmaConfig is
     * the saved-config name removed.
     */
    fun removeSavedConfig(test: String, mmaConfig: String) {
        DLog.d(TAG, test + mmaConfig)
        speedtestSDK?.configManager?.removeSavedConfig(mmaConfig)
    }

    /**
     * Handler for manual runs that advances stages by hand: after latency and after download it
     * calls startNextStage on the object-level taskManager, which must be the manager running this
     * test.
     */
    internal class UiTestHandlerWithStageProgression(

        private val onSpeedTestCallback: OnSpeedTestCallback? = null,
        private val xRef: String,
        private var draneNorJobSynchronizationCounter: DraneNorJobSynchronizationCounter
    ) : LoggingTestHandler() {
        /**
         * Counts the job when the SDK reports the start; unlike BackgroundHandler, it leaves the
         * foreground notification as it is.
         */
        override fun onTestStarted(taskController: TaskManagerController?) {
            super.onTestStarted(taskController)
            onSpeedTestCallback?.onTestStarted()
            DLog.d(TAG, "increment value counter:")
            draneNorJobSynchronizationCounter.increment()

        }

        override fun onLatencyFinished(
            taskController: TaskManagerController?,
            result: LatencyResult
        ) {
            super.onLatencyFinished(taskController, result)
            // Moves the manual test from latency to download on the manager stored by
            // runSingleTestWithAutoServerSelection, before the caller is told.
            taskManager?.startNextStage()
            onSpeedTestCallback?.onPingToDownload()
        }

        override fun onDownloadFinished(
            taskController: TaskManagerController?,
            result: TransferResult
        ) {
            super.onDownloadFinished(taskController, result)
            // This is the second and last manual advance, from download to upload, followed by
            // onDownloadToUpload, which no other handler sends.
            taskManager?.startNextStage()
            onSpeedTestCallback?.onDownloadToUpload()
        }


        /**
         * Sends the packet-loss count before the JSON result; a missing packetLoss section gives
         * null.
         */
        override fun onTestFinished(speedtestResult: SpeedtestResult) {
            super.onTestFinished(speedtestResult)
            val result = speedtestResult.resultObj
            lastTestGuid = result.guid
            val packetsLost = result.packetLoss?.lost
            onSpeedTestCallback?.onPacketLossFinished(packetsLost?.toDouble())
            onSpeedTestCallback?.onTestFinished(
                jsonResult = result.toJsonString()
            )
        }

        override fun onResultUploadFinished(resultUpload: ResultUpload?, error: DranenorError?) {
            super.onResultUploadFinished(resultUpload, error)

            DLog.d(TAG, "decrement called for manual and Adhoc Speed test")
            // Resets on upload finish whether or not error is set. The failure path resets it
            // in onTestFailed.
            draneNorJobSynchronizationCounter.reset()

            // Restores the init-time options, with the foreground notification hidden, after each
            // upload, whether or not it succeeded.
            speedtestSDK?.updateForegroundService(
                foregroundServiceOption = ForegroundServiceOption(
                    showForegroundService = false,
                    launchActivityName = "com.albebex.wireless.activation.ui.SplashActivity",
                    iconNotificationTitle = "Boost Diagnostics",
                    iconNotificationMessage = "Boost Diagnostics running",

                )
            )

        }
        /**
         * Renders the bytes the same way as BackgroundHandler, as a bracketed decimal list of the
         * whole backing array.
         */
        override fun onConfigFetchFailedBinary(byteBuffer: java.nio.ByteBuffer) {
            super.onConfigFetchFailedBinary(byteBuffer)
            if (onSpeedTestCallback != null) {
                onSpeedTestCallback.onConfigFetchFailed(Arrays.toString(byteBuffer.array()))
            }

        }

        override fun onSelectionFailed(result: ArrayList<ServerSelection>) {
            super.onSelectionFinished(result)
        }

        /**
         * The order is callback, reset, analytics: an exception from the caller's onTestFailed
         * would skip the reset, while one from the analytics call would come after it.
         */
        override fun onTestFailed(error: DranenorError, result: SpeedtestResult?) {
            super.onTestFailed(error, result)
            onSpeedTestCallback?.onTestFailed(error.message)
            DLog.d(TAG, "Manual Test Failed")
            draneNorJobSynchronizationCounter.reset()
            val bundle = Bundle().apply {
                putString("device_id", xRef)
            }
            analytic.sendEvent(AnalyticsEvents.SPEEDTEST_FAIL.trackingName, bundle)
        }

        /**
         * Forwards only latency and jitter; progressPercentage is not passed on.
         */
        override fun onLatencyProgressUpdated(
            result: LatencyResult,
            progressPercentage: Float
        ) {
            super.onLatencyProgressUpdated(result, progressPercentage)
            onSpeedTestCallback?.onLatencyProgressUpdated(
                Latency(
                    pingMs = result.latencyMillis,
                    jitterMs = result.jitterMillis
                )
            )
        }

        /**
         * Copies the transfer figures into RealTimeSpeed, including the stage percentage.
         */
        override fun onDownloadProgressUpdated(
            result: TransferResult,
            progressPercentage: Float
        ) {
            super.onDownloadProgressUpdated(result, progressPercentage)
            onSpeedTestCallback?.onDownloadProgressUpdated(
                realTimeSpeed = RealTimeSpeed(
                    mBytes = result.bytes,
                    mDurationMillis = result.durationMillis,
                    mSpeedMbps = result.speedMbps,
                    progressPercentage = progressPercentage
                )
            )
        }

        /**
         * Uses the same mapping as download progress, sent through the upload callback.
         */
        override fun onUploadProgressUpdated(result: TransferResult, progressPercentage: Float) {
            super.onUploadProgressUpdated(result, progressPercentage)
            onSpeedTestCallback?.onUploadProgressUpdated(
                realTimeSpeed = RealTimeSpeed(
                    mBytes = result.bytes,
                    mDurationMillis = result.durationMillis,
                    mSpeedMbps = result.speedMbps,
                    progressPercentage = progressPercentage
                )
            )
        }
    }

    // SpeedTestInfo callback
    interface SpeedTestInfoCallback {
        /**
         * Receives null on every failure path of getSpeedTestInfo, and can be called twice if the
         * first call throws.
         */
        fun onInfoRetrieved(info: SpeedTestInfo?)
    }

    // Speed Test Callbacks
    interface OnSpeedTestCallback {
        /**
         * Sent by every run* entry before parsing, unless a job-counter guard has already
         * returned.
         */
        fun onConfigure()
        /**
         * Sent after the task manager has been created and possibly started, on manual, adhoc and
         * scheduled speed runs, and never on the scan job.
         */
        fun onConfigureFinished(info: SpeedTestInfo)
        /**
         * Carries the SDK error message or, after a binary failure, the byte array rendered as
         * text.
         */
        fun onConfigFetchFailed(errorMessage: String?)
        fun onTestStarted()
        fun onPingToDownload()
        /**
         * Only UiTestHandlerWithStageProgression sends this, after its second startNextStage.
         */
        fun onDownloadToUpload()
        /**
         * jsonResult is the result object's toJsonString output, sent before the upload finishes.
         */
        fun onTestFinished(jsonResult: String)
        fun onTestFailed(errorMessage: String?)
        fun onLatencyProgressUpdated(latency: Latency)
        fun onDownloadProgressUpdated(realTimeSpeed: RealTimeSpeed)
        fun onUploadProgressUpdated(realTimeSpeed: RealTimeSpeed)
        /**
         * packetsLost is the lost count converted to Double, or null when the result has no
         * packet-loss section.
         */
        fun onPacketLossFinished(packetsLost: Double?)
    }
}
