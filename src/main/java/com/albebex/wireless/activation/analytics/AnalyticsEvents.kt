/*
 * Lists app lifecycle, SIM card and network events, each paired with a lowercase snake_case
 * tracking name string.
 */
package com.albebex.wireless.activation.analytics

enum class AnalyticsEvents(val trackingName: String) {
    APP_START("app_start"),
    APP_CLOSE("app_close"),
    SIM_CARD_POPUP("sim_card_popup"),
    SIM_CARD_INSERTED("sim_card_inserted"),
    NETWORK_LOST("network_lost"),
    NETWORK_AVAILABLE("network_available"),
    NETWORK_UNAVAILABLE("network_unavailable"),
}
