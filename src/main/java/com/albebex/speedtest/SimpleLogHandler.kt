/*
 * Forwards SDK log messages to DLog under the SpeedtestSDK tag, mapping each level to its matching
 * call.
 */
package com.albebex.speedtest

import com.albebex.logger.DLog
import com.dranenor.speedtest.sdk.handler.LogHandler
import com.dranenor.speedtest.sdk.model.LogLevel

class SimpleLogHandler : LogHandler {
    override fun onLogMessage(message: String, level: LogLevel) {

        when (level) {
            LogLevel.DEBUG -> DLog.d("SpeedtestSDK", message)
            LogLevel.INFO -> DLog.i("SpeedtestSDK", message)
            LogLevel.WARNING -> DLog.w("SpeedtestSDK", message)
            LogLevel.ERROR -> DLog.e("SpeedtestSDK", message)
            // TRACE messages are dropped, and no DLog call is made.
            LogLevel.TRACE -> {
            }
        }
    }
}
