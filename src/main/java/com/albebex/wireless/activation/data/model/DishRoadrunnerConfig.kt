/*
 * Holds feature on/off flags and integer settings, all fixed at construction.
 */
package com.albebex.wireless.activation.data.model

data class DishRoadrunnerConfig (
    val sdkEnabled: Boolean,
    val drCallEventEnabled: Boolean,
    val drScanEnabled: Boolean,
    val drWiFiScanEnabled: Boolean,
    val kafkaState: Int,
    val kafkaUpload: Int,
    val scanInterval: Int,
    val allowOnDomRoam: Boolean,
    val allowOnIntRoam: Boolean
) {
    /**
     * Default instance where every flag is false and every number is zero.
     */
    constructor() : this(false, false, false, false, 0, 0, 0, false, false)
}
