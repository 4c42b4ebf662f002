/*
 * Carries one flag that turns an SDK on; it is off unless set.
 */
package com.albebex.wireless.activation.data.model

data class VolcanoConfig(
    val sdkEnabled: Boolean = false
)
