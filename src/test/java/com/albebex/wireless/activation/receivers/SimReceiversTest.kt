/*
 * Covers two receivers that follow the SIM. The SIM_STATE_CHANGED handler, on a LOADED state,
 * replaces the stored MMA config with the one for the inserted SIM and enqueues the SDK work.
 * SimStatusReceiver tells its named listeners when the SIM is removed and inserted. Broadcasts are
 * sent to the app and the main looper is idled, so the receivers run before the checks.
 */
package com.albebex.wireless.activation.receivers

import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.TestDevice
import com.albebex.wireless.activation.TestDevice.app
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SimReceiversTest {
    @Before
    fun setUp() = TestDevice.start()

    @After
    fun tearDown() = TestDevice.stop()

    private fun simStateChanged(state: String) {
        // The state travels as a string in the ss extra, here LOADED.
        app.sendBroadcast(Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", state))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aLoadedSimGetsItsOwnConfigAndStartsTheSdks() {
        val prefs = app.getSharedPreferences(app.getString(R.string.dish_preference), 0)
        // An empty config list is stored first, so the plmn check below passes only if the
        // broadcast writes a new config.
        prefs.edit().putString("mma_config_key", "<mma_config_list/>").commit()
        TestDevice.insertSim()
        TestDevice.agreeTerms()

        simStateChanged("LOADED")

        // 313340 is the PLMN that TestDevice.insertSim gives the SIM by default.
        assertTrue(prefs.getString("mma_config_key", "")!!.contains("plmn=\"313340\""))
        assertEquals(1, TestDevice.workNamed("MMAConfigWorker").size)
        // DeviceReferenceWorker is only required to have some work tagged, not a fixed count.
        assertTrue(TestDevice.workTagged("DeviceReferenceWorker").isNotEmpty())
    }

    @Test
    fun simStatusListenersHearOfRemovalAndInsertion() {
        val heard = mutableListOf<String>()
        // Listeners are kept by name, and the same name removes this one at the end so it does not
        // outlive the test.
        SimStatusReceiver.addSimCardStatusChangeListener("test", object : SimStatusReceiver.OnSimCardStatusChangeListener {
            override fun onSimCardInserted() { heard += "inserted" }
            override fun onSimCardRemoved() { heard += "removed" }
        })
        // The listener only hears the broadcasts below once SimStatusReceiver is registered with
        // the app.
        SimStatusReceiver.registerReceiver(app)
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))

        // Both broadcasts carry no extras, so the receiver must take the state from
        // TelephonyManager. The state is therefore set before each broadcast, and the order gives
        // removed, then inserted.
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT)
        app.sendBroadcast(Intent("android.telephony.action.SIM_CARD_STATE_CHANGED"))
        shadowOf(Looper.getMainLooper()).idle()
        telephony.setSimState(TelephonyManager.SIM_STATE_READY)
        app.sendBroadcast(Intent("android.telephony.action.SIM_APPLICATION_STATE_CHANGED"))
        shadowOf(Looper.getMainLooper()).idle()
        SimStatusReceiver.removeSimCardStatusChangeListener("test")

        assertEquals(listOf("removed", "inserted"), heard)
    }
}
