/*
 * Keeps a short rolling history of detail strings for each event in a private preferences file, as
 * one '+'-joined string per event name. It reads that history back wrapped in an Info tagged with
 * the platform callback for the event.
 */
package com.albebex.mobile.event

import android.content.Context
import android.content.Context.MODE_PRIVATE
import com.albebex.mobile.infos.Info

object EventManager {

    private const val MAX_SIZE = 10

    fun addEvent(context: Context, event: Event, details: String) {
        val sharedPreference = context.getSharedPreferences("event_sp", MODE_PRIVATE)
        val edit = sharedPreference.edit()

        val oldGet = sharedPreference.getString(event.name, "")
        // 为空 或 0 意味着从未记录过
        val oldSplit = oldGet?.takeIf { it.isNotEmpty() }?.split("+")
        if (oldSplit.isNullOrEmpty()) {
            // 直接保存新的一条
            edit.putString(event.name, details)
            edit.apply()
            return
        }

        val newSplit = ArrayList(oldSplit)

        // The history is capped at MAX_SIZE: with ten entries stored, the oldest is dropped before
        // appending, so the count stays at ten.
        if (newSplit.size < MAX_SIZE) {
            newSplit.add(details)
        } else {
            // 达到最大值
            // 移除第一个
            newSplit.removeAt(0)
            newSplit.add(details)
        }

        // 用 + 连接成一条
        val joinToString = newSplit.joinToString("+")
        edit.putString(event.name, joinToString)
        edit.apply()
    }

    fun getEvent(context: Context, event: Event): HashMap<String, Info> {
        val sharedPreference = context.getSharedPreferences("event_sp", MODE_PRIVATE)
        val get = sharedPreference.getString(event.name, "")

        val eventInfo = Info()
        eventInfo.method = getEventMethod(event)
        // The value is the list's text, e.g. "[a, b]" for stored "a+b". An unrecorded event gives
        // "[]", since splitting an empty string yields one empty element.
        eventInfo.value = get?.split("+").toString()
        return hashMapOf(event.name to eventInfo)
    }

    private fun getEventMethod(event: Event): String {
        return when (event) {
            Event.SHUTDOWN_EVENT -> "Intent.ACTION_SHUT_DOWN"
            Event.SETTING_EVENT -> "IContentObserver.onChange"
            Event.INSTALL_EVENT -> "Intent.ACTION_PACKAGE_ADDED"
            Event.UNINSTALL_EVENT -> "Intent.ACTION_PACKAGE_REMOVED"
            Event.NETWORK_EVENT -> "ConnectivityManager.NetworkCallback"
            Event.BOOT_EVENT -> "Intent.BOOT_COMPLETED_RECEIVER"
        }
    }
}
