/*
 * Configures the kotlinx Json builder behind DranenorError's encoder and parser by handing the
 * builder to JsonOptionsApplier.configure.
 */
package com.dranenor.speedtest.sdk.result

import OKL.JsonOptionsApplier
import kotlinx.serialization.json.JsonBuilder

internal object JsonSettings : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        JsonOptionsApplier.configure(builder, "\$this\$Json", true, true)
    }
}
