/*
 * Wraps one environment value string as an immutable data class.
 */
package com.albebex.wireless.activation.data.model

data class EnvironmentData(val envValue: String)
