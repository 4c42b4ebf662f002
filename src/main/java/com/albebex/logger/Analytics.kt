/*
 * Declares the analytics contract: setting or clearing a user id, user properties, the current
 * screen for an Activity or Fragment, and named events with optional Bundle extras.
 */
package com.albebex.logger

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment

interface Analytics {

     fun setUserId(userId:String?)

     fun clearUserId()

     fun setUserProperty(name:String, value: String)

     fun setCurrentScreen(activity: Activity,  screenName: String)

     fun setCurrentScreen(fragment: Fragment,  screenName:String)

     fun sendEvent(event: String,eventExtras:Bundle?)
}
