/*
 * Carries a trigger's type, event name and call GUID and converts it to and from JSON as a string
 * or as UTF-8 bytes in a direct ByteBuffer, with the same layout as TransferStop.
 */
package com.dranenor.speedtest.sdk.result

import OKL.DirectBufferCopier
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

@Serializable
data class TriggerCall(
    var type: String,
    var event: String,
    var callGuid: String
) {
    fun toJson(): ByteBuffer {

        val encoder = StandardCharsets.UTF_8.encode(toJsonString())
        val buffer = ByteBuffer.allocateDirect(encoder.limit())
        DirectBufferCopier.copy(encoder, buffer, encoder.array(), 0)

        return buffer
    }

    fun toJsonString(): String {
        return jsonEncoder.encodeToString(serializer(), this)
    }

    companion object {
        /**
         * Default settings, so parse throws on unknown keys or on any missing field, since no
         * property has a default.
         */
        private val jsonEncoder = Json {}

        fun parse(json: String): TriggerCall {
            return jsonEncoder.decodeFromString(serializer(), json)
        }

        fun parse(json: ByteBuffer): TriggerCall {
            (json as Buffer).rewind()

            return this.parse(StandardCharsets.UTF_8.decode(json).toString())
        }
    }
}
