/*
 * Records a short history of details strings for each Event type in private shared preferences.
 * Each history is stored as one string under the event's name, with entries joined by "+".
 * getEvent reads a history back and wraps it with a label for the event's platform hook.
 */
package com.albebex.wireless.activation

import android.content.Context
import com.albebex.wireless.activation.roadrunner.model.Info

object EventManager {
    private const val SP_NAME = "event_sp"

    private const val MAX_SIZE = 10

    fun addEvent(context: Context, event: Event, details: String) {
        //event_sp <key> <event> <value[0~n]>
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        val eventValues = sp.getString(event.name, null)
        var eventValueList = eventValues?.split("+")
        // Only a missing key reaches this branch, because split always returns at least one
        // element.
        if (eventValueList == null || eventValueList.isEmpty()) {
            editor.putString(event.name, details)
            editor.apply()
            return
        }
        // keep at most MAX_SIZE entries, dropping the oldest
        val mutableList = eventValueList.toMutableList()
        // With ten entries already stored, the first and oldest is removed before the new one is
        // appended, so the list never grows past MAX_SIZE.
        if (mutableList.size < MAX_SIZE) {
            mutableList.add(details)
        } else {
            mutableList.removeAt(0)
            mutableList.add(details)

        }
        eventValueList = mutableList.toList()

        // A details string that itself contains "+" is split into several entries on the next
        // read.
        editor.putString(event.name, eventValueList.joinToString("+"))
        editor.apply()

    }

    fun getEvent(context: Context, event: Event): HashMap<String, Info> {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val eventValues = sp.getString(event.name, "")
        val eventValueList = eventValues?.split("+")

        // The map holds one entry keyed by the event name, and its value is the list's toString,
        // for example "[a, b]"; when nothing is stored, the empty default becomes "[]".
        return hashMapOf(event.name to Info(getEventMethod(event),eventValueList.toString()))
    }

    /**
     * Returns a fixed text label for the platform callback associated with each event.
     */
    private fun getEventMethod(event: Event): String {
        return when (event) {
            Event.BOOT_EVENT -> "Intent.BOOT_COMPLETED_RECEIVER"
            Event.SHUTDOWN_EVENT -> "Intent.ACTION_SHUT_DOWN"
            Event.SETTING_EVENT -> "IContentObserver.onChange"
            Event.INSTALL_EVENT -> "Intent.ACTION_PACKAGE_ADDED"
            Event.UNINSTALL_EVENT -> "Intent.ACTION_PACKAGE_REMOVED"
            Event.NETWORK_EVENT -> "ConnectivityManager.NetworkCallback"
        }
    }
}
