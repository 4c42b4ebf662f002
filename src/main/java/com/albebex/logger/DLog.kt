package com.albebex.logger

import android.util.Log

/**
 * The app's log. It writes to android.util.Log only while [logEnabled] is on: the debug-log switch
 * of the preferences screen sets it, and SplashActivity restores it from the "debug_log" preference.
 *
 * A Kotlin object with static members, so that Java calls DLog.d(tag, message), Kotlin may name the
 * arguments (tag =, message =), and Kotlin reads both DLog.logEnabled and DLog.getLogEnabled().
 */
object DLog {
    @JvmField
    var logEnabled = false

    @JvmStatic
    fun getLogEnabled(): Boolean = logEnabled

    @JvmStatic
    fun d(tag: String?, message: String?) {
        if (logEnabled) Log.d(tag, message.toString())
    }

    @JvmStatic
    fun i(tag: String?, message: String?) {
        if (logEnabled) Log.i(tag, message.toString())
    }

    @JvmStatic
    fun v(tag: String?, message: String?) {
        if (logEnabled) Log.v(tag, message.toString())
    }

    @JvmStatic
    fun w(tag: String?, message: String?) {
        if (logEnabled) Log.w(tag, message.toString())
    }

    @JvmStatic
    fun e(tag: String?, message: String?) {
        if (logEnabled) Log.e(tag, message.toString())
    }

    @JvmStatic
    fun print(tag: String?, message: String?) = i(tag, message)
}
