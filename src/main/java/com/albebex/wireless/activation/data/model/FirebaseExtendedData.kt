/*
 * One name/value pair, both nullable, serialized by Gson under "name" and "value".
 */
package com.albebex.wireless.activation.data.model

import com.google.gson.annotations.SerializedName

data class FirebaseExtendedData(

	@field:SerializedName("name")
	val name: String?,

	@field:SerializedName("value")
	val value: String?
)
