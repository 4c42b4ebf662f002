/*
 * Sends a device reference and fetches the test configuration for a network, each as a Single from
 * DeviceConfigService. Every call builds a new Retrofit client without the Basic-auth interceptor,
 * so authorization comes from the string the caller passes.
 */
package com.albebex.wireless.activation.data.repository

import com.albebex.wireless.activation.data.model.DeviceReferenceBody
import com.albebex.wireless.activation.data.model.DeviceReferenceResponse
import com.albebex.wireless.activation.data.model.TestConfigList
import com.albebex.wireless.activation.data.net.ApiProvider
import com.albebex.wireless.activation.data.service.DeviceConfigService
import com.albebex.wireless.activation.utils.CredentialsManager
import io.reactivex.rxjava3.core.Single

class DeviceConfigRepository(private val credentialsManager: CredentialsManager) {
    /**
     * Nothing is sent until the returned Single is subscribed.
     */
    fun sendDeviceReference(authorization: String, deviceReferenceBody: DeviceReferenceBody): Single<DeviceReferenceResponse> {
        return ApiProvider(credentialsManager)
            .getRetrofit(false)
            .create(DeviceConfigService::class.java)
            .sendDeviceReference(authorization, deviceReferenceBody)
    }

    fun getDeviceConfig(authorization: String, plmn: String, gid1: String): Single<TestConfigList> {
        return ApiProvider(credentialsManager)
            .getRetrofit(false)
            .create(DeviceConfigService::class.java)
            .getDeviceConfig(authorization, plmn, gid1)
    }
}
