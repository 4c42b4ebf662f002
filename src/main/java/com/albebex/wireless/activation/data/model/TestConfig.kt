/*
 * Describes one test configuration, keyed by plmn, gid1 and customer id.
 */
package com.albebex.wireless.activation.data.model

data class TestConfig(
    val plmn: String = "",
    val gid1: String = "",
    val customerId: String = "",
    val testConfig: String = ""
)
