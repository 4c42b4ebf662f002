package com.albebex.mobile.callbacks

/**
 * Receives a changed value that may be null; the listener must check its type before using it.
 */
interface MobileStateChangedListener {
    /**
     * 当有信息改变: Null to - 判断类型
     */
    fun onChanged(value: Any?)
}
