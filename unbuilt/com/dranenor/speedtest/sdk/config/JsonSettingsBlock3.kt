package com.dranenor.speedtest.sdk.config

import OKL.JsonOptionsApplier
import kotlinx.serialization.json.JsonBuilder

/**
 * Stateless object, so one instance can configure any number of Json builders.
 */
internal object JsonSettingsBlock3 : (JsonBuilder) -> Unit {
    override fun invoke(json: JsonBuilder) {
        // Configuration block passed to the Json { } builder
        JsonOptionsApplier.applyOptions(json, "\$this\$Json", true, true)
    }
}
