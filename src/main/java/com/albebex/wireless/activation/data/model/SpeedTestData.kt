/*
 * Holds one speed test's measured figures; every field defaults to empty or zero.
 */
package com.albebex.wireless.activation.data.model

data class SpeedTestData(
    val ips: String = "",
    val phoneInfo: String = "",
    val ping: Double = 0.0,
    val jitter: Double = 0.0,
    val loss: Double = 0.0,
    val downloadMbps: Double = 0.0,
    val uploadMbps: Double = 0.0
)
