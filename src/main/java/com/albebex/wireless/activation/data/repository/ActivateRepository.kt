/*
 * Sends a SIM activation request as JSON through the shared ServiceCreator client and turns the
 * awaited result into a yes/no answer. Success and failure both record the call through
 * StorageUtil.saveAPI with the click time, the send time and either the HTTP response or the
 * error. A cancel or any thrown exception returns false without a record.
 */
package com.albebex.wireless.activation.data.repository

import android.content.Context
import com.albebex.wireless.activation.data.model.ActivateResult
import com.albebex.wireless.activation.data.net.NetResult
import com.albebex.wireless.activation.data.net.ServiceCreator
import com.albebex.wireless.activation.data.service.ActivateService
import com.albebex.wireless.activation.ui.activate.ActivateInfo
import com.albebex.wireless.activation.utils.DeviceUtil
import com.albebex.wireless.activation.utils.StorageUtil
import com.albebex.wireless.activation.utils.await
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Response

class ActivateRepository {
    private var service: ActivateService = ServiceCreator.create(ActivateService::class.java)
    private val mediaType = "application/json".toMediaTypeOrNull()

    suspend fun activateSim(context: Context, clickTime: Long, activateInfo: ActivateInfo): Boolean {
        val activateRequest = activateInfo.toJson()
            .toRequestBody(mediaType)

        try {
            val call: Call<ActivateResult> = service.activateSim(activateRequest)

            // Taken after the call is created but before awaiting it, so the saved record covers
            // the wait for the reply.
            val start: Long = System.currentTimeMillis()
            val result = call.await()
            when (result) {
                is NetResult.OnSuccess<*> -> {
                    // The success value is expected to be the Retrofit Response. If it is anything
                    // else, both casts yield null, so isReleased is false and the record gets a
                    // null code, message and body.
                    val response = result.result as? Response<*>
                    val activateResult = response?.body() as? ActivateResult
                    // Only the exact, case-sensitive message Success counts, and a null message
                    // compares as not equal.
                    val isReleased = activateResult?.message.equals("Success")
                    StorageUtil.saveAPI(
                        context,
                        DeviceUtil.getXRefId(context),
                        "WarmActivate",
                        clickTime,
                        start,
                        "retail-wireless/v1/device/myAccountApp/releaseDevice",
                        activateInfo.toString(),
                        System.currentTimeMillis(),
                        response?.code(),
                        response?.message(),
                        response?.body()
                    )
                    return isReleased
                }

                is NetResult.OnFailed -> {
                    StorageUtil.saveAPI(
                        context,
                        DeviceUtil.getXRefId(context),
                        "WarmActivate",
                        clickTime,
                        start,
                        "retail-wireless/v1/device/myAccountApp/releaseDevice",
                        activateInfo.toString(),
                        System.currentTimeMillis(),
                        null,
                        null,
                        null,
                        result.error
                    )
                    return false
                }

                is NetResult.OnCanceled -> return false
            }
        } catch (e: Exception) {
            // Exceptions thrown while building or awaiting the call end here and return false,
            // with no saveAPI record.
            e.printStackTrace()
            return false
        }
    }

}
