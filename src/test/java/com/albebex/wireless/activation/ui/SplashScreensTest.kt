/*
 * Robolectric tests that launch SplashActivity from the package's launch intent and follow the
 * consent screen. They cover agreeing with the location switch on, a caller that is told of a
 * rejection, and the terms link. Agreeing stores the terms and location flags, asks for fine
 * location, starts MainActivity and schedules MMAConfigWorker. A second launch in the same test
 * then skips the consent screen. Each test starts TestDevice as a carrier phone through
 * Host.carrierPhone and stops it afterwards.
 */
package com.albebex.wireless.activation.ui

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.albebex.wireless.activation.Host
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.TestDevice
import com.albebex.wireless.activation.TestDevice.app
import com.albebex.wireless.activation.ui.splash.SplashFragment
import com.albebex.wireless.activation.ui.splash.WebviewFragment
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.albebex.wireless.activation.utils.SharedPreferencesUtils

@RunWith(RobolectricTestRunner::class)
class SplashScreensTest {
    @Before
    fun setUp() {
        TestDevice.start()
        Host.carrierPhone()
    }

    @After
    fun tearDown() = TestDevice.stop()

    /**
     * setup() takes the activity through its lifecycle up to resumed, so its views and navigation
     * graph exist before the test reads them.
     */
    private fun launch() = Robolectric.buildActivity(
        SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)
    ).setup().get()

    /**
     * The NavHostFragment's primary navigation fragment is the destination now shown. The !! fails
     * the test if navigation has shown nothing.
     */
    private fun SplashActivity.screen(): Fragment =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    @Test
    fun firstLaunchAsksConsentThenContinueOpensHomeAndLaterLaunchesGoStraightThere() {
        val splash = launch()
        assertTrue(splash.screen() is SplashFragment)
        // The location switch is clicked before Continue, so the LOCATION_TOGGLE flag and the fine
        // location request can both be checked afterwards.
        splash.findViewById<SwitchCompat>(R.id.swLoc).performClick()
        splash.findViewById<TextView>(R.id.continue_button).performClick()

        assertTrue(SharedPreferencesUtils.getBoolean(app, app.getString(R.string.IS_TERMS_OF_SERVICE_AGREED), false))
        assertTrue(SharedPreferencesUtils.getBoolean(app, app.getString(R.string.LOCATION_TOGGLE), false))
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in shadowOf(splash).lastRequestedPermission.requestedPermissions)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivityForResult.intent.component!!.className)
        assertTrue(TestDevice.workNamed("MMAConfigWorker").isNotEmpty())

        // This launch runs in the same test after consent was stored. Its first started activity
        // is already MainActivity.
        val again = launch()
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun aCallerHearsOfTheRejectionOnlyWhenTheConsentScreenIsLeftWithoutAgreeing() {
        // The caller is named only through the two extras. replies() keeps the broadcasts aimed at
        // exactly that component and reads speed_test_error_code from the JSON in each one's
        // result extra.
        val caller = ComponentName("com.example.caller", "com.example.caller.ResultReceiver")
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)!!
                .putExtra("extra_speed_test_package_sender", caller.packageName)
                .putExtra("extra_speed_test_broadcast_sender", caller.className)).setup()
        fun replies() = shadowOf(app).broadcastIntents.filter { it.component == caller }
            .map { JSONObject(it.getStringExtra("extra_speed_test_result")!!).getInt("speed_test_error_code") }
        // Showing the consent screen alone sends the caller nothing.
        assertEquals(emptyList<Int>(), replies())

        // Back is pressed without agreeing, and the activity is then taken down to destroyed. Only
        // after that is exactly one reply, with code 1, expected.
        splash.get().onBackPressed()
        splash.pause().stop().destroy()
        assertEquals(listOf(1), replies())
    }

    @Test
    fun termsLinkOpensThePageInTheWebView() {
        val splash = launch()
        val terms = splash.findViewById<TextView>(R.id.tv_terms_of_service)
        (terms.text as Spanned).getSpans(40, 40, ClickableSpan::class.java).single().onClick(terms)
        Host.waitFor { true }

        val page = splash.screen() as WebviewFragment
        assertEquals(
            "https://help.carrier.example/docs/network-companion-app-terms-conditions",
            shadowOf(page.requireView().findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl
        )
        // Back from the web view returns to the consent fragment rather than closing the activity.
        splash.onBackPressed()
        Host.waitFor { true }
        assertTrue(splash.screen() is SplashFragment)
    }
}
