/*
 * Carries a test id, the app version and extra DataPairs entries, serialized to JSON with Gson.
 */
package com.albebex.speedtest

import com.google.gson.Gson

data class SupplementalData(
    var myTestId: String,
    var appVersion: String,
    // placeholder for any additional fields
    var extraFields: ArrayList<DataPairs>
    ) {

    fun toJson(): String {
        val json = Gson().toJson(this)
        return json
    }
}
