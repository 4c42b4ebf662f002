/*
 * Pairs a method name with any value, and toString prints both.
 */
package com.albebex.wireless.activation.roadrunner.model

data class Info(
    var method: String = "null",
    var value: Any? = null
) {
    override fun toString(): String {
        return "method: $method, value: $value"
    }
}
