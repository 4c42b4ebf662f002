/*
 * Lists the kinds of device events whose details EventManager records.
 */
package com.albebex.wireless.activation

enum class Event {
    SETTING_EVENT,
    NETWORK_EVENT,
    BOOT_EVENT,
    SHUTDOWN_EVENT,
    INSTALL_EVENT,
    UNINSTALL_EVENT
}
