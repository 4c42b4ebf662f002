// Stand-in for the speed test SDK's obfuscated internal helpers (package OKL) that the SDK's
// in-tree files call: only the members they call.
package OKL

import java.nio.ByteBuffer
import kotlinx.serialization.json.JsonBuilder

/** Copies the bytes of a heap buffer into a direct buffer, which is then ready to be read. */
object DirectBufferCopier {
    fun copy(src: ByteBuffer, dst: ByteBuffer, array: ByteArray, offset: Int) {
        dst.put(array, src.arrayOffset() + offset, src.limit() - offset)
        dst.flip()
    }
}

/** The SDK's settings for its JSON: unknown keys are skipped on reading, defaults written. */
object JsonOptionsApplier {
    fun configure(builder: JsonBuilder, name: String, ignoreUnknownKeys: Boolean, encodeDefaults: Boolean) {
        builder.ignoreUnknownKeys = ignoreUnknownKeys
        builder.encodeDefaults = encodeDefaults
    }
}

object StringOrEmpty {
    fun strOrEmpty(value: String?): String = value ?: ""
}

/** What the SDK may do with the device's location. */
interface LocationPermission

enum class PermissionName { FINE }

class FineBackgroundPermission(val name: PermissionName, val state: AppProcessState) : LocationPermission

class DeniedPermission private constructor() : LocationPermission {
    companion object {
        @JvmField
        val INSTANCE = DeniedPermission()
    }
}
