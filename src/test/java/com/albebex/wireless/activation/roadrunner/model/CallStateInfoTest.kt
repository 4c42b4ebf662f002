package com.albebex.wireless.activation.roadrunner.model

import android.Manifest
import android.telephony.TelephonyManager
import com.albebex.wireless.activation.TestDevice.app
import com.albebex.wireless.activation.roadrunner.util.CellUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** The verdict rules: states as ringing/foreground/background triples, then the disconnect causes. */
@RunWith(RobolectricTestRunner::class)
class CallStateInfoTest {
    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        CellUtil.telephonyManager = app.getSystemService(TelephonyManager::class.java)
    }

    private fun verdict(vararg states: Int, ims: Int = -1, cause: Int = -1): String {
        val call = CallStateInfo()
        for (i in states.indices step 3) call.setCallState(states[i], states[i + 1], states[i + 2], i.toLong())
        if (ims != -1) call.setImsCallDisconnectCause(ims, "ims")
        if (cause != -1) call.setCallDisconnectCause(cause, "cause")
        call.endCall()
        val json = call.toJSONObject()
        return "${json["verdict"]}/${json["ims_code"]}"
    }

    @Test
    fun outgoingCalls() {
        // dialing, alerting, active, disconnecting, idle; hung up by the user
        assertEquals("success/501", verdict(0, 3, 0, 0, 4, 0, 0, 1, 0, 0, 8, 0, 0, 0, 0, ims = 501))
        // answered, then ended by a cause that is neither normal nor a failure
        assertEquals("drop/1200", verdict(0, 3, 0, 0, 4, 0, 0, 1, 0, 0, 0, 0, ims = 1200))
        // never answered: a failure cause fails the setup, a normal one counts as success
        assertEquals("setup_failure/404", verdict(0, 3, 0, 0, 4, 0, 0, 0, 0, ims = 404))
        assertEquals("success/338", verdict(0, 3, 0, 0, 0, 0, ims = 338))
        // without an IMS cause the telephony cause decides, and is reported in its place
        assertEquals("setup_failure/4", verdict(0, 3, 0, 0, 4, 0, 0, 7, 0, 0, 0, 0, cause = 4))
        assertEquals("unavailable/-1", verdict(0, 3, 0, 0, 4, 0, 0, 7, 0, 0, 0, 0))
        // answered and ended, with no cause at all
        assertEquals("unavailable/-1", verdict(0, 3, 0, 0, 4, 0, 0, 1, 0, 0, 0, 0))
    }

    @Test
    fun aCallEndedBeforeAnyStateIsUnavailable() {
        assertEquals("unavailable/501", verdict(ims = 501))
    }

    @Test
    fun incomingCalls() {
        // incoming, active, idle
        assertEquals("success/510", verdict(5, 0, 0, 0, 1, 0, 0, 0, 0, ims = 510))
        assertEquals("drop/14", verdict(5, 0, 0, 0, 1, 0, 0, 0, 0, cause = 14))
        // rejected or missed: judged by the cause alone
        assertEquals("setup_failure/1402", verdict(5, 0, 0, 0, 0, 0, ims = 1402))
        assertEquals("success/503", verdict(5, 0, 0, 0, 0, 0, ims = 503))
    }

    @Test
    fun samsungPhonesReportTheirOwnFailureCodes() {
        assertEquals("unavailable/230", verdict(0, 3, 0, 0, 4, 0, 0, 0, 0, ims = 230))
        ShadowBuild.setManufacturer("samsung")
        assertEquals("setup_failure/373", verdict(0, 3, 0, 0, 4, 0, 0, 0, 0, ims = 230))
    }
}
