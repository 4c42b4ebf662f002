/*
 * Immutable profile holding name, gid1, plmn, version, two URLs and four nested configs;
 * hasValidConfig defaults to false, and each nested config is non-nullable, defaulting to its own
 * no-argument instance.
 */
package com.albebex.wireless.activation.data.model

data class MMAConfig(
    val name: String = "",
    val gid1: String = "",
    val plmn: String = "",
    val version: Double = 0.0,
    val hasValidConfig: Boolean = false,
    val termsConditionsUrl: String = "",
    val privacyPolicyUrl: String = "",
    val dranenorBackgroundConfig: DranenorBackgroundConfig = DranenorBackgroundConfig(),
    val dranenorManualConfig: DranenorManualConfig = DranenorManualConfig(),
    val hearBeatConfig: HearBeatConfig = HearBeatConfig(),
    val dishRoadrunnerConfig: DishRoadrunnerConfig = DishRoadrunnerConfig(),
)
