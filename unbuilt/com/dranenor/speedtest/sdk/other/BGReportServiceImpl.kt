/*
 * Subclass of j that injects itself into the SpeedtestSDK instance and reports initialization as
 * already complete.
 */
package com.dranenor.speedtest.sdk.other

import android.content.Context
import android.content.Intent
import com.dranenor.speedtest.sdk.SpeedtestSDK
import com.dranenor.speedtestengine.reporting.bgreports.j
import io.reactivex.Completable

class BGReportServiceImpl : j() {

    override fun inject() {
        SpeedtestSDK.getInstance().injectBGReportService(this)

    }

    override fun initialize(): Completable {
        return Completable.complete()
    }

    companion object {

        /**
         * Builds an explicit Intent for this service and passes it to j.a with the trigger and
         * reportType before returning it.
         */
        fun intent(
                context: Context,
                trigger: String,
                reportType: Int
        ): Intent {
            return Intent(context, BGReportServiceImpl::class.java).apply {
                j.a(this, trigger, reportType)
            }
        }
    }
}
