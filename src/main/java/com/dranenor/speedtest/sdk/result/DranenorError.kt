package com.dranenor.speedtest.sdk.result

import OKL.DirectBufferCopier
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

@Serializable
data class DranenorError(
    /**
     * The error code.
     *
     * @return The code
     */
    @SerialName("errorCode") var code: Long,

    /**
     * The type of error that occurred.
     *
     * @return The type
     */
    @Serializable(with = ErrorTypeSerializer::class) var type: ErrorType,

    /**
     * A human-readable string describing the error.
     *
     * @return The message
     */
    var message: String,

    /**
     * The underlying causes of this error, if any.
     */
    var causes: Array<DranenorError>? = null,

    /**
     * Additional information about the error, if any.
     */
    var extraInfo: JsonObject? = null,

    ) {
    /**
     * This makes a copy of the json as a direct ByteBuffer
     */
    fun toJson(): ByteBuffer {
        val buf = StandardCharsets.UTF_8.encode(toJsonString())
        // Sized by limit, not capacity: the encoder's buffer can be larger than the bytes it
        // wrote.
        val dst = ByteBuffer.allocateDirect(buf.limit())
        DirectBufferCopier.copy(buf, dst, buf.array(), 0)
        return dst
    }

    fun toJsonString(): String {
        return jsonEncoder.encodeToString(serializer(), this)
    }

    companion object {

        /**
         * Shared by encoding and parsing, so toJsonString output parses back under the same
         * settings.
         */
        private val jsonEncoder = Json { JsonSettings(this) }

        fun parse(json: ByteBuffer): DranenorError {
            // Decode from index 0 up to the limit even if the buffer was read before; decoding
            // leaves position at the limit. The cast binds the call to Buffer.rewind(), which
            // every runtime has.
            (json as Buffer).rewind()
            return parse(StandardCharsets.UTF_8.decode(json).toString())
        }

        fun parse(json: String): DranenorError {
            return jsonEncoder.decodeFromString(serializer(), json)
        }
    }
}
