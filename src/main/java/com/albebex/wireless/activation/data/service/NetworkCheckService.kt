/*
 * Declares a JSON POST with no body to the status endpoint, and leaves its response untyped as
 * Any.
 */
package com.albebex.wireless.activation.data.service

import retrofit2.Call
import retrofit2.http.Headers
import retrofit2.http.POST

interface NetworkCheckService {

    @Headers("Content-Type: application/json")
    @POST("retail-wireless/v1/device/myAccountApp/status")
    fun checkNetwork(): Call<Any>
}
