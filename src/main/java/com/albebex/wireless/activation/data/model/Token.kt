/*
 * Gson model of a token response; expires_in is kept as a String, not a number.
 */
package com.albebex.wireless.activation.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson can leave these non-null fields null when a key is absent.
 */
data class Token(
    @SerializedName("token_type")
    val token_type: String,
    @SerializedName("access_token")
    val access_token: String,
    @SerializedName("scope")
    val scope: String,
    @SerializedName("expires_in")
    val expires_in: String,

)
