/*
 * Request payload that Gson turns into JSON under the @SerializedName keys, carrying device
 * identifiers plus a list of name/value extras.
 */
package com.albebex.wireless.activation.data.model

import com.google.gson.annotations.SerializedName

data class DeviceReferenceBody(

	@field:SerializedName("pei")
	val pei: String,

	@field:SerializedName("deviceReference")
	val deviceReference: String,

	@field:SerializedName("plmn")
	val plmn: String,

	@field:SerializedName("gid1")
	val gid1: String,

	@field:SerializedName("extendedData")
	val extendedData: ArrayList<FirebaseExtendedData>,
)
