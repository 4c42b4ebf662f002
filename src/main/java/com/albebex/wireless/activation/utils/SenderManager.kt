/*
 * Sends a speed test result, serialised to a JSON string extra, as an explicit broadcast to one
 * named receiver class in a given package.
 */
package com.albebex.wireless.activation.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.albebex.wireless.activation.data.model.SpeedTestResult
import com.google.gson.Gson

class SenderManager(private val context: Context) {

    fun sendDataToBroadcast(speedTestResult: SpeedTestResult, receiverPackage: String, receiverClass: String) {
        val speedTestResultString = Gson().toJson(speedTestResult)
        val intent = Intent()
        intent.action = "dish.wireless.activation.action.ACTION_SPEED_TEST_RESULT_DATA"
        // Assigning flags replaces any others; this one lets the broadcast reach a receiver whose
        // package is in the stopped state.
        intent.flags = Intent.FLAG_INCLUDE_STOPPED_PACKAGES
        intent.component = ComponentName(receiverPackage, receiverClass)
        intent.putExtra("extra_speed_test_result", speedTestResultString)

        context.sendBroadcast(intent)
    }
}
