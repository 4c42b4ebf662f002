package com.albebex.wireless.activation.data.model

import com.google.gson.annotations.SerializedName

/**
 * Body of the releaseDevice answer; ActivateRepository compares message with "Success".
 */
data class ActivateResult(
    @SerializedName("message")
    val message: String?
)
