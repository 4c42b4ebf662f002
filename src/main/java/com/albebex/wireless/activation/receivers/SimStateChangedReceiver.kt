/*
 * On a SIM state broadcast, the receiver first relays the raw state to listeners of
 * "broadcast_sender_action", then resets stored MMA configuration for the ABSENT and LOADED
 * states. After that it checks the terms-of-service flag on every SIM state, not only on those
 * two. When the flag is set, it runs SDK initialization and MMAConfigManager.sendDeviceReference.
 */
package com.albebex.wireless.activation.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.lifecycle.MutableLiveData

import com.albebex.logger.DLog
import com.albebex.wireless.activation.NetworkCompanion
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.utils.MMAConfigManager
import com.albebex.wireless.activation.utils.SDKManager

import com.albebex.wireless.activation.utils.SharedPreferencesUtils

/**
 * Broadcast receiver that responds to SIM state changes: it broadcasts the new
 * state, refreshes the MMA config and initializes the SDKs.
 */
open class SimStateChangedReceiver : BroadcastReceiver() {

    private val simStateChange = MutableLiveData<String>()

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "android.intent.action.SIM_STATE_CHANGED" -> {
                DLog.d("SimStatusReceiver", "Sim swapped")
                val extras = intent.extras

                // A missing "ss" extra becomes an empty string, which matches neither state below
                // but is still broadcast and still reaches the terms check.
                var simState = extras?.getString("ss") ?: ""
                // Broadcast the sim state
                var simStateIntent = Intent("broadcast_sender_action")
                simStateIntent.putExtra("sim_status", simState)
                DLog.d("SimState", simState)
                // The relay is an implicit broadcast with no package set, so any receiver
                // registered for this action gets it.
                context.sendBroadcast(simStateIntent)
                if (simState.equals("ABSENT")) {
                    // The downloaded flag is removed even when the application is not a
                    // NetworkCompanion; only the config reset depends on that check.
                    SharedPreferencesUtils.remove(context,context.getString(R.string.has_configuration_already_downloaded))
                    val app = context.applicationContext
                    if (app is NetworkCompanion) {
                        // When the sim is absent, remove MMA config
                        MMAConfigManager.clearMMAConfig(context)
                        MMAConfigManager.getMMAConfig(context)
                    }
                } else if (simState.equals("LOADED")) {
                    val app = context.applicationContext
                    if (app is NetworkCompanion) {
                        DLog.d("Sim State Receiver", "Sim State receiver loaded state get")
                        DLog.d("Sim State Receiver", "clear MMA config in preference")
                        // LOADED gets the same clear-then-get sequence as ABSENT but keeps the
                        // downloaded flag.
                        MMAConfigManager.clearMMAConfig(context)
                        MMAConfigManager.getMMAConfig(context)
                    }
                }

                val termsAgreed = SharedPreferencesUtils.getBoolean(
                    context,
                    context.getString(R.string.IS_TERMS_OF_SERVICE_AGREED),
                    false
                )
                DLog.d(
                    "SimStateReceiver",
                    termsAgreed.toString()
                )
                if (termsAgreed) {
                    val app = context.applicationContext
                    if (app is NetworkCompanion) {
                        SDKManager.initSDKs(app)
                        DLog.d("SimStateReceiver", " sim loaded after sdk init ")
                    }
                    // This runs whenever terms are agreed, even if the application type check
                    // above skipped SDK initialization.
                    MMAConfigManager.sendDeviceReference(context)
                    DLog.d("SimStateReceiver", "after send device ref ")
                } else {
                    DLog.d("SimStateReceiver", "Terms Not Agreed")
                }

            }
        }
    }
}
