/*
 * Gson maps the JSON "status" field of a reply onto this single property.
 */
package com.albebex.wireless.activation.data.model

import com.google.gson.annotations.SerializedName

data class DeviceReferenceResponse(

	@field:SerializedName("status")
	val status: String,
)
