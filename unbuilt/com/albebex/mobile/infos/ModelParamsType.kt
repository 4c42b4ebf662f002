package com.albebex.mobile.infos

/**
 * These are the keys for model listeners. Only the SIM card and network models accept
 * registrations.
 */
enum class ModelParamsType {
    /*---------- Sim Card Model ----------*/

    /**
     * is sim card inserted
     */
    IS_SIM_INSERTED,

    /**
     * sim card state changed
     */
    SIM_STATE_CHANGED,

    /**
     * is internet connected
     */
    IS_NETWORK_CONNECTED,

    /**
     * is WiFi network enabled
     */
    IS_WIFI_NETWORK_ENABLED,

    /**
     * is mobile network enabled
     */
    IS_MOBILE_NETWORK_ENABLED,

    /**
     * Mobile network type
     */
    MOBILE_NETWORK_TYPE,

    /**
     * has Carrier Privileges
     */
    HAS_CARRIER_PRIVILEGES
}
