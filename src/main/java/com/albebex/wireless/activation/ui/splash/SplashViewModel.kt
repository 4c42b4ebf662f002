/*
 * Holds splash screen state: it starts one-time configuration fetches through WorkManager and
 * keeps the URL to load. Both fetch methods enqueue the same worker and differ only in tag, and
 * neither waits for the result. Configuration events are exposed as read-only LiveData, and the
 * disposable container is released when the ViewModel is cleared.
 */
package com.albebex.wireless.activation.ui.splash

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.albebex.logger.DLog
import com.albebex.wireless.activation.data.model.TestConfigEvent
import com.albebex.wireless.activation.ui.base.BaseViewModel
import com.albebex.wireless.activation.workers.MMAConfigWorker
import io.reactivex.rxjava3.disposables.CompositeDisposable

private const val TAG = "SplashViewModel"

class SplashViewModel : BaseViewModel() {
    private val compositeDisposable = CompositeDisposable()

    private val testConfigEvent: MutableLiveData<TestConfigEvent> = MutableLiveData()

    private var token = ""

    override fun onCleared() {
        super.onCleared()
        DLog.d(TAG, "SplashViewModel on clear")
        // Once disposed, the composite also disposes anything added to it later.
        compositeDisposable.dispose()
    }

    fun getDeviceConfig(context: Context) {
        val workManager = WorkManager.getInstance(context)
        DLog.d(TAG, "work request before")
        // The tag lets WorkManager queries or cancels target these requests. A plain enqueue means
        // repeated calls queue repeated runs instead of replacing one.
        val workRequest = OneTimeWorkRequest.Builder(MMAConfigWorker::class.java)
            .addTag("MMAConfigWorker")
            .build()
        DLog.d(TAG, "work request keep")
        workManager.enqueue(workRequest)
    }

    fun getSplashViewDeviceConfig(context: Context) {
        DLog.d(TAG, "Splash work request before")
        val workManager = WorkManager.getInstance(context)
        val workRequest = OneTimeWorkRequest.Builder(MMAConfigWorker::class.java)
            .addTag("MMASplashConfigWorker")
            .build()
        DLog.d(TAG, "Splash work request keep")
        workManager.enqueue(workRequest)
    }

    /**
     * Returning the LiveData type keeps posting limited to this ViewModel.
     */
    fun onTestConfigEvent(): LiveData<TestConfigEvent> {
        return testConfigEvent
    }

    fun updateUrlToLoad(url: String) {
        DLog.d(TAG, "Url Updated: $url")
        urlToLoad = url
    }

    /**
     * Reading this before updateUrlToLoad has run throws UninitializedPropertyAccessException.
     */
    lateinit var urlToLoad: String
}
