/*
 * Connection details; only deviceInfo is mutable, defaulting to null until set.
 */
package com.albebex.speedtest

data class SpeedTestInfo(
    val carrierName: String,
    val connectionType: ConnectionType,
    val ispName: String,
    var deviceInfo: String? = null
)
