/*
 * Wraps a single Result and derives values from it. The ISP name comes from its config, and the
 * start and end locations and connection types come from SpeedtestResultConversionUtil. Carrier
 * details are parsed from the "network" JSON object of the start section. Every value is
 * recomputed on each access, and none is cached.
 */
package com.dranenor.speedtest.sdk

import OKL.StringOrEmpty
import android.net.ConnectivityManager
import android.text.TextUtils
import com.dranenor.speedtest.sdk.result.CarrierInfo
import com.dranenor.speedtest.sdk.result.ConnectionType
import com.dranenor.speedtest.sdk.result.Location
import com.dranenor.speedtest.sdk.result.Result
import java.text.ParseException
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class SpeedtestResult(val resultObj: Result) {

    val result: Result
        get() = resultObj

    val ISPName: String
        get() {
            // Read straight from the config section on each access.
            return resultObj.config.isp
        }

    /**
     * Any ParseException from the location conversion propagates to the caller.
     */
    @Throws(ParseException::class)
    fun getEndLocation(): Location {
        return SpeedtestResultConversionUtil.getLocation(resultObj.end)
    }

    @Throws(ParseException::class)
    fun getStartLocation(): Location {
        return SpeedtestResultConversionUtil.getLocation(resultObj.start)
    }

    /**
     * Takes the integer "dct" from the section's "network" object and matches it against Android
     * ConnectivityManager type constants. A missing section, network object or dct, or an
     * unmatched type, stays UNKNOWN. A dct that is not an integer primitive throws from
     * kotlinx.serialization instead of falling back.
     */
    private fun getConnectionType(section: JsonObject?): ConnectionType {
        var connectionType = ConnectionType.UNKNOWN

        section?.let {
            val networkMap = it["network"]?.jsonObject
            networkMap?.let { networkMap ->
                networkMap["dct"]?.let { networkType ->
                    when (networkType.jsonPrimitive.int) {
                        ConnectivityManager.TYPE_WIFI -> connectionType = ConnectionType.WIFI
                        ConnectivityManager.TYPE_MOBILE -> connectionType = ConnectionType.CELLULAR
                        ConnectivityManager.TYPE_ETHERNET -> connectionType = ConnectionType.ETHERNET
                        ConnectivityManager.TYPE_BLUETOOTH -> connectionType = ConnectionType.BLUETOOTH
                    }
                }
            }
        }
        return connectionType
    }

    /**
     * Unlike endConnectionType, start is passed without a null check.
     */
    val startConnectionType: ConnectionType
        get() = SpeedtestResultConversionUtil.getConnectionType(resultObj.start)

    val endConnectionType: ConnectionType
        get() {
            // A missing end section yields UNKNOWN without calling the conversion utility.
            return if (resultObj.end != null)
                SpeedtestResultConversionUtil.getConnectionType(resultObj.end)
            else
                ConnectionType.UNKNOWN
        }

    /**
     * Attempts to retrieve the carrier information from the start section of a Speedtest [resultObj].
     *
     * @return CarrierInfo
     */
    val carrierInfo : CarrierInfo?
    get() {

        val startObject = resultObj.start
        var carrierInfo : CarrierInfo? = null
        var mnc = ""
        var mcc = ""
        var carrierName: String? = null
        var isoCountryCode = ""

        // Without a "network" object in the start section, every field stays at its default and
        // the result is null.
        startObject["network"]?.jsonObject?.let {

            // The first three characters become the MCC and the remainder the MNC. For example,
            // "310260" gives MCC "310" and MNC "260", while "310" gives an empty MNC. Values
            // shorter than three characters leave both empty.
            it["networkOperator"]?.jsonPrimitive?.content?.let { networkOperator ->
                if (!TextUtils.isEmpty(networkOperator) && networkOperator.length >= 3) {
                    mcc = networkOperator.substring(0, 3)
                    mnc = networkOperator.substring(3)
                }
            }

            // Only the presence of networkOperatorName decides whether a CarrierInfo is built.
            it["networkOperatorName"]?.jsonPrimitive?.content?.let { networkOperatorName ->
                carrierName = StringOrEmpty.strOrEmpty(networkOperatorName)
            }

            it["networkOperatorCountry"]?.jsonPrimitive?.content?.let { networkOperatorCountry ->
                isoCountryCode = StringOrEmpty.strOrEmpty(networkOperatorCountry)
            }

            // Even if MCC and MNC were parsed, no name means null is returned.
            carrierName?.let { cName ->
                carrierInfo = CarrierInfo(
                    carrierName = cName,
                    carrierMCC = mcc,
                    carrierMNC = mnc,
                    isoCountryCode = isoCountryCode
                )
            }
        }

        return carrierInfo
    }

}
