/*
 * Declares a form-encoded POST to the OAuth2 token endpoint. Each map entry becomes one form
 * field, and the result arrives as a Single of Token.
 */
package com.albebex.wireless.activation.data.service

import com.albebex.wireless.activation.data.model.Token
import io.reactivex.rxjava3.core.Single
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface TokenService {

    @FormUrlEncoded
    @POST("generic/platform/v1/oauth2/token")
    fun getAccessToken(@FieldMap params: Map<String, String>): Single<Token>
}
