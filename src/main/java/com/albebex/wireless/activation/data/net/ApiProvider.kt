/*
 * Builds a new Retrofit client on every call, pointed at the base URL from CredentialsManager,
 * with Gson for bodies and RxJava3 so services can return Single. Callers choose whether requests
 * get Basic auth, and request logging is added only while DLog is on.
 */
package com.albebex.wireless.activation.data.net

import com.albebex.logger.DLog
import com.albebex.wireless.activation.data.repository.AuthInterceptor
import com.albebex.wireless.activation.utils.CredentialsManager
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiProvider(private val credentialsManager: CredentialsManager) {
    fun getRetrofit(useAuthInterceptor: Boolean): Retrofit {
        val okHttpClientBuilder = OkHttpClient.Builder()
        if (useAuthInterceptor) {
            // Added as an application interceptor, so it runs before the network interceptor
            // below.
            okHttpClientBuilder.addInterceptor(AuthInterceptor(credentialsManager))
        }

        if(DLog.logEnabled) {
            val loggingInterceptor = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
                // keep client credentials out of the network log
                redactHeader("Authorization")
            }

            // A network interceptor logs each request as actually sent, after application
            // interceptors such as AuthInterceptor have added their headers.
            okHttpClientBuilder.addNetworkInterceptor(loggingInterceptor)
        }

        return Retrofit.Builder()
            .baseUrl(credentialsManager.getApiClientBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .client(okHttpClientBuilder.build())
            .build()
    }
}
