package com.albebex.mobile.infos

/**
 * Used to route listener registration. In InfoManager, only SIM_CARD and NETWORK are acted on.
 */
enum class ModelType {
    /**
     * sim card info
     */
    SIM_CARD,

    /**
     * network info
     */
    NETWORK,

    /**
     * battery info
     */
    BATTERY,

    /**
     * data usage info
     */
    DATA_USAGE,

    /**
     * storage usage info
     */
    STORAGE_USAGE,

    /**
     * build info
     */
    BUILD,

    /**
     * power status
     */
    POWER,

    /**
     * base station
     */
    BASE_STATION,

    /**
     * app info
     */
    APP,

    /**
     * memory info
     */
    MEMORY,

    /**
     * bluetooth info
     */
    BLUETOOTH,

    /**
     * web test
     */
    WEB_TEST
}
