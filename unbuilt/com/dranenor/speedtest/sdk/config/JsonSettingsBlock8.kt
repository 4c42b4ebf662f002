package com.dranenor.speedtest.sdk.config

import OKL.JsonOptionsApplier
import kotlinx.serialization.json.JsonBuilder

/**
 * Holds no state, so the same instance can configure every Json builder.
 */
internal object JsonSettingsBlock8 : (JsonBuilder) -> Unit {
    override fun invoke(json: JsonBuilder) {
        // Configuration block passed to the Json { } builder
        JsonOptionsApplier.applyOptions(json, "\$this\$Json", true, true)
    }
}
