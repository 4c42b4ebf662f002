/*
 * Immutable value pair of ping and jitter, compared by value.
 */
package com.albebex.speedtest

data class Latency(
    val pingMs: Double,
    val jitterMs: Double
)
