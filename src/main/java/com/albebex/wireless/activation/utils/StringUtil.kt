/*
 * Small extension helpers that parse strings to doubles and map booleans to "yes"/"no".
 */
package com.albebex.wireless.activation.utils

fun String.parseToDouble(): Double {
    return this.toDoubleOrNull() ?: 0.0
}


fun Boolean.toAttributeValue(): String {
    return if (this) {
        "yes"
    } else {
        "no"
    }
}
