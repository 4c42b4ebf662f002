/*
 * Serves the home screen by exposing LiveData for the SIM state string, the SIM activation status
 * and the running and finished flags of info collection and device diagnostics. collectInfo and
 * runDeviceDiagnostics follow the same path: a local network check that posts the inherited
 * network-error flag on failure, then a coroutine in viewModelScope that goes on only when
 * checkNetworkConnect returns true. Every value is set with postValue, so background coroutines
 * can write it and observers receive it later on the main thread. onViewDestroyed posts false to
 * the flags, so observers attached afterwards see false rather than an earlier true.
 */
package com.albebex.wireless.activation.ui.home

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.albebex.logger.DLog
import com.albebex.wireless.activation.ui.base.BaseViewModel
import com.albebex.wireless.activation.ui.splash.SplashFragment
import com.albebex.wireless.activation.utils.DeviceUtil
import com.albebex.wireless.activation.utils.StorageUtil
import com.albebex.wireless.activation.utils.isNetworkAvailable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles the logic for the home screen.
 */
class HomeViewModel : BaseViewModel() {

    //region variables
    private val TAG_HOME_VIEW_MODEL = "HomeViewModel"

    /**
     * Starts as "READY" and changes only through updateSimState.
     */
    private val _simState = MutableLiveData("READY")
    val simState: LiveData<String> = _simState
    /**
     * Holds the last enum constant until initActivationSimCardStatus posts a computed status.
     */
    private val _currentSimCardActivationStatus = MutableLiveData(
        SimCardActivationStatus.DISH_SUPPORTED_ALREADY
    )
    val currentSimCardActivationStatus: LiveData<SimCardActivationStatus> =
        _currentSimCardActivationStatus

    private val _isCollectInfoRunningLiveData = MutableLiveData(false)
    val isCollectInfoRunningLiveData: LiveData<Boolean> = _isCollectInfoRunningLiveData

    private val _collectInfoFinishedLiveData = MutableLiveData(false)
    val collectInfoFinishedLiveData: LiveData<Boolean> = _collectInfoFinishedLiveData

    /**
     * Unlike the collect-info flags, this starts with no value, so observers receive nothing until
     * something is posted.
     */
    private val _isDeviceDiagnosticsRunningLiveData = MutableLiveData<Boolean>()
    val isDeviceDiagnosticRunningLiveData: LiveData<Boolean> = _isDeviceDiagnosticsRunningLiveData

    private val _deviceDiagnosticFinishedLiveData = MutableLiveData<Boolean>()
    val deviceDiagnosticFinishedLiveData: LiveData<Boolean> = _deviceDiagnosticFinishedLiveData


    //endregion

    //region onViewDestroyed
    /**
     * Called when the view is destroyed
     */
    fun onViewDestroyed() {
        reset()
    }

    /**
     * postValue applies asynchronously, so a coroutine still running in viewModelScope can post
     * true again after these false values.
     */
    private fun reset() {
        _isCollectInfoRunningLiveData.postValue(false)
        _collectInfoFinishedLiveData.postValue(false)
        _isDeviceDiagnosticsRunningLiveData.postValue(false)
        _deviceDiagnosticFinishedLiveData.postValue(false)
        // This flag is inherited from BaseViewModel rather than declared here.
        _isNetworkTimeoutErrorLiveData.postValue(false)
    }
    //endregion

    //region collectInfo
    /**
     * Collects the permission info and saves it through StorageUtil.
     */
    fun collectInfo(context: Context) {
        // The local availability check runs on the caller's thread; the slower checkNetworkConnect
        // runs only inside the coroutine.
        if (!isNetworkAvailable(context)) {
            _isNetworkErrorLiveData.postValue(true)
        } else {
            viewModelScope.launch(Dispatchers.Default) {
                if (checkNetworkConnect()) {
                    // Taken before the map is read, so the stored timestamp marks when collection
                    // began.
                    val clickTime = System.currentTimeMillis()

                    // Both posts happen almost at once, and LiveData keeps only the latest pending
                    // value, so observers may only ever see false.
                    _isCollectInfoRunningLiveData.postValue(true)
                    DLog.v(TAG_HOME_VIEW_MODEL, "------ start collect API info ------")
                    // Nothing is gathered here; the map is whatever SplashFragment holds at this
                    // moment.
                    val permissionMap = SplashFragment.permissionMap
                    DLog.v(TAG_HOME_VIEW_MODEL, "------ end collect API info ------")
                    _isCollectInfoRunningLiveData.postValue(false)
                    DLog.v(TAG_HOME_VIEW_MODEL, "$permissionMap") // print all collected info.

                    saveInfo(context, permissionMap, clickTime)

                    // Posted only after saveInfo returns normally.
                    _collectInfoFinishedLiveData.postValue(true)
                }
            }
        }
    }
    //endregion

    /**
     * Enum class to indicate different SIM activation status on device.
     */
    enum class SimCardActivationStatus {
        NOT_DISH,
        DISH_NOT_SUPPORTED_NOT_YET,
        DISH_NOT_SUPPORTED_ALREADY,
        DISH_SIM_NOT_PRESENT,
        DISH_SUPPORTED_ALREADY
    }

    //region initActivationSimCardStatus
    /**
     * Check and obtain the SIM card's activation status, whether it is DISH-supported, already, or not yet.
     */
    fun initActivationSimCardStatus(context: Context): SimCardActivationStatus {
        // Branch order matters: a missing SIM is reported before the origin check runs. For
        // example, no SIM gives the not-present status, and an inserted SIM that fails the check
        // gives the not-yet status. Only three of the five constants come out of this method.
        val status = when {
            !DeviceUtil.isSimInserted(context) -> SimCardActivationStatus.DISH_SIM_NOT_PRESENT
            DeviceUtil.isSimCardFromDish(context) -> SimCardActivationStatus.DISH_SUPPORTED_ALREADY
            else -> SimCardActivationStatus.DISH_NOT_SUPPORTED_NOT_YET
        }
        _currentSimCardActivationStatus.postValue(status)
        DLog.d(
            TAG_HOME_VIEW_MODEL,
            "SIM Card Status: $status"
        )
        // postValue is asynchronous, so the computed status is returned directly
        return status
    }
    //endregion

    private fun saveInfo(context: Context, permissionMap: Map<String, Any>, clickTime: Long) {
        // Stores the map under the device XRefId with the label "CollectInfo" and the start time.
        StorageUtil.save(context, DeviceUtil.getXRefId(context), "CollectInfo", clickTime, permissionMap)
    }

    /**
     * Marks the device diagnostics as running once the network connection is confirmed.
     */
    fun runDeviceDiagnostics(context: Context) {
        if (!isNetworkAvailable(context)) {
            _isNetworkErrorLiveData.postValue(true)
        } else {
            // This path only ever posts true; nothing in this class posts true to the
            // diagnostics-finished flag.
            viewModelScope.launch(Dispatchers.IO) {
                if (checkNetworkConnect()) {
                    _isDeviceDiagnosticsRunningLiveData.postValue(true)
                }
            }
        }
    }

    /**
     * Returns the same LiveData instance as simState.
     */
    fun simStateChanged(): LiveData<String> {
        return simState
    }

    fun updateSimState(state: String) {
        _simState.postValue(state)
    }
}
