/*
 * Holds one speed test result as a serializable record and converts it to and from JSON text. Both
 * parse overloads end in one shared Json instance built from JsonSettings, and toJson reuses
 * toJsonString, so encoding and decoding share a configuration.
 */
package com.dranenor.speedtest.sdk.result

import OKL.DirectBufferCopier
import com.dranenor.speedtest.sdk.result.video.VideoResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

@Serializable
data class Result(
    var guid: String,
    var app: AppData,
    var device: JsonObject,
    var trigger: JsonObject? = null,
    var config: Config,
    var user: JsonObject,
    var upload: Upload? = null,
    var download: Transfer? = null,
    var httpDownload: Transfer? = null,
    var latency: Latency? = null,
    var packetLoss: PacketLoss? = null,
    var httpGet: HttpGet? = null,
    var serverSelection: ServerSelection? = null,
    var traceroute: Traceroutes? = null,
    var supplementalData: JsonObject? = null,
    var start: JsonObject,
    var end: JsonObject? = null,

    // Serialized under the key "save".
    @SerialName("save")
    var resultUpload: ResultUpload? = null,

    var events: JsonArray? = null,
    var video: VideoResult? = null,
) {

    companion object {

        private val jsonEncoder: Json = Json {
            JsonSettings(this)
        }

        fun parse(json: ByteBuffer): Result {
            (json as Buffer).rewind()
            return parse(StandardCharsets.UTF_8.decode(json).toString())
        }

        fun parse(json: String): Result {
            return jsonEncoder.decodeFromString<Result>(json)
        }
    }

    fun toJson(): ByteBuffer {
        // Copy the encoded result to a DirectByteBuffer
        val buffer = StandardCharsets.UTF_8.encode(this.toJsonString())
        // Sized by limit, not capacity, because the encoder's heap buffer can be larger than the
        // bytes it holds.
        val directBuffer =
            ByteBuffer.allocateDirect(buffer.limit())
        DirectBufferCopier.copy(buffer, directBuffer, buffer.array(), 0)
        return directBuffer
    }

    fun toJsonString(): String {
        return jsonEncoder.encodeToString(this)
    }

}
