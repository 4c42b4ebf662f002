/*
 * Immutable settings for speed tests and background scans with per-roaming flags; a default-built
 * instance has every flag false and both intervals zero.
 */
package com.albebex.wireless.activation.data.model

data class DranenorBackgroundConfig(
    val sdkEnabled: Boolean = false,
    val speedTest: String = "",
    val backgroundScan: String = "",
    val speedTestInterval: Int = 0,
    val bgScanInterval: Int = 0,
    val allowBgScanOnDomRoam: Boolean = false,
    val allowBgScanOnIntRoam: Boolean = false,
    val allowSpeedTestOnDomRoam: Boolean = false,
    val allowSpeedTestOnIntRoam: Boolean = false
)
