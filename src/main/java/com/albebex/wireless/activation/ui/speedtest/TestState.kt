/*
 * Sealed set of speed test states: six stages carry default integer codes 0 to 5, and two failure
 * states carry a message.
 */
package com.albebex.wireless.activation.ui.speedtest

sealed class TestState {
    data class Idle(val value: Int = 0) : TestState()
    data class Preparing(val value: Int = 1) : TestState()
    data class Configuring(val value: Int = 2) : TestState()
    data class Pinging(val value: Int = 3) : TestState()
    data class Downloading(val value: Int = 4) : TestState()
    data class Uploading(val value: Int = 5) : TestState()
    /**
     * Failure states carry no code, and their message may be null.
     */
    data class ConfigureFailed(val message: String?) : TestState()
    data class TestFailed(val message: String?) : TestState()
}
