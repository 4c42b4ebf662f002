/*
 * Declares two Retrofit calls that each return an RxJava Single and take the full Authorization
 * header value from the caller. One posts a DeviceReferenceBody, and the other fetches the test
 * configuration list.
 */
package com.albebex.wireless.activation.data.service

import com.albebex.wireless.activation.data.model.DeviceReferenceBody
import com.albebex.wireless.activation.data.model.DeviceReferenceResponse
import com.albebex.wireless.activation.data.model.TestConfigList
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface DeviceConfigService {

    @POST("wireless/wholesale/mma/app/v1/deviceReference")
    fun sendDeviceReference(
        @Header("Authorization") auth: String,
        @Body deviceReferenceBody: DeviceReferenceBody,
    ): Single<DeviceReferenceResponse>

    /**
     * The plmn and gid1 values are sent as URL query parameters, and each one selects which
     * configuration comes back.
     */
    @GET("wireless/wholesale/mma/internal/v1/testConfig")
    fun getDeviceConfig(
        @Header("Authorization") auth: String,
        @Query("plmn") plmn: String,
        @Query("gid1") gid1: String,
    ): Single<TestConfigList>
}
