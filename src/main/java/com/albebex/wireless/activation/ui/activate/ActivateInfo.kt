/*
 * Holds SIM activation fields, empty by default, and serializes them to JSON via Gson, keeping
 * null fields.
 */
package com.albebex.wireless.activation.ui.activate

import com.google.gson.GsonBuilder

data class ActivateInfo(
  var imei: String = "",
  var supi: String = "",
  var iccid: String = "",
  var pin: String = ""
) {
  fun toJson(): String {
    val builder = GsonBuilder().serializeNulls()
    val gson = builder.create()
    return gson.toJson(this, ActivateInfo::class.java)
  }
}
