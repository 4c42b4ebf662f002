/*
 * Wraps a list of TestConfig entries, empty when none is given.
 */
package com.albebex.wireless.activation.data.model

data class TestConfigList(
    val testConfigList: List<TestConfig> = emptyList()
)
