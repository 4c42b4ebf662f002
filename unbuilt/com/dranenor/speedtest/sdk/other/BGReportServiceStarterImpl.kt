/*
 * Implements Y by starting BGReportServiceImpl through the held Context, using the intent that
 * BGReportServiceImpl.intent builds from the trigger and report type.
 */
package com.dranenor.speedtest.sdk.other

import OKL.Y
import android.content.Context

class BGReportServiceStarterImpl(private val context: Context) : Y {

    override fun startService(trigger: String, reportType: Int) {
        context.startService(
                BGReportServiceImpl.intent(
                        context,
                        trigger,
                        reportType
                )
        )
    }
}
