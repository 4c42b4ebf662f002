/*
 * Outcome of a call: a success value, a failure Throwable, or a cancel message.
 */
package com.albebex.wireless.activation.data.net

sealed class NetResult {
    data class OnSuccess<out T>(val result: T) : NetResult()
    data class OnFailed(val error: Throwable): NetResult()
    data class OnCanceled(val canceled: String): NetResult()
}
