/*
 * Robolectric tests that drive MainActivity, its home screen and the hidden preferences screen on
 * a simulated device. setUp starts TestDevice, sets up a carrier phone through Host and accepts
 * the terms, and tearDown stops the device after every test. Device conditions are changed on the
 * shadow TelephonyManager. statusRules builds a fresh home screen after each change, while the
 * first test changes the SIM on a screen that is already open and announces it with a broadcast.
 * Other tests check what OkHttp and DeviceUtil write to the logs when the debug log is off or on.
 */
package com.albebex.wireless.activation.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import com.albebex.logger.DLog
import com.albebex.wireless.activation.Host
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.TestDevice
import com.albebex.wireless.activation.TestDevice.app
import com.albebex.wireless.activation.utils.DeviceUtil
import com.albebex.wireless.activation.utils.isNetworkConnected
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import com.albebex.wireless.activation.utils.SharedPreferencesUtils
import com.google.firebase.analytics.FirebaseAnalytics as AnalyticsSdk

@RunWith(RobolectricTestRunner::class)
class HomeScreensTest {
    /**
     * A getter rather than a stored value, so the shadow is looked up on each use and not at
     * construction, which JUnit runs before setUp starts the device.
     */
    private val telephony get() = shadowOf(app.getSystemService(TelephonyManager::class.java))

    @Before
    fun setUp() {
        TestDevice.start()
        Host.carrierPhone()
        TestDevice.agreeTerms()
    }

    @After
    fun tearDown() = TestDevice.stop()

    /**
     * setup() takes the activity through create, start and resume, and Host.waitFor is then called
     * with a condition that is true at once before the screen is returned.
     */
    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { Host.waitFor { true } }

    /**
     * The text is turned into a String so that assertEquals compares it with plain string literals
     * rather than with a CharSequence.
     */
    private fun MainActivity.status() = findViewById<TextView>(R.id.activation_status_tv).text.toString()

    /**
     * isShown is true only when the view and every ancestor are visible and attached, so a hidden
     * parent also counts as not shown.
     */
    private fun MainActivity.speedTestShown() = findViewById<View>(R.id.speed_test_button).isShown

    @Test
    fun homeShowsTheSimStatusAndNumberAndFollowsSimRemovalAndNetworkChanges() {
        val home = home()
        assertEquals("Active", home.status())
        assertEquals("(206)555-0123", home.findViewById<TextView>(R.id.phone_number_tv).text.toString())
        assertTrue(home.speedTestShown())

        // Only the shadow state changes here, so the open screen is expected to pick up the SIM
        // removal from the SIM_STATE_CHANGED broadcast that follows.
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT)
        app.sendBroadcast(Intent("android.intent.action.SIM_STATE_CHANGED"))
        Host.waitFor { true }
        assertEquals("No SIM card", home.status())
        assertFalse(home.speedTestShown())

        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Every registered network callback is told that the active network is lost, and the check
        // then expects a "network_lost" analytics event carrying a "mobile_model" value.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }
        assertTrue(AnalyticsSdk.events.any { it.key == "network_lost" && it.value.getString("mobile_model") != null })
    }

    @Test
    fun statusRules() {
        // Three cases, each on a new home screen: an absent SIM shows "No SIM card", and a ready
        // SIM without carrier privileges shows "Unavailable"; the speed test button is hidden in
        // both.
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT)
        home().run { assertEquals("No SIM card", status()); assertFalse(speedTestShown()) }

        telephony.setSimState(TelephonyManager.SIM_STATE_READY)
        telephony.setHasCarrierPrivileges(false)
        home().run { assertEquals("Unavailable", status()); assertFalse(speedTestShown()) }

        // The carrier's SIM abroad: the shipped config allows no manual test on international roaming.
        telephony.setHasCarrierPrivileges(true)
        telephony.setNetworkOperator("20801")
        telephony.setNetworkCountryIso("fr")
        home().run { assertEquals("Active", status()); assertFalse(speedTestShown()) }
    }

    @Test
    fun theRetailApiLogsNothingWhileTheDebugLogIsOff() {
        val logged = mutableListOf<String>()
        // Logger.getLogger returns one shared logger per name, so the handler is removed in
        // finally; otherwise it would stay attached even if the call throws.
        val okHttpLog = Logger.getLogger(OkHttpClient::class.java.name)
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        okHttpLog.addHandler(handler)
        try {
            DLog.logEnabled = false
            runBlocking { isNetworkConnected() }
        } finally {
            okHttpLog.removeHandler(handler)
        }
        // Both the java.util.logging records and the Android "OkHttp" log tag must stay empty
        // while DLog.logEnabled is false.
        assertEquals(emptyList<String>(), logged)
        assertTrue(ShadowLog.getLogsForTag("OkHttp").isEmpty())
    }

    @Test
    fun fiveTapsOnTheLogoOpenThePreferences() {
        val home = home()
        repeat(5) { home.findViewById<View>(R.id.logo_iv).performClick() }
        // The intent started by the fifth tap is handed to the preferences activity, so that
        // screen receives exactly what the home screen sent.
        val next = shadowOf(home).nextStartedActivity
        val prefs = Robolectric.buildActivity(PreferenceScreenActivity::class.java, next).setup().get()
        Host.waitFor { true }
        assertEquals(SharedPreferencesUtils.getString(app, "key_x_ref_id"), prefs.findViewById<TextView>(R.id.txtXrefVal).text.toString())

        // The worker count is taken before the environment changes, so the check below only needs
        // a rise and tolerates work queued earlier.
        val fetches = TestDevice.workTagged("MMAConfigWorker").size
        prefs.findViewById<AppCompatSpinner>(R.id.SpnEnvironment).setSelection(1)
        Host.waitFor { true }
        assertTrue(SharedPreferencesUtils.getBoolean(app, "is_debug", false))
        assertTrue(TestDevice.workTagged("MMAConfigWorker").size > fetches)

        prefs.findViewById<SwitchCompat>(R.id.swDebug).performClick()
        // The getBoolean defaults are the opposite of the expected values (false here, true
        // below), so a missing "debug_log" key fails the check instead of passing it.
        assertTrue(DLog.logEnabled && SharedPreferencesUtils.getBoolean(app, "debug_log", false))
        prefs.findViewById<SwitchCompat>(R.id.swDebug).performClick()
        assertFalse(DLog.logEnabled || SharedPreferencesUtils.getBoolean(app, "debug_log", true))
    }

    @Test
    fun theDebugLogHoldsNoDeviceIdentifiers() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM, true)
        telephony.setImei(0, "356938035643809")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "979b70e444b86aa5")
        // The debug log is on only while the home screen is built, and finally turns it off again
        // so later tests start with it off.
        DLog.logEnabled = true
        try {
            home()
        } finally {
            DLog.logEnabled = false
        }

        val logs = ShadowLog.getLogsForTag("DeviceUtil").map { it.msg }
        // Requiring at least one DeviceUtil message keeps the loop below from passing when nothing
        // was logged at all.
        assertTrue(logs.isNotEmpty())
        for (id in listOf(Host.PHONE_NUMBER, "356938035643809", "979b70e444b86aa5", DeviceUtil.getXRefId(app))) {
            // The identifier itself is the failure message, so a failing run shows which value
            // appeared in the log.
            assertTrue(id, logs.none { it.contains(id) })
        }
    }
}
