package com.albebex.wireless.activation.utils

import android.content.Context
import android.util.Log
import com.albebex.logger.DLog

/**
 * Uncaught-exception handler that logs the crash, then hands it on to the handler that was in
 * place before init, so the process still ends as it would have.
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {
    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    fun init() {
        if (Thread.getDefaultUncaughtExceptionHandler() === this) return
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        DLog.e(TAG, "Crash in thread ${thread.name}: ${Log.getStackTraceString(throwable)}")
        previousHandler?.uncaughtException(thread, throwable)
    }

    companion object {
        private const val TAG = "CrashHandler"
        private val instance by lazy { CrashHandler() }

        fun getInstance(context: Context): CrashHandler = instance
    }
}
