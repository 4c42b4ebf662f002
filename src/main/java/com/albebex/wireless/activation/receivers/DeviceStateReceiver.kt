/*
 * Reacts to system broadcasts about boot, package replacement and carrier config changes, and
 * otherwise only logs. On boot, handleBootCompletedEvent skips the first boot and then calls
 * checkSimStatus, which either posts a SIM notification or opens SplashActivity. Package
 * replacement and a real subscription change both clear the MMA config and the device-registered
 * flag before calling SDKManager.updateSDKs, so the SDKs see the cleared state. The last seen
 * subscription is kept in shared preferences under "SUBSCRIPTION" so that later broadcasts can be
 * compared with it.
 */
package com.albebex.wireless.activation.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager

import com.albebex.logger.DLog
import com.albebex.wireless.activation.NetworkCompanion
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.notifications.SimNotificationManager
import com.albebex.wireless.activation.ui.SplashActivity
import com.albebex.wireless.activation.utils.DeviceUtil
import com.albebex.wireless.activation.utils.MMAConfigManager
import com.albebex.wireless.activation.utils.SDKManager

import com.albebex.wireless.activation.utils.SharedPreferencesUtils

class DeviceStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Both parameters are nullable in this override, and either one being null ends handling
        // with no log line.
        if (context == null || intent == null) {
            return
        }
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> {
                DLog.d(TAG, "Receive event: Device Start Running")
                handleBootCompletedEvent(context)
                // The flag is set only after boot handling returns, so it is still false while
                // checkSimStatus runs.
                isDeviceBooted = true
            }
            Intent.ACTION_SHUTDOWN -> {
                DLog.d(TAG, "Receive event: Device Stop Running")
                intent.extras?.getBoolean("android.intent.extra.SHUTDOWN_USERSPACE_ONLY")
            }
            Intent.ACTION_MY_PACKAGE_REPLACED -> {
                DLog.d(TAG, " package replace Intent invoked ")
                // Clear the shared preference when app is updated(Clear MMA config shared preference)
                MMAConfigManager.clearMMAConfig(context)
                // Clear the is_Device_Registered shared preference when app is updated
                SharedPreferencesUtils.removePreference(
                    context,
                    context.getString(R.string.is_device_reference_registered)
                )
                // The steps below run only once the terms of service were accepted; the clearing
                // above happens either way.
                val hasUserAgreedTC: Boolean = SharedPreferencesUtils.getBoolean(
                    context,
                    context.getString(R.string.IS_TERMS_OF_SERVICE_AGREED),
                    false
                )
                DLog.d(TAG, "t&C value$hasUserAgreedTC")
                if (hasUserAgreedTC) {
                    var locationToggleExistsInPreference: Boolean =
                        SharedPreferencesUtils.exists(context, (context.getString(R.string.LOCATION_TOGGLE)))
                    DLog.d(TAG, "Location toggle value :$locationToggleExistsInPreference")
                    // Sets the location toggle to true only when no value exists yet, so a choice
                    // already stored survives the update.
                    if (!SharedPreferencesUtils.exists(context, context.getString(R.string.LOCATION_TOGGLE))) {
                        SharedPreferencesUtils.save(context, context.getString(R.string.LOCATION_TOGGLE), true)
                    }
                    // This flag and the toggle lookup above are read only for logging.
                    var mmaConfigDownloaded: Boolean = SharedPreferencesUtils.getBoolean(
                        context, context.getString(
                            R.string.has_configuration_already_downloaded
                        ), false
                    )
                    DLog.d(TAG, "is mmaconfig downloaded$mmaConfigDownloaded")
                    val app = context.applicationContext
                    // Any other application type skips the SDK update without a log line.
                    if (app is NetworkCompanion) {
                        SDKManager.updateSDKs(app)
                        DLog.d(TAG, "App version Update Worker success")
                    }
                    DLog.d(TAG, "MMAConfigUpdated")
                }
            }
            TelephonyManager.ACTION_PHONE_STATE_CHANGED -> {
                DLog.d(TAG, "phone_state changed!")
            }
            "android.telephony.action.CARRIER_CONFIG_CHANGED" -> {
                DLog.d(TAG, "Carrier Config Changed ")
                // Bundle.getInt returns 0 for a missing key, so an intent without these extras
                // gives "0_0". With no extras at all, both values are null and the key becomes
                // "null_null". For example, subscription 2 with carrier 1 gives "2_1".
                val subscriptionId = intent.extras?.getInt("subscription")
                val carrierId = intent.extras?.getInt("android.telephony.extra.CARRIER_ID")
                val newSubscriptionId = "${subscriptionId}_$carrierId"
                val oldSubscriptionId = SharedPreferencesUtils.getString(context, "SUBSCRIPTION")

                // A "0_0" subscription carries no valid SIM data and is ignored
                if ((!oldSubscriptionId.equals(newSubscriptionId)) && !newSubscriptionId.equals("0_0")) {
                    DLog.d(
                        TAG,
                        "Subscription changed from: $oldSubscriptionId to: $newSubscriptionId"
                    )
                    // The new key is saved before the config is cleared, so a repeat of the same
                    // broadcast falls into the no-change branch.
                    SharedPreferencesUtils.save(context, "SUBSCRIPTION", newSubscriptionId)
                    MMAConfigManager.clearMMAConfig(context)
                    // Clear the is_Device_Registered shared preference when sim is changed
                    SharedPreferencesUtils.removePreference(
                        context,
                        context.getString(R.string.is_device_reference_registered)
                    )
                    val app = context.applicationContext
                    if (app is NetworkCompanion) {
                        SDKManager.updateSDKs(app)
                        DLog.d(TAG, "SIM Subscription changed updated SDKs")
                    }
                } else {
                    DLog.d(
                        TAG,
                        "No change in Subscription"
                    )
                }
            }
        }
    }


    /**
     * Before Android S it returns true without asking the TelephonyManager, since
     * callStateForSubscription needs API level 31.
     */
    private fun callStateIdle(context: Context): Boolean {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var callState = TelephonyManager.CALL_STATE_IDLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            callState = telephonyManager.callStateForSubscription
        return callState == TelephonyManager.CALL_STATE_IDLE
    }

    private fun handleBootCompletedEvent(context: Context) {
        // Returns early when DeviceUtil.isDevicesFirstBoot reports a first boot, so the SIM check
        // runs only on later boots.
        if (DeviceUtil.isDevicesFirstBoot(context)) {
            return
        }
        checkSimStatus(context)
    }

    private fun checkSimStatus(context: Context) {
        // On Android Q and later without the overlay permission, only a notification is shown and
        // the activity launch branch is never reached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(
                context
            )
        ) {
            SimNotificationManager.displayNotificationBySimStatus(true)
        } else if (!DeviceUtil.isSimInserted(context) ||
            (DeviceUtil.isSimCardFromDish(context) && !DeviceUtil.isSimActivated(context) &&
                MMAConfigManager.getMMAConfig(context).hasValidConfig)
        ) {
            // SplashActivity opens when no SIM is inserted, or when isSimCardFromDish is true, the
            // SIM is not activated and the MMA config is valid.
            val intent = Intent(context, SplashActivity::class.java)
            // NEW_TASK is required to start an activity from a receiver's context, and CLEAR_TASK
            // replaces any task already open for the app.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private companion object {
        const val TAG = "NCADeviceStateReceiver"

        /**
         * Set when the Boot completed [BroadcastReceiver] fires.
         */
        var isDeviceBooted = false
    }
}
