/*
 * Requests an access token with the client-credentials grant, using a Retrofit client that carries
 * the Basic-auth header, so the client id and secret identify the app.
 */
package com.albebex.wireless.activation.data.repository

import com.albebex.wireless.activation.data.model.Token
import com.albebex.wireless.activation.data.net.ApiProvider
import com.albebex.wireless.activation.data.service.TokenService
import com.albebex.wireless.activation.utils.CredentialsManager
import io.reactivex.rxjava3.core.Single

class TokenRepository(private val credentialsManager: CredentialsManager) {
    fun getToken(): Single<Token> {
        return ApiProvider(credentialsManager)
            .getRetrofit(true)
            .create(TokenService::class.java)
            .getAccessToken(getParams())
    }

    /**
     * A LinkedHashMap keeps the parameters in insertion order, and only grant_type is set.
     */
    private fun getParams(): Map<String, String> {
        val params: MutableMap<String, String> = LinkedHashMap()
        params["grant_type"] = "client_credentials"
        return params
    }
}
