/*
 * Robolectric tests for the speed test screen, a SpeedTestFragment shown in MainActivity's
 * navigation host, run against Host.speedtest, which records requests and results and holds the
 * configs. The SystemStartsServices shadow is installed for every test. Tests adjust
 * Host.speedtest through chunkDelayMillis, lostProbes and configs, and tearDown resets the first
 * two and terminates SpeedTest before stopping the device. The screen is reached either through
 * the home button or, when the launch intent names a package sender and a broadcast sender, on its
 * own. In that second case the result is sent back to the named receiver as JSON.
 */
package com.albebex.wireless.activation.ui

import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.albebex.speedtest.SpeedTest
import com.albebex.wireless.activation.Host
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.SystemStartsServices
import com.albebex.wireless.activation.TestDevice
import com.albebex.wireless.activation.TestDevice.app
import com.albebex.wireless.activation.ui.speedtest.SpeedTestFragment
import com.dranenor.speedtest.sdk.result.Result
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SystemStartsServices::class])
class SpeedTestScreensTest {
    @Before
    fun setUp() {
        TestDevice.start()
        Host.carrierPhone()
        TestDevice.agreeTerms()
    }

    @After
    fun tearDown() {
        // These resets run even when a test fails midway, so a slowed download or a lost probe set
        // by one test cannot carry into the next.
        Host.speedtest.chunkDelayMillis = 0
        Host.speedtest.lostProbes.clear()
        SpeedTest.terminate()
        TestDevice.stop()
    }

    /** Home, then the speed test screen: by its button, or by itself when the intent names senders. */
    private fun speedTestScreen(intent: Intent? = null): MainActivity {
        // A null intent builds MainActivity's default launch, which needs the button tap below; an
        // intent with sender extras is expected to open the speed test screen without it.
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        Host.waitFor { true }
        if (intent == null) main.findViewById<View>(R.id.speed_test_button).performClick()
        Host.waitFor { main.screen() is SpeedTestFragment }
        return main
    }

    /**
     * The primary navigation fragment of the nav host's child manager is the destination on
     * screen; the cast throws if the container holds any other fragment type.
     */
    private fun MainActivity.screen() =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Returns null when no dialog has been shown or the latest one is no longer showing, so
     * assertEquals(null, dialogTitle()) checks that a dialog was dismissed.
     */
    private fun dialogTitle() = ShadowDialog.getLatestDialog()
        ?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.tv_title)?.text?.toString()

    private fun tapOk() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_right).performClick()

    @Test
    fun startRunsTheTestAndShowsItsFigures() {
        val main = speedTestScreen()
        // Results are counted before the run, so the final check shows that exactly one new result
        // was uploaded.
        val uploaded = Host.speedtest.results.size
        main.findViewById<View>(R.id.start_button).performClick()
        Host.waitFor { dialogTitle() == "Speed test completed" }

        assertEquals(Host.CARRIER, main.text(R.id.isp_tv))
        assertEquals(Build.MANUFACTURER + "/" + Build.MODEL, main.text(R.id.phone_info_tv))
        // The ping shown is the run's latency in milliseconds, within the screen's rounding (1% covers it).
        val pingMs = Result.parse(Host.speedtest.results.last()).latency!!.latencyMillis
        // The allowed delta is 1% of the ping plus 0.005; for a 20 ms ping that is 0.2 + 0.005 =
        // 0.205, so a shown 20.15 passes.
        assertEquals(pingMs, main.text(R.id.ping_text).toDouble(), pingMs / 100 + 0.005)
        assertTrue(main.text(R.id.jitter_text).toDouble() >= 0)
        assertTrue(main.text(R.id.dl_text).toDouble() > 0 && main.text(R.id.ul_text).toDouble() > 0)
        // With no lost probes set, the loss field shows "0.00".
        assertEquals("0.00", main.text(R.id.package_loss_text))
        assertEquals("Start", main.text(R.id.start_button))
        assertEquals(uploaded + 1, Host.speedtest.results.size)
    }

    @Test
    fun refusals() {
        val main = speedTestScreen()
        val start = main.findViewById<View>(R.id.start_button)
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // The current network info is kept so it can be restored after the no-network case.
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        start.performClick()
        Host.waitFor { dialogTitle() == app.getString(R.string.no_network_content) }
        tapOk()
        assertEquals(null, dialogTitle())
        connectivity.setActiveNetworkInfo(network)

        // Four download chunks a second apart keep the test running while the screen is tapped,
        // even on a busy machine.
        Host.speedtest.chunkDelayMillis = 1000
        start.performClick()
        // Waiting for the first "/download" request makes sure the run is under way before the
        // second tap.
        Host.waitFor { "/download" in Host.speedtest.requests }
        start.performClick()
        assertEquals(app.getString(R.string.test_running), dialogTitle())
        tapOk()
        main.onBackPressed()
        // Back during a run shows the same running dialog and keeps SpeedTestFragment on screen.
        assertEquals(app.getString(R.string.test_running), dialogTitle())
        assertTrue(main.screen() is SpeedTestFragment)
        tapOk()

        // With the delay cleared, the run can finish, and the wait keeps it from running on past
        // the end of the test.
        Host.speedtest.chunkDelayMillis = 0
        Host.waitFor { dialogTitle() == "Speed test completed" }
    }

    @Test
    fun aLaunchWithSendersRunsTheTestByItselfAndBroadcastsTheResult() {
        fun launchWithSenders(): Pair<MainActivity, JSONObject> {
            // Recorded broadcasts are cleared first, so the single() below only sees this launch's
            // reply, and it fails if more than one reply was sent.
            shadowOf(app).clearBroadcastIntents()
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
                .putExtra("extra_speed_test_package_sender", "com.example.caller")
                .putExtra("extra_speed_test_broadcast_sender", "com.example.caller.ResultReceiver")
            val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
            // SplashActivity passes the launch on through startActivityForResult, and that
            // forwarded intent opens the main screen without a tap.
            val main = speedTestScreen(shadowOf(splash).nextStartedActivityForResult.intent)
            val caller = ComponentName("com.example.caller", "com.example.caller.ResultReceiver")
            Host.waitFor { shadowOf(app).broadcastIntents.any { it.component == caller } }
            val reply = shadowOf(app).broadcastIntents.single { it.component == caller }
            assertEquals("dish.wireless.activation.action.ACTION_SPEED_TEST_RESULT_DATA", reply.action)
            return main to JSONObject(reply.getStringExtra("extra_speed_test_result")!!)
        }

        // lostProbes gets the value 1, and the screen is then expected to show "1.00" loss, the
        // same value as the broadcast's "loss".
        Host.speedtest.lostProbes += 1
        val (main, result) = launchWithSenders()
        assertEquals(0, result.getInt("speed_test_error_code"))
        val data = result.getJSONObject("speed_test_data")
        assertEquals(main.text(R.id.dl_text).toDouble(), data.getDouble("downloadMbps"), 0.0)
        assertEquals("1.00", main.text(R.id.package_loss_text))
        assertEquals(main.text(R.id.package_loss_text).toDouble(), data.getDouble("loss"), 0.0)
        assertNotEquals(0.0, data.getDouble("uploadMbps"), 0.0)
        assertTrue(main.isFinishing)

        // Without the "manual-speedtest" config the run reports error code 1 and a download of
        // 0.0, yet the screen still finishes; finally puts the config back for later tests.
        val config = Host.speedtest.configs.remove("manual-speedtest")!!
        try {
            val (failed, error) = launchWithSenders()
            assertEquals(1, error.getInt("speed_test_error_code"))
            assertEquals(0.0, error.getJSONObject("speed_test_data").getDouble("downloadMbps"), 0.0)
            assertTrue(failed.isFinishing)
        } finally {
            Host.speedtest.configs["manual-speedtest"] = config
        }
    }
}
