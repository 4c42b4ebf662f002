package com.albebex.mobile.infos.cards

/**
 * Holds one active subscription's slot; any field may hold null.
 */
data class CardSlotInfo(
    var iccid: String? = "",
    var mcc: String? = "", // Mobile Country Code
    var mnc: String? = ""  // Mobile Network Code
)
