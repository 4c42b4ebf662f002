/*
 * Turns Retrofit calls into coroutine results and judges connectivity in two ways. await enqueues
 * a Call and resumes with a NetResult. isNetworkAvailable asks ConnectivityManager about the
 * active network without any traffic. isNetworkConnected makes a real request through
 * NetworkCheckService and passes failures to isHostReachable, which counts only connection-level
 * exceptions as offline.
 */
package com.albebex.wireless.activation.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.albebex.wireless.activation.data.net.NetResult
import com.albebex.wireless.activation.data.net.ServiceCreator
import com.albebex.wireless.activation.data.service.NetworkCheckService
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.apache.http.conn.ConnectTimeoutException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Never throws for HTTP errors or I/O failures; each outcome comes back as OnSuccess or OnFailed.
 */
suspend fun <T> Call<T>.await(): NetResult {
    return suspendCancellableCoroutine { continuation ->
        enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // isSuccessful means a status of 200 to 299; any other status becomes OnFailed
                // with the response text as message.
                if (response.isSuccessful) continuation.resume(NetResult.OnSuccess(response))
                else continuation.resume(NetResult.OnFailed(Throwable(response.toString())))
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                t.printStackTrace()
                continuation.resume(NetResult.OnFailed(t))
            }
        })

        // Cancelling the coroutine cancels the request; a later onFailure resume on the cancelled
        // continuation is ignored.
        continuation.invokeOnCancellation {
            cancel()
        }
    }
}

/**
 * Returns false when the service is missing or no network is active; true only when it is
 * connected and in the CONNECTED state.
 */
fun isNetworkAvailable(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    var result = false

    connectivityManager?.let {
        connectivityManager.activeNetworkInfo?.let{
            result = it.isConnected && it.state == NetworkInfo.State.CONNECTED
        }
    }

    return result
}

/**
 * Any HTTP answer counts as connected, even an error status. A non-2xx response wraps a plain
 * Throwable, which isHostReachable maps to true.
 */
suspend fun isNetworkConnected(): Boolean {
    val service = ServiceCreator.create(NetworkCheckService::class.java)
    return try {
            val call = service.checkNetwork()
            val result = call.await()
            when (result) {
                is NetResult.OnFailed -> {
                    isHostReachable(result.error)
                }
                else -> true
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            isHostReachable(e)
        }
}

// returns false when the exception means the host could not be reached
fun isHostReachable(e: Throwable): Boolean {
    // For example, a DNS failure (UnknownHostException) gives false, while an SSLException gives
    // true.
    return when (e) {
        is UnknownHostException -> false
        is ConnectTimeoutException -> false
        is SocketTimeoutException -> false
        is ConnectException -> false
        else -> true
    }
}
