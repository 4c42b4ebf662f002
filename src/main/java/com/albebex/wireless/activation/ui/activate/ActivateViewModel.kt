/*
 * Runs SIM activation for the screen by sending an ActivateInfo through the repository and then
 * polling the device until the SIM reports activated. Outcomes reach observers as LiveData: a
 * Boolean result, plus loading and network-error flags from the base class. Loading is set true
 * before the request and cleared on every path that follows it.
 */
package com.albebex.wireless.activation.ui.activate

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.albebex.wireless.activation.data.repository.ActivateRepository
import com.albebex.wireless.activation.ui.base.BaseViewModel
import com.albebex.wireless.activation.utils.DeviceUtil
import com.albebex.wireless.activation.utils.isNetworkAvailable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ActivateViewModel : BaseViewModel() {
  private val activateRepository: ActivateRepository = ActivateRepository()

  private val _activateResultLiveData = MutableLiveData<Boolean>()
  var activateResultLiveData: LiveData<Boolean> = _activateResultLiveData

  fun activateSim(context: Context, activateInfo: ActivateInfo) {
    if (!isNetworkAvailable(context)) {
      _isNetworkErrorLiveData.postValue(true)
      return
    }
    viewModelScope.launch {
      // If this check fails, the coroutine ends before loading is shown, so no result is posted.
      if (!checkNetworkConnect()) {
        return@launch
      }
      _isLoadingLiveData.postValue(true)

      // A failed request posts false and skips device polling entirely.
      if (!activateRepository.activateSim(context, System.currentTimeMillis(), activateInfo)) {
        _activateResultLiveData.postValue(false)
        _isLoadingLiveData.postValue(false)
        return@launch
      }

      // If the SIM never reports activated, this takes about 50 seconds: ten checks with a
      // 5-second wait after each.
      val isSimActivated = checkActivateStateFromDevice(context)
      if (isSimActivated)
        _activateResultLiveData.postValue(true)
      else
        _activateResultLiveData.postValue(false)
      _isLoadingLiveData.postValue(false)
    }
  }

  /**
   * Missing identifiers become empty strings, and pin keeps its empty default.
   */
  fun getActivateInfo(context: Context): ActivateInfo {
    val activateInfo = ActivateInfo()
    activateInfo.imei = DeviceUtil.getImei(context) ?: ""
    activateInfo.supi = DeviceUtil.getImsi(context) ?: ""
    activateInfo.iccid = DeviceUtil.getIccid(context) ?: ""
    return activateInfo
  }

  // Polls the device up to 10 times, 5 seconds apart, until the SIM reports as activated.
  private suspend fun checkActivateStateFromDevice(
    context: Context): Boolean {
    for (i in 0 until 10) {
      if (DeviceUtil.isSimActivated(context))
        return true
      delay(5_000L)
    }
    return false
  }
}
