package com.albebex.wireless.activation.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics as GoogleFirebaseAnalytics

/**
 * Implementation of [Analytics] which utilizes firebase analytics API.
 *
 * @param context context used for receiving instance of firebase analytics.
 */
class FirebaseAnalytics(context: Context, private val analyticsEnabled : Boolean) : Analytics {

    /**
     * The flag is set on the SDK once at creation, and each method also checks it before calling
     * the SDK.
     */
    private val firebaseAnalytics: GoogleFirebaseAnalytics = GoogleFirebaseAnalytics.getInstance(context).apply {
        setAnalyticsCollectionEnabled(analyticsEnabled)
    }

    /**
     * Set user ID for analytics. Null ID clears the current ID.
     *
     * @param userId id of current user
     */
    override fun setUserId(userId: String?) {
        // A null userId clears the stored ID, the same as clearUserId.
        if (analyticsEnabled)
            firebaseAnalytics.setUserId(userId)
    }

    /**
     * Clears the current user ID.
     */
    override fun clearUserId() {
        if (analyticsEnabled)
            // This goes through setUserId, which checks the flag again before calling the SDK.
            setUserId(null)
    }

    /**
     * Set user property for analytics. Use this to relate specific properties with user (e.g.
     * email or current location).
     *
     * @param name Name of property
     * @param value Value of property
     */
    override fun setUserProperty(name: String, value: String) {
        if (analyticsEnabled)
            firebaseAnalytics.setUserProperty(name, value)
    }

    /**
     * Set current screen when activity updates human readable screen name and corresponding
     * activity class qualified name.
     *
     * @param activity per-activity object where the view_screen is done
     * @param screenName Human readable name of the screen.
     */
    override fun setCurrentScreen(activity: Activity, screenName: String) {
        if (analyticsEnabled)
            // Screen changes are logged as a SCREEN_VIEW event with the name and class as
            // parameters.
            firebaseAnalytics.logEvent(GoogleFirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
                putString(GoogleFirebaseAnalytics.Param.SCREEN_NAME, screenName)
                // This uses the runtime class, so a subclass reports its own qualified name.
                putString(GoogleFirebaseAnalytics.Param.SCREEN_CLASS, activity::class.qualifiedName)
            })
    }

    /**
     * Set current screen when fragment updates human readable screen name and corresponding
     * fragment class qualified name.
     *
     * @param fragment per-fragment object where the view_screen is done
     * @param screenName Human readable name of the screen.
     */
    override fun setCurrentScreen(fragment: Fragment, screenName: String) {
        if (analyticsEnabled)
            firebaseAnalytics.logEvent(GoogleFirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
                putString(GoogleFirebaseAnalytics.Param.SCREEN_NAME, screenName)
                // This uses the runtime fragment class, which keeps screen classes distinct across
                // fragments sharing an activity.
                putString(GoogleFirebaseAnalytics.Param.SCREEN_CLASS, fragment::class.qualifiedName)
            })
    }

    /**
     * Log event from either predefined or custom list and might include extra parameters associated
     * with event.
     */
    override fun sendEvent(event: String, eventExtras: Bundle?) {
        if (analyticsEnabled)
            // With null extras, the event is logged with no parameters.
            firebaseAnalytics.logEvent(event, eventExtras)
    }

}
