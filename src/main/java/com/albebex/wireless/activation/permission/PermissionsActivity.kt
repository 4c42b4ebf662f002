/*
 * Shows a screen with three location checkboxes that the user ticks one by one, and reveals a
 * Continue button only after all three are ticked. Ticking the background-location box also
 * requests ACCESS_BACKGROUND_LOCATION at runtime, and the grant result that comes back through
 * onRequestPermissionsResult is written into the shared permissionMap. A single counter, shared by
 * the three checkbox listeners, tracks how many boxes are ticked. onCreate must bind the views
 * before it attaches any listeners, because the listeners and the button setup read the nullable
 * view fields. Pressing Continue stores a preference flag and moves on to MainActivity.
 */
package com.albebex.wireless.activation.permission

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.albebex.logger.DLog
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.ui.MainActivity
import com.albebex.wireless.activation.ui.base.BaseActivity
import com.albebex.wireless.activation.utils.Info

class PermissionsActivity : BaseActivity(),
        ActivityCompat.OnRequestPermissionsResultCallback {

    companion object {
        /**
         * Shared by every instance; the background-location entry starts false, and its value flag
         * is overwritten with the latest grant result, so code reading it sees the outcome of the
         * most recent request.
         */
        val permissionMap = hashMapOf(
                Pair(BACKGROUND_LOCATION_PERMISSION, Info("permission.ACCESS_BACKGROUND_LOCATION", false))
        )

        private const val BACKGROUND_LOCATION_PERMISSION = "isBackgroundLocationPermissionGranted"
        /**
         * Request code sent with the background-location request and matched in
         * onRequestPermissionsResult; results that carry any other code are ignored.
         */
        private const val BACKGROUND_LOCATION = 203
    }
    private var coarseLocationCheckbox: CheckBox? = null
    private var fineLocationCheckbox: CheckBox? = null
    private var backgroundLocationCheckbox: CheckBox? = null
    private var continuePermissions: Button? = null
    private var continueTV: TextView? = null
    /**
     * Number of checkboxes ticked so far; a box disables itself on its first tick, so each adds at
     * most one, and the count reaches 3 exactly when all three are ticked.
     */
    private var count: Int = 0
    private lateinit var permissionsRuntimeLayout: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.permissions_request_activity)
        permissionsRuntimeLayout = findViewById(R.id.permissions_runtime)
        // The views are looked up first so the listener and button setup below find non-null
        // fields; if the order were reversed, the safe calls would attach nothing.
        setUpUiComponents()
        setUpCheckboxListeners()
        setUpContinueButton()
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume rather than only once in onCreate.
        setStatusBarColor(this)
    }

    private fun setUpUiComponents() {
        continuePermissions = findViewById(R.id.continue_permissions_button)
        coarseLocationCheckbox = findViewById(R.id.coarse_location_checkbox)
        fineLocationCheckbox = findViewById(R.id.fine_location_checkbox)
        backgroundLocationCheckbox = findViewById(R.id.background_location_checkbox)
        continueTV = findViewById(R.id.tv_terms_of_service)
        // The button starts hidden, disabled and half transparent; the checkbox listeners undo
        // these settings once the count reaches 3.
        continuePermissions?.isEnabled = false
        continuePermissions?.alpha = 0.5f
        continuePermissions?.visibility = View.GONE
    }

    private fun setUpCheckboxListeners() {
        // Only a tick is handled; the box is then disabled, made unclickable and dimmed, so the
        // user cannot untick and retick it to raise count again.
        coarseLocationCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                coarseLocationCheckbox!!.isEnabled = false
                // Alpha goes to full on the first tick, but the button stays hidden until the
                // third.
                continuePermissions?.alpha = 1.0f
                coarseLocationCheckbox?.isEnabled = false
                coarseLocationCheckbox?.isClickable = false
                coarseLocationCheckbox?.alpha = 0.5f
                count += 1
                // For example, ticking fine and then coarse leaves count at 2; ticking background
                // next makes it 3, which shows and enables Continue, whatever the order of ticks.
                if (count == 3) {
                    continueTV?.text = resources.getString(R.string.network_permissions_acceptance)
                    continuePermissions?.visibility = View.VISIBLE
                    continuePermissions?.isEnabled = true
                }
            }
        }

        // Same handling as the coarse box, using the same shared counter.
        fineLocationCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                fineLocationCheckbox!!.isEnabled = false
                continuePermissions?.alpha = 1.0f
                fineLocationCheckbox?.isEnabled = false
                fineLocationCheckbox?.isClickable = false
                fineLocationCheckbox?.alpha = 0.5f
                count += 1
                if (count == 3) {
                    continueTV?.text = resources.getString(R.string.network_permissions_acceptance)
                    continuePermissions?.visibility = View.VISIBLE
                    continuePermissions?.isEnabled = true
                }
            }
        }

        // Same locking and counting as the other boxes, but it also starts the runtime request for
        // ACCESS_BACKGROUND_LOCATION; the box is counted whether or not the permission is then
        // granted.
        backgroundLocationCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                backgroundLocationCheckbox!!.isEnabled = false
                //Show Background Location Permission Dialog
                showBackgroundLocationPermissionPreview()
                continuePermissions?.alpha = 1.0f
                backgroundLocationCheckbox?.isEnabled = false
                backgroundLocationCheckbox?.isClickable = false
                backgroundLocationCheckbox?.alpha = 0.5f
                count += 1
                if (count == 3) {
                    continueTV?.text = resources.getString(R.string.network_permissions_acceptance)
                    continuePermissions?.visibility = View.VISIBLE
                    continuePermissions?.isEnabled = true
                }
            }
        }
    }

    //Set status bar color
    private fun setStatusBarColor(activity: Activity) {
        val window = activity.window
        val statusBarColor = ContextCompat.getColor(activity, R.color.status_bar_color)
        // The flag lets the window draw the status bar background, so the colour set next takes
        // effect.
        window.addFlags(FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = statusBarColor
    }

    //To main activity screen
    private fun setUpContinueButton() {
        continuePermissions?.setOnClickListener {
            // Stores false under backgroundPreferenceFirstTime in the private backgroundPreference
            // file; apply writes it asynchronously.
            val preferencesEditor = getSharedPreferences("backgroundPreference", MODE_PRIVATE).edit().putBoolean("backgroundPreferenceFirstTime",false)
            preferencesEditor?.apply()
            val mainActivityScreen = Intent(this, MainActivity::class.java)
            DLog.d("PackageChangeReceiver", "continue button clicked")
            // The activity finishes before MainActivity starts, so pressing Back in MainActivity
            // does not return to this screen.
            finish()
            startActivity(mainActivityScreen)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            BACKGROUND_LOCATION -> {
                // True only when exactly one result came back and it is PERMISSION_GRANTED; an
                // empty array, such as from a cancelled request, stores false.
                permissionMap[BACKGROUND_LOCATION_PERMISSION]?.value = grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
            }
        }
    }

    override fun getScreenName(): String {
        return "PermissionScreen"
    }
    //To show background location permission preview option
    private fun showBackgroundLocationPermissionPreview() {
        // Both branches end in a request; when the permission is already held, the request is
        // still made, and the result callback then reports it as granted.
        if (checkSelfPermissionCompat(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            DLog.v(getScreenName(), "location background permission is already granted")
            requestPermissionsCompat(
                    arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                    BACKGROUND_LOCATION
            )
        } else {
            requestBackgroundLocationPermission()
        }
    }

    //Requests Background Location Permission.
    private fun requestBackgroundLocationPermission() {
        // The rationale check only changes which path runs; either way, the same request with
        // BACKGROUND_LOCATION is sent.
        if (shouldShowRequestPermissionRationaleCompat(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            DLog.v(getScreenName(), "location background permission is not allowed yet, request permission")
            requestPermissionsCompat(
                    arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                    BACKGROUND_LOCATION
            )
        } else {
            requestPermissionsCompat(
                    arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                    BACKGROUND_LOCATION
            )
        }
    }
}
