/*
 * Watches SIM state broadcasts and tells registered listeners whether a SIM is present. The
 * companion object holds one shared receiver instance and a string-keyed listener map.
 * registerReceiver and unregisterReceiver pass that same instance to the Context, so the two calls
 * match. On each matching broadcast, onReceive asks DeviceUtil for the current SIM state and calls
 * either the inserted or the removed callback on every listener.
 */
package com.albebex.wireless.activation.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.albebex.logger.DLog
import com.albebex.wireless.activation.utils.DeviceUtil

import java.util.HashMap

/**
 * Class represent SIM broadcast receiver
 */
class SimStatusReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "SimCardStatusReceiver"
        private const val ACTION_SIM_STATE_CHANGED =
            "android.intent.action.SIM_STATE_CHANGED"
        private const val ACTION_SIM_CARD_STATE_CHANGED =
            "android.telephony.action.SIM_CARD_STATE_CHANGED"
        private const val ACTION_SIM_APPLICATION_STATE_CHANGED =
            "android.telephony.action.SIM_APPLICATION_STATE_CHANGED"

        /**
         * Shared by all callers in the process. Adding with a key that is already present replaces
         * the older listener, and HashMap gives no callback order.
         */
        private val simCardStatusChangeListeners: MutableMap<String, OnSimCardStatusChangeListener> =
            HashMap<String, OnSimCardStatusChangeListener>()

        /**
         * A single lazy instance means unregistering always passes the exact object that was
         * registered.
         */
        private val receiver: SimStatusReceiver by lazy { SimStatusReceiver() }

        /**
         * function that registers receiver
         */
        fun registerReceiver(context: Context) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(ACTION_SIM_STATE_CHANGED)
            intentFilter.addAction(ACTION_SIM_CARD_STATE_CHANGED)
            intentFilter.addAction(ACTION_SIM_APPLICATION_STATE_CHANGED)
            context.registerReceiver(receiver, intentFilter)
        }

        fun unregisterReceiver(context: Context) {
            // Unregistering a receiver that is not registered throws, so the exception is logged
            // and swallowed to let callers call this unconditionally.
            try {
                context.unregisterReceiver(receiver)
            } catch (e: Exception) {
                DLog.e("SimStatusReceiver", "$e")
            }
        }

        fun addSimCardStatusChangeListener(
            listenerKey: String, simCardStatusChangeListener: OnSimCardStatusChangeListener
        ) {
            simCardStatusChangeListeners[listenerKey] = simCardStatusChangeListener
        }

        fun removeSimCardStatusChangeListener(listenerKey: String) {
            simCardStatusChangeListeners.remove(listenerKey)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        if (context == null) return
        when (intent.action) {
            // The broadcast extras are not read; the state is queried again instead, so one SIM
            // change that arrives as several of these actions notifies listeners once per
            // broadcast.
            ACTION_SIM_STATE_CHANGED, ACTION_SIM_CARD_STATE_CHANGED, ACTION_SIM_APPLICATION_STATE_CHANGED -> {
                val simStatus = DeviceUtil.isSimInserted(context)
                notifySimStatusChange(simStatus)
            }
        }
    }

    /**
     * Dispatches on the boolean alone, not on whether the state changed, so listeners can receive
     * the same callback repeatedly. Listeners should not add or remove entries from inside a
     * callback while the map is being iterated.
     */
    private fun notifySimStatusChange(isInserted: Boolean) {
        if (isInserted) {
            simCardStatusChangeListeners.forEach {
                it.value.onSimCardInserted()
            }
        } else {
            simCardStatusChangeListeners.forEach {
                it.value.onSimCardRemoved()
            }
        }
    }

    /**
     * Interface for SIM card status change listener
     */
    interface OnSimCardStatusChangeListener {
        fun onSimCardInserted()

        fun onSimCardRemoved()
    }
}
