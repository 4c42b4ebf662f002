/*
 * Holds one transfer result (speed, elapsed time, byte count, written under the JSON keys speed,
 * elapsed and bytes) and converts it to and from JSON, either as a string or as UTF-8 bytes in a
 * direct ByteBuffer; the byte paths wrap the string ones.
 */
package com.dranenor.speedtest.sdk.result

import OKL.DirectBufferCopier
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

@Serializable
data class TransferStop(
    @SerialName("speed")
    var speedKbps: Long,
    @SerialName("elapsed")
    var elapsedMillis: Long,
    @SerialName("bytes")
    var bytesTransferred: Long
) {
    fun toJson(): ByteBuffer {
        val encoder = StandardCharsets.UTF_8.encode(toJsonString())
        // limit is the encoded byte count; the encoder's backing array may be longer, so its
        // length is not used.
        val buffer = ByteBuffer.allocateDirect(encoder.limit())
        DirectBufferCopier.copy(encoder, buffer, encoder.array(), 0)
        return buffer
    }

    fun toJsonString(): String {
        return jsonEncoder.encodeToString(serializer(), this)
    }

    companion object {
        private val jsonEncoder = Json {}

        fun parse(json: String): TransferStop {
            return jsonEncoder.decodeFromString(serializer(), json)
        }

        fun parse(json: ByteBuffer): TransferStop {
            (json as Buffer).rewind()

            return this.parse(StandardCharsets.UTF_8.decode(json).toString())
        }
    }
}
