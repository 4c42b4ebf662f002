/*
 * Closed set of outcomes: a fetched TestConfig or an error.
 */
package com.albebex.wireless.activation.data.model

sealed class TestConfigEvent {
    data class GetTestConfig(val testConfig: TestConfig) : TestConfigEvent()
    /**
     * A singleton object, because the error case carries no data.
     */
    object OnError : TestConfigEvent()
}
