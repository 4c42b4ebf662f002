/*
 * Pairs an enabled flag with an integer interval.
 */
package com.albebex.wireless.activation.data.model

data class HearBeatConfig(
    val sdkEnabled: Boolean,
    val interval: Int
){
    /**
     * Defaults to enabled with an interval of 15.
     */
    constructor() : this(true, 15)
}
