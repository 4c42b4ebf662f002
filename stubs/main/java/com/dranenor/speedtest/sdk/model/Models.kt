// Stand-in for the speed test SDK's model types (its engine is native code that no registry
// serves): only the members that the app and the SDK's in-tree files use.
package com.dranenor.speedtest.sdk.model

import kotlinx.serialization.Serializable

enum class ConnectionType { UNKNOWN, CELLULAR, WIFI, ETHERNET, BLUETOOTH }

enum class LogLevel { TRACE, DEBUG, INFO, WARNING, ERROR }

enum class ThroughputStage { LATENCY, DOWNLOAD, UPLOAD, PACKETLOSS }

/** Mean round-trip time and mean difference between consecutive round trips. */
@Serializable
data class LatencyResult(val latencyMillis: Double, val jitterMillis: Double)

/** Bytes moved so far, the time they took, and the speed that gives. */
@Serializable
data class TransferResult(val bytes: Long, val durationMillis: Double, val speedMbps: Double)

/** Probes sent to the server, and how many of them it did not answer. */
@Serializable
data class PacketlossResult(val sent: Int, val lost: Int)

data class ThroughputResult(
    val latency: LatencyResult,
    val download: TransferResult,
    val upload: TransferResult,
    val packetLoss: PacketlossResult,
)

/** The server that a test measured against. */
@Serializable
data class ServerSelection(val url: String)
