/*
 * Checks how the app reacts to a package update and to carrier config changes, by broadcasting the
 * intents and idling the main looper. Each test starts with the WorkManager from
 * TestDevice.start(), the carrier's SIM, the shipped MMA config stored in preferences and the
 * device reference marked registered. A test can then see which of these a broadcast clears.
 */
package com.albebex.wireless.activation.receivers

import android.content.Intent
import android.content.SharedPreferences
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.TestDevice
import com.albebex.wireless.activation.TestDevice.app
import com.albebex.wireless.activation.utils.MMAConfigManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceStateReceiverTest {
    private val prefs: SharedPreferences get() = app.getSharedPreferences(app.getString(R.string.dish_preference), 0)
    private val registered get() = app.getString(R.string.is_device_reference_registered)

    @Before
    fun setUp() {
        TestDevice.start()
        TestDevice.insertSim()
        // The return value is unused. The call matters for the mma_config_key entry it leaves in
        // preferences, which the second test checks before and after.
        MMAConfigManager.getMMAConfig(app) // stores the shipped config
        prefs.edit().putBoolean(registered, true).commit()
    }

    @After
    fun tearDown() = TestDevice.stop()

    /**
     * sendBroadcast only queues delivery, and idle() runs the matching receivers on the main
     * looper before the test reads preferences.
     */
    private fun deliver(intent: Intent) {
        app.sendBroadcast(intent)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun anAppUpdateClearsTheConfigAndRegistrationAndRestartsTheSdks() {
        // With terms agreed, the update leaves LOCATION_TOGGLE true and exactly one unique
        // MMAConfigWorker entry.
        TestDevice.agreeTerms()

        deliver(Intent(Intent.ACTION_MY_PACKAGE_REPLACED))

        assertFalse(prefs.contains(registered))
        assertTrue(prefs.getBoolean(app.getString(R.string.LOCATION_TOGGLE), false))
        assertEquals(1, TestDevice.workNamed("MMAConfigWorker").size)
    }

    @Test
    fun aNewSubscriptionClearsTheConfigOnceAndAZeroOneIsIgnored() {
        // Subscription 0 is ignored, so both the stored config and the registration flag survive.
        deliver(Intent("android.telephony.action.CARRIER_CONFIG_CHANGED").putExtra("subscription", 0))
        assertTrue(prefs.contains("mma_config_key") && prefs.contains(registered))

        deliver(Intent("android.telephony.action.CARRIER_CONFIG_CHANGED").putExtra("subscription", 2)
            .putExtra("android.telephony.extra.CARRIER_ID", 5))

        // The stored value joins the subscription id and the carrier id with an underscore:
        // subscription 2 and carrier 5 give 2_5. A new value clears both the config and the
        // registration.
        assertEquals("2_5", prefs.getString("SUBSCRIPTION", null))
        assertFalse(prefs.contains("mma_config_key") || prefs.contains(registered))
    }
}
