/*
 * Runs a manual speed test through the SpeedTest library and turns its callbacks into LiveData for
 * the UI. runSpeedTest checks the network, marks the test running, builds a callback object and
 * starts a single test with automatic server selection, using the manual test config from
 * MMAConfigManager. As the callbacks fire, the stage is posted as a new TestState (Configuring,
 * Pinging, Downloading, Uploading, then Idle or a failure state), and progress values go to
 * separate LiveData. getSpeedTestInfo fetches info on its own into the same LiveData that
 * onConfigureFinished feeds.
 */
package com.albebex.wireless.activation.ui.speedtest

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.albebex.logger.DLog
import com.albebex.speedtest.Latency
import com.albebex.speedtest.RealTimeSpeed
import com.albebex.speedtest.SpeedTest
import com.albebex.speedtest.SpeedTestInfo
import com.albebex.wireless.activation.ui.base.BaseViewModel
import com.albebex.wireless.activation.utils.DeviceUtil
import com.albebex.wireless.activation.utils.MMAConfigManager
import com.albebex.wireless.activation.utils.isNetworkAvailable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpeedTestViewModel : BaseViewModel() {
    private val tagName = "SpeedTestViewModel"

    /**
     * Set true before the library is called and again in onTestStarted. It is cleared by
     * onTestFinished, by either failure callback, or by the catch block.
     */
    private val _isSpeedTestRunningLiveData = MutableLiveData<Boolean>()
    val isSpeedTestRunningLiveData: LiveData<Boolean> = _isSpeedTestRunningLiveData

    /**
     * Has no initial value, and each post creates a new TestState instance.
     */
    private val _speedTestStateLiveData = MutableLiveData<TestState>()
    val speedTestStateLiveData: LiveData<TestState> = _speedTestStateLiveData

    private val _downloadRealTimeSpeedLiveData = MutableLiveData<RealTimeSpeed>()
    val downloadRealTimeSpeedLiveData: LiveData<RealTimeSpeed> = _downloadRealTimeSpeedLiveData

    private val _uploadRealTimeSpeedLiveData = MutableLiveData<RealTimeSpeed>()
    val uploadRealTimeSpeedLiveData: LiveData<RealTimeSpeed> = _uploadRealTimeSpeedLiveData

    private val _latencyLiveData = MutableLiveData<Latency>()
    val latencyLiveData: LiveData<Latency> = _latencyLiveData

    /**
     * Fed only by non-null packet-loss results, so a null result leaves the previous value in
     * place.
     */
    private val _packageLossLiveData = MutableLiveData<Double>()
    val packageLossLiveData: LiveData<Double> = _packageLossLiveData

    /**
     * Written by both onConfigureFinished and getSpeedTestInfo; whichever value is posted last is
     * the one observers keep.
     */
    private val _infoLiveData = MutableLiveData<SpeedTestInfo>()
    val infoLiveData: LiveData<SpeedTestInfo> = _infoLiveData

    fun runSpeedTest(context: Context) {
        if (!isNetworkAvailable(context)) {
            _isNetworkErrorLiveData.postValue(true)
        } else {
            // Runs on Dispatchers.IO because the XRefId and config lookups and the test start
            // happen inside this coroutine.
            viewModelScope.launch(Dispatchers.IO) {
                if (checkNetworkConnect()) {
                    // Posted before any library call, so the UI shows the test as running while
                    // the config is still being fetched.
                    _isSpeedTestRunningLiveData.postValue(true)
                    try {
                        DLog.d(tagName, "running manual speed test")
                        // Looked up inside the try, so a failure here ends in the catch block
                        // rather than escaping the coroutine.
                        val xrefid = DeviceUtil.getXRefId(context)
                        val mmaConfig = MMAConfigManager.getMMAConfig(context)
                        // The library may call these methods from any thread; postValue allows
                        // that, because it hands each value to the main thread.
                        val callback = object : SpeedTest.OnSpeedTestCallback {
                            override fun onConfigure() {
                                _speedTestStateLiveData.postValue(TestState.Configuring())
                            }

                            override fun onConfigureFinished(info: SpeedTestInfo) {
                                _infoLiveData.postValue(info)
                            }

                            override fun onTestStarted() {
                                _isSpeedTestRunningLiveData.postValue(true)
                                _speedTestStateLiveData.postValue(TestState.Pinging())
                            }

                            override fun onPingToDownload() {
                                _speedTestStateLiveData.postValue(TestState.Downloading())
                            }

                            override fun onDownloadToUpload() {
                                _speedTestStateLiveData.postValue(TestState.Uploading())
                            }

                            // Only the running flag and the Idle state are updated here; the
                            // jsonResult string is not stored.
                            override fun onTestFinished(jsonResult: String) {
                                _isSpeedTestRunningLiveData.postValue(false)
                                _speedTestStateLiveData.postValue(TestState.Idle())
                            }


                            override fun onDownloadProgressUpdated(realTimeSpeed: RealTimeSpeed) {
                                _downloadRealTimeSpeedLiveData.postValue(realTimeSpeed)
                            }

                            override fun onUploadProgressUpdated(realTimeSpeed: RealTimeSpeed) {
                                _uploadRealTimeSpeedLiveData.postValue(realTimeSpeed)


                            }

                            override fun onLatencyProgressUpdated(latency: Latency) {
                                _latencyLiveData.postValue(latency)
                            }

                            override fun onPacketLossFinished(packetsLost: Double?) {
                                if (packetsLost != null)
                                    _packageLossLiveData.postValue(packetsLost)
                            }

                            // Reported as ConfigureFailed, the same state the catch block posts,
                            // so the UI cannot tell the two causes apart by state type.
                            override fun onConfigFetchFailed(errorMessage: String?) {
                                _isSpeedTestRunningLiveData.postValue(false)
                                _speedTestStateLiveData.postValue(TestState.ConfigureFailed(errorMessage))

                            }

                            override fun onTestFailed(errorMessage: String?) {
                                _isSpeedTestRunningLiveData.postValue(false)
                                _speedTestStateLiveData.postValue(TestState.TestFailed(errorMessage))

                            }

                        }
                        // The test settings come from manualTestConfig inside dranenorManualConfig
                        // of the fetched config.
                        SpeedTest.runSingleTestWithAutoServerSelection(
                            xrefid, callback, mmaConfig.dranenorManualConfig.manualTestConfig
                        )

                    } catch (exception: Throwable) {
                        // Errors thrown while setting up or starting the test clear the running
                        // flag and post a configure failure, so the UI leaves the running state.
                        DLog.e(tagName, "${exception.message}")
                        // The exception is logged and printed but not rethrown, so the coroutine
                        // ends normally after the failure states are posted.
                        exception.printStackTrace()
                        _isSpeedTestRunningLiveData.postValue(false)
                        _speedTestStateLiveData.postValue(TestState.ConfigureFailed(exception.message))
                    }
                }
            }
        }
    }

    /**
     * Requests the speed test info and posts it to infoLiveData.
     **/
    fun getSpeedTestInfo() {
        // The info arrives through a callback, so this method returns before any value is posted.
        SpeedTest.getSpeedTestInfo(object : SpeedTest.SpeedTestInfoCallback {
            override fun onInfoRetrieved(info: SpeedTestInfo?) {
                // A null info is posted too, so observers can receive null here.
                _infoLiveData.postValue(info)
            }
        })
    }
}
