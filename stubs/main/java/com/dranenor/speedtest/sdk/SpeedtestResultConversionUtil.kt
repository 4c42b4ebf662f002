// Stand-in for the speed test SDK's reading of a result's start and end sections (the device
// state that the SDK records): location and connection type.
package com.dranenor.speedtest.sdk

import android.net.ConnectivityManager
import com.dranenor.speedtest.sdk.result.ConnectionType
import com.dranenor.speedtest.sdk.result.Location
import java.text.ParseException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object SpeedtestResultConversionUtil {
    @Throws(ParseException::class)
    fun getLocation(section: JsonObject?): Location {
        val location = section?.get("location")?.jsonObject ?: throw ParseException("no location", 0)
        return Location(location.getValue("latitude").jsonPrimitive.double, location.getValue("longitude").jsonPrimitive.double)
    }

    /** dct 1, 0, 9 and 7 are Wi-Fi, cellular, ethernet and Bluetooth; anything else is UNKNOWN. */
    fun getConnectionType(section: JsonObject?): ConnectionType =
        when (section?.get("network")?.jsonObject?.get("dct")?.jsonPrimitive?.intOrNull) {
            ConnectivityManager.TYPE_WIFI -> ConnectionType.WIFI
            ConnectivityManager.TYPE_MOBILE -> ConnectionType.CELLULAR
            ConnectivityManager.TYPE_ETHERNET -> ConnectionType.ETHERNET
            ConnectivityManager.TYPE_BLUETOOTH -> ConnectionType.BLUETOOTH
            else -> ConnectionType.UNKNOWN
        }
}
