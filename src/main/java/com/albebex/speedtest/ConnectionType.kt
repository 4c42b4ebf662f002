/*
 * Enumerates network link kinds, with UNKNOWN for unclassified links.
 */
package com.albebex.speedtest

enum class ConnectionType {
    UNKNOWN, CELLULAR, WIFI, ETHERNET, BLUETOOTH

}
