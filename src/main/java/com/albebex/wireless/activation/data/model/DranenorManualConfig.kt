/*
 * Immutable manual-test settings; by default every Boolean flag is false.
 */
package com.albebex.wireless.activation.data.model

data class DranenorManualConfig(
    val sdkEnabled: Boolean = false,
    val manualTestConfig: String = "",
    val allowOnDomRoam: Boolean = false,
    val allowOnIntRoam: Boolean = false
)
