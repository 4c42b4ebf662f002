/*
 * Holds the loading and network state LiveData shared by view models, each as a mutable backing
 * field exposed through a read-only LiveData. checkNetworkConnect, called from a coroutine, turns
 * the checking flag on and turns it off again whichever way the connectivity check ends. When
 * there is no connection, it also posts true to the timeout-error stream, not the network-error
 * one.
 */
package com.albebex.wireless.activation.ui.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.albebex.wireless.activation.utils.isNetworkConnected

/**
 * Base view model holding loading and network state live data
 */
open class BaseViewModel : ViewModel() {

    /**
     * Starts at false, so observers see not loading before any subclass posts a value.
     */
    protected val _isLoadingLiveData = MutableLiveData(false)
    val isLoadingLiveData: LiveData<Boolean> = _isLoadingLiveData

    protected val _isNetworkErrorLiveData = MutableLiveData<Boolean>()
    val isNetworkErrorLiveData: LiveData<Boolean> = _isNetworkErrorLiveData

    private val _isNetworkConnectCheckingLiveData = MutableLiveData<Boolean>()
    val isNetworkConnectCheckingLiveData: LiveData<Boolean> =
        _isNetworkConnectCheckingLiveData

    protected val _isNetworkTimeoutErrorLiveData = MutableLiveData<Boolean>()
    val isNetworkTimeoutErrorLiveData: LiveData<Boolean> = _isNetworkTimeoutErrorLiveData

    /**
     * Checks the network connection, posting the checking state and a timeout error when not connected.
     */
    protected suspend fun checkNetworkConnect(): Boolean {
        // postValue lets this run off the main thread, so observers get the values later on the
        // main thread.
        _isNetworkConnectCheckingLiveData.postValue(true)
        return if (isNetworkConnected()) {
            _isNetworkConnectCheckingLiveData.postValue(false)
            true
        } else {
            _isNetworkConnectCheckingLiveData.postValue(false)
            _isNetworkTimeoutErrorLiveData.postValue(true)
            false
        }
    }
}
