/*
 * Lists the fixed event and user-attribute names, each constant carrying in trackingName the exact
 * string to report.
 */
package com.albebex.logger

/**
 * trackingName, not the enum name, is the string sent; casing varies, e.g.
 * DRANENOR_MANUAL_CONFIG_FETCH_ERROR sends "Manual_SpeedTest_config_fetch_fail".
 */
enum class AnalyticsEvents(val trackingName: String) {
    //SpeedTest
    APP_START("app_start"),
    APP_CLOSE("app_close"),
    SIM_CARD_POPUP("sim_card_popup"),
    SIM_CARD_INSERTED("sim_card_inserted"),
    NETWORK_LOST("network_lost"),
    NETWORK_AVAILABLE("network_available"),
    NETWORK_UNAVAILABLE("network_unavailable"),
    SPEEDTEST_INIT_FAIL("speedtest_init_fail"),
    DRANENOR_MANUAL_CONFIG_FETCH_ERROR("Manual_${"SpeedTest_config_fetch_fail"}"),
    DRANENOR_ADHOC_CONFIG_FETCH_ERROR("Adhoc_${"SpeedTest_config_fetch_fail"}"),
    DRANENOR_BG_SCAN_CONFIG_FETCH_ERROR("BGScan_${"SpeedTest_config_fetch_fail"}"),
    /**
     * Unlike the three constants above it, this string has no SpeedTest part: it sends
     * "BGSpeed_config_fetch_fail".
     */
    DRANENOR_BG_Speed_CONFIG_FETCH_ERROR("BGSpeed_config_fetch_fail"),
    SPEEDTEST_FAIL("speedtest_fail"),
    SPEEDTEST_UPLOAD_FAIL("speedtest_upload_fail"),

    //user
    DEVICE_ID("Device_ID"),
    USER_ID("userId"),
    APP_OPTIN("App_Optin"),
    APP_OPTOUT("App_Optout"),
    LOCATION_OFF("Location_Off"),
    /**
     * The sent string, "Notification_perm_not_granted", states the missing grant that the constant
     * name leaves out.
     */
    NOTIFICATION_PERM("Notification_perm_not_granted")
}
