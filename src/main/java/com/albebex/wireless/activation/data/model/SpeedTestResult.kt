/*
 * Pairs speed test figures with an integer error code, read by Gson from snake_case keys.
 */
package com.albebex.wireless.activation.data.model

import com.google.gson.annotations.SerializedName

data class SpeedTestResult(
    @SerializedName("speed_test_data")
    val data: SpeedTestData,
    @SerializedName("speed_test_error_code")
    val errorCode: Int
)
