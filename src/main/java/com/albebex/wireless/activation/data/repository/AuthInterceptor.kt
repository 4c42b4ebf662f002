/*
 * Adds a Basic Authorization header to every request, built from the client id and secret read
 * from CredentialsManager each time, and replaces any Authorization header the request already
 * has.
 */
package com.albebex.wireless.activation.data.repository

import com.albebex.wireless.activation.utils.CredentialsManager
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(private val credentialsManager: CredentialsManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val credentials = Credentials.basic(credentialsManager.getApiClientId(), credentialsManager.getApiClientSecret())
        val request = chain.request()
        val authenticatedRequest = request.newBuilder()
            .header("Authorization", credentials)
            .build()
        return chain.proceed(authenticatedRequest)
    }
}
