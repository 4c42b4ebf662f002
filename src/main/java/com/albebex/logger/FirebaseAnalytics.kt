/*
 * Implements Analytics on the Firebase Analytics SDK. The constructor gets the SDK's shared
 * instance for the context and turns collection on or off from analyticsEnabled. Every method then
 * checks that same flag and does nothing when it is false. Both setCurrentScreen overloads log a
 * "screen_view" event whose Bundle holds the given screen name and the caller's qualified class
 * name.
 */
package com.albebex.logger

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment

class FirebaseAnalytics(context: Context, private val analyticsEnabled: Boolean) : Analytics {

    /**
     * Fully qualified because this class has the same simple name, FirebaseAnalytics, as the SDK
     * class.
     */
    private val firebaseAnalytics: com.google.firebase.analytics.FirebaseAnalytics =
        com.google.firebase.analytics.FirebaseAnalytics.getInstance(context)

    init {
        firebaseAnalytics.setAnalyticsCollectionEnabled(analyticsEnabled)
    }

    override fun setUserId(userId: String?) {
        if (analyticsEnabled) {
            firebaseAnalytics.setUserId(userId)
        }
    }

    override fun clearUserId() {
        if (analyticsEnabled) {
            // Goes through setUserId with null, which clears the id that Firebase holds.
            setUserId(null)
        }
    }

    override fun setUserProperty(name: String, value: String) {
        if (analyticsEnabled) {
            firebaseAnalytics.setUserProperty(name, value)
        }
    }

    override fun setCurrentScreen(activity: Activity, screenName: String) {
        if (analyticsEnabled) {
            firebaseAnalytics.logEvent("screen_view", Bundle().apply {
                putString("screen_name", screenName)
                // qualifiedName is null for anonymous or local classes, so screen_class can be
                // stored as null; the Fragment overload below does the same.
                putString("screen_class", activity::class.qualifiedName)
            })
        }
    }

    override fun setCurrentScreen(fragment: Fragment, screenName: String) {
        if (analyticsEnabled) {
            firebaseAnalytics.logEvent("screen_view", Bundle().apply {
                putString("screen_name", screenName)
                putString("screen_class", fragment::class.qualifiedName)
            })
        }
    }

    override fun sendEvent(event: String, eventExtras: Bundle?) {
        if (analyticsEnabled) {
            firebaseAnalytics.logEvent(event, eventExtras)
        }
    }
}
