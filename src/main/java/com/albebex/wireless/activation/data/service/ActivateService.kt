/*
 * Declares a Retrofit call that POSTs a JSON request body to the release-device endpoint and
 * returns a deferred Call whose response is parsed as ActivateResult.
 */
package com.albebex.wireless.activation.data.service

import com.albebex.wireless.activation.data.model.ActivateResult
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface ActivateService {

    @Headers("Content-Type: application/json")
    @POST("retail-wireless/v1/device/myAccountApp/releaseDevice")
    fun activateSim(@Body request: RequestBody): Call<ActivateResult>
}
