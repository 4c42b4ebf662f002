package com.albebex.wireless.activation.data.net

import com.albebex.logger.DLog
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServiceCreator {
    // Default of the retail.api.base.url system property, which a run sets to point elsewhere.
    private val BASE_URL = System.getProperty("retail.api.base.url") ?: "https://api.backend.example/"

    // Writes through DLog, so the logged requests and answers reach the device log only while the
    // debug log is on.
    private val logger: HttpLoggingInterceptor = HttpLoggingInterceptor { DLog.i("OkHttp", it) }
    private val httpClient = OkHttpClient.Builder()

    // the client must be fully configured before it is built below
    init {
        logger.level = HttpLoggingInterceptor.Level.BODY
        httpClient.addInterceptor(logger)

        // Both read and connect wait up to 30 seconds before failing.
        httpClient.readTimeout(30L, TimeUnit.SECONDS)
        httpClient.connectTimeout(30L, TimeUnit.SECONDS)
    }

    /**
     * Properties and the init block run in declaration order, so this build sees the logger and
     * timeouts set above.
     */
    private val builder = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(httpClient.build())
        .addConverterFactory(GsonConverterFactory.create())

    private val retrofit = builder.build()

    fun <T> create(serviceClass: Class<T>): T = retrofit.create(serviceClass)
}
