/*
 * Robolectric tests for PermissionsActivity and the CommonProgressBar dialog. setUp starts the
 * device and a carrier phone but does not accept the terms, and tearDown stops the device. The
 * first test opens the permissions screen by an explicit intent, ticks all three location
 * checkboxes, and follows the continue button to MainActivity. The second test shows the progress
 * dialog with a text and checks that a back key leaves it open.
 */
package com.albebex.wireless.activation.ui

import android.Manifest
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.albebex.wireless.activation.Host
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.TestDevice
import com.albebex.wireless.activation.TestDevice.app
import com.albebex.wireless.activation.permission.PermissionsActivity
import com.albebex.wireless.activation.utils.CommonProgressBar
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

@RunWith(RobolectricTestRunner::class)
class PermissionsAndDialogsTest {
    @Before
    fun setUp() {
        TestDevice.start()
        Host.carrierPhone()
    }

    @After
    fun tearDown() = TestDevice.stop()

    @Test
    fun permissionsScreenOpensByExplicitIntentAndContinuesOnceAllAreChecked() {
        // The intent names the activity by class name only, so the screen must open from an
        // explicit intent with no action.
        val screen = Robolectric.buildActivity(
            PermissionsActivity::class.java, Intent().setClassName(app, PermissionsActivity::class.java.name)
        ).setup().get()
        val next = screen.findViewById<View>(R.id.continue_permissions_button)
        assertFalse(next.isShown)

        listOf(R.id.coarse_location_checkbox, R.id.fine_location_checkbox, R.id.background_location_checkbox)
            .forEach { screen.findViewById<View>(it).performClick() }
        // After the three clicks, the latest permission request holds background location alone,
        // not the two earlier location permissions.
        assertEquals(
            listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
            shadowOf(screen).lastRequestedPermission.requestedPermissions.toList()
        )
        assertEquals(app.getString(R.string.network_permissions_acceptance), screen.findViewById<TextView>(R.id.tv_terms_of_service).text)
        assertTrue(next.isShown && next.isEnabled)

        next.performClick()
        // Continuing finishes the permissions screen and starts MainActivity in its place.
        assertTrue(screen.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun progressDialogShowsItsTextAndBackDoesNotCloseIt() {
        val activity = Robolectric.buildActivity(PermissionsActivity::class.java).setup().get()
        val progress = CommonProgressBar(activity).apply { showWithText("Checking") }
        assertEquals("Checking", progress.findViewById<TextView>(R.id.loading_tv).text)
        assertTrue(progress.findViewById<View>(R.id.loading_bar).isShown)
        // Only a key-up event for back is sent, and the dialog must still be showing after it.
        progress.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(progress.isShowing)
    }
}
