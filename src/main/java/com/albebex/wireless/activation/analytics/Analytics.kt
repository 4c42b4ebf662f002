/*
 * Declares analytics operations: setting or clearing a user id, setting user properties, recording
 * activity or fragment screens, and sending named events with optional extras.
 */
package com.albebex.wireless.activation.analytics

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment

interface Analytics {
    fun setUserId(userId: String?)

    fun clearUserId()

    fun setUserProperty(name: String, value: String)

    fun setCurrentScreen(activity: Activity, screenName: String)

    fun setCurrentScreen(fragment: Fragment, screenName: String)

    fun sendEvent(event: String, eventExtras: Bundle?)
}
