/*
 * Holds a scheduled speed test's start timestamp and test number, and serializes them to JSON with
 * Gson.
 */
package com.albebex.speedtest

import com.google.gson.Gson

data class SupplementalDataScheduled(
    var startTimestamp: Double = 0.0,
    var testNumber: Int = 0
    ) {

    fun toJson(): String {
        return Gson().toJson(this)
    }
}
