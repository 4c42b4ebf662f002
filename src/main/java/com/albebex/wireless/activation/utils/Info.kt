/*
 * Pairs a method label, defaulting to the text "null", with any value.
 */
package com.albebex.wireless.activation.utils

data class Info(var method: String = "null", var value: Any? = null) {
    override fun toString(): String {
        return "method: $method, value: $value"
    }
}
