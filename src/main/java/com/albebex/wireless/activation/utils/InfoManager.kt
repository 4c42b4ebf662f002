/*
 * Keeps one application context and uses it to record changes to system settings as events through
 * EventManager. init stores the first context it receives and registers a ContentObserver on
 * Settings.System and all its descendant URIs. onDestroy unregisters the observer and clears the
 * context, after which init can run again. The private event getters read stored events by kind
 * and yield an empty map while no context is held.
 */
package com.albebex.wireless.activation.utils

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.albebex.logger.DLog
import com.albebex.wireless.activation.Event
import com.albebex.wireless.activation.EventManager
import com.albebex.wireless.activation.roadrunner.model.Info

object InfoManager {

    private const val TAG = "INFO_MANAGER"
    /**
     * Built on the main looper, so observer callbacks are delivered on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var context: Context? = null

    /**
     * Records system settings changes as setting events
     */
    private val contentObserver: ContentObserver = object : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) {

        }

        // Each batch of changed settings becomes one SETTING_EVENT whose details list selfChange,
        // the collection of changed URIs and the flags. Nothing is recorded once onDestroy has
        // cleared the context.
        override fun onChange(selfChange: Boolean, uris: Collection<Uri>, flags: Int) {
            super.onChange(selfChange, uris, flags)
            context?.let {
                EventManager.addEvent(
                    context = it, event = Event.SETTING_EVENT,
                    details = "selfChange=$selfChange,uri=$uris,flag=$flags"
                )
            }
        }
    }

    /**
     * Init InfoManager
     */
    fun init(context: Context) {
        // Only the first context is kept. Later calls return here until onDestroy clears it, so
        // the observer is not registered twice.
        if (InfoManager.context != null) {
            return
        }

        DLog.v(TAG, "------ init InfoManager ------")
        InfoManager.context = context
        registerSettingsChange()
        DLog.v(TAG, "------ init end InfoManager ------")
    }

    private fun registerSettingsChange() {
        context?.contentResolver?.apply {
            registerContentObserver(
                Settings.System.CONTENT_URI, true, contentObserver
            )
        }
    }

    private fun unregisterSettingsChange() {
        context?.contentResolver?.unregisterContentObserver(contentObserver)
    }


    fun onDestroy() {
        try {
            // The context is cleared only after unregistering returns. If unregistering throws,
            // the context stays set and init keeps returning early.
            unregisterSettingsChange()
            context = null
        } catch (e: Exception) {
            e.printStackTrace()
            DLog.e(TAG, "onDestroy error: ${e.printStackTrace()}")
        }
    }

    //Event Data
    private val bootEvent: Map<String, Info>
        get() {
            // Each getter returns an empty map rather than failing when init has not run or
            // onDestroy has cleared the context.
            return context?.let { EventManager.getEvent(it, Event.BOOT_EVENT) } ?: mapOf()
        }

    private val networkEvent: Map<String, Info>
        get() {
            return context?.let { EventManager.getEvent(it, Event.NETWORK_EVENT) } ?: mapOf()
        }

    private val installEvent: Map<String, Info>
        get() {
            return context?.let { EventManager.getEvent(it, Event.INSTALL_EVENT) } ?: mapOf()
        }

    private val uninstallEvent: Map<String, Info>
        get() {
            return context?.let { EventManager.getEvent(it, Event.UNINSTALL_EVENT) } ?: mapOf()
        }

    private val settingEvent: Map<String, Info>
        get() {
            return context?.let { EventManager.getEvent(it, Event.SETTING_EVENT) } ?: mapOf()
        }

    private val shutdownEvent: Map<String, Info>
        get() {
            return context?.let { EventManager.getEvent(it, Event.SHUTDOWN_EVENT) } ?: mapOf()
        }

    fun updateAirplaneMode() {
    }

    fun updateBatteryState(bundle: Bundle) {
    }

    fun updateSimState() {
    }
}
