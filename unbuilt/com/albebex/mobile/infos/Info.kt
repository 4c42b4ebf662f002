/*
 * Holds a value with the method it came from; method defaults to the text "null".
 */
package com.albebex.mobile.infos

data class Info(var method: String = "null", var value: Any? = null) {
    override fun toString(): String {
        return "method: $method, value: $value"
    }
}
