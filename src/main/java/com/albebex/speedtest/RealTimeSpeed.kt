/*
 * Immutable snapshot of bytes, duration, speed and progress, compared by value.
 */
package com.albebex.speedtest

data class RealTimeSpeed(  val mBytes: Long,
                           val mDurationMillis:Double,
                           val mSpeedMbps: Double,
                           val progressPercentage: Float)
