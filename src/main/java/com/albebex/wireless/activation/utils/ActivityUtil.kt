/*
 * Sets a result code, RESULT_OK by default, then finishes after the exit transition.
 */
package com.albebex.wireless.activation.utils

import android.app.Activity

fun Activity.finishAndSetResult(resultCode: Int = Activity.RESULT_OK) {
    setResult(resultCode)
    finishAfterTransition()
}
