// Stand-in for the speed test SDK's result types that Result, SpeedtestResult and DranenorError
// name: only the members they use. A section measured by a model type is that type.
package com.dranenor.speedtest.sdk.result

import com.dranenor.speedtest.sdk.model.LatencyResult
import com.dranenor.speedtest.sdk.model.PacketlossResult
import com.dranenor.speedtest.sdk.model.TransferResult
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

typealias Latency = LatencyResult
typealias Transfer = TransferResult
typealias Upload = TransferResult
typealias PacketLoss = PacketlossResult
typealias ServerSelection = com.dranenor.speedtest.sdk.model.ServerSelection
typealias ConnectionType = com.dranenor.speedtest.sdk.model.ConnectionType

@Serializable
data class AppData(val packageName: String, val sdkVersion: String)

/** The config that the test ran, and the ISP that the server named for the device. */
@Serializable
data class Config(val name: String, val isp: String)

/** The server's answer to the result upload. */
@Serializable
data class ResultUpload(val response: String)

@Serializable
class HttpGet

@Serializable
class Traceroutes

data class CarrierInfo(
    val carrierName: String,
    val carrierMCC: String,
    val carrierMNC: String,
    val isoCountryCode: String,
)

data class Location(val latitude: Double, val longitude: Double)

/** What failed: fetching the config, running the test, or uploading its result. */
enum class ErrorType { CONFIG, TEST, UPLOAD }

object ErrorTypeSerializer : KSerializer<ErrorType> {
    override val descriptor = PrimitiveSerialDescriptor("ErrorType", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: ErrorType) = encoder.encodeString(value.name)

    override fun deserialize(decoder: Decoder) = ErrorType.valueOf(decoder.decodeString())
}
