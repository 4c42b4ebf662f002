/*
 * Watches package installs and removals through a receiver registered at runtime, not in the
 * manifest. The companion keeps a single lazily created instance, so registerReceiver and
 * unregisterReceiver act on the same object and must be called in that order. onReceive records
 * every change with EventManager, and uploadToFirebase also sends an analytics event when the
 * package appears in NEED_UPLOAD_APPS.
 */
package com.albebex.wireless.activation.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import com.albebex.logger.DLog
import com.albebex.wireless.activation.Event
import com.albebex.wireless.activation.EventManager
import com.albebex.wireless.activation.NetworkCompanion

class PackageChangeReceiver : BroadcastReceiver() {
    companion object {
        const val TAG = "PackageChangeReceiver"

        /**
         * Entries are matched by substring against the full package URI, not by equality.
         */
        private val NEED_UPLOAD_APPS = listOf<String>(
            "com.albebex.wireless.boostone",
        )

        private const val PACKAGE_DATA_SCHEME = "package"
        private val receiver by lazy { PackageChangeReceiver() }

        fun registerReceiver(context: Context) {
            val filter = IntentFilter()
            filter.addAction(Intent.ACTION_PACKAGE_ADDED)
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
            // Package broadcasts carry a package: data URI, so without this scheme the filter
            // would match none of them.
            filter.addDataScheme(PACKAGE_DATA_SCHEME)
            context.registerReceiver(receiver, filter)
        }

        fun unregisterReceiver(context: Context) {
            // Calling this before registerReceiver, or twice, makes the platform throw
            // IllegalArgumentException.
            context.unregisterReceiver(receiver)
        }
    }

    /**
     * Analytics receives each constant's own name, such as DISH_APP_ADDED, through type.name, not
     * the lowercase text passed in.
     */
    enum class PackageChangeEvent(name: String) {
        DISH_APP_ADDED("dish_app_added"), DISH_APP_REMOVED("dish_app_removed"),
    }


    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_PACKAGE_ADDED -> {
                DLog.d(TAG, "Receive event: New Application Installed")
                val extras = intent.extras
                // With no extras, uid is null and is sent on as the text "null"; a missing
                // EXTRA_UID alone reads as 0.
                val uid = extras?.getInt(Intent.EXTRA_UID)
                // This is the whole URI, for example "package:com.albebex.wireless.boostone", not the
                // bare package name.
                val packageName: String = intent.data.toString()
                val isReplacing = extras?.getBoolean(Intent.EXTRA_REPLACING)
                uploadToFirebase(
                    context,
                    PackageChangeEvent.DISH_APP_ADDED,
                    uid.toString(),
                    packageName
                )
                // The details form one comma-joined string, for example
                // "Uid=10123,packageName:package:com.example,isReplacing=false,time=..." with the
                // current epoch milliseconds.
                EventManager.addEvent(
                    context,
                    Event.INSTALL_EVENT,
                    "Uid=" + uid + "," +
                        "packageName:" + packageName + "," +
                        "isReplacing=" + isReplacing + "," +
                        "time=" + System.currentTimeMillis()
                )
            }
            Intent.ACTION_PACKAGE_REMOVED -> {
                DLog.d(TAG, "Receive event: Application Removed")
                val extras = intent.extras
                val uid = extras?.getInt(Intent.EXTRA_UID)
                val packageName: String = intent.data.toString()
                val isDataRemoved = extras?.getBoolean(Intent.EXTRA_DATA_REMOVED)
                // Same handling as install, plus isDataRemoved, which tells whether the app's data
                // was deleted as well.
                val isReplacing = extras?.getBoolean(Intent.EXTRA_REPLACING)
                uploadToFirebase(
                    context,
                    PackageChangeEvent.DISH_APP_REMOVED,
                    uid.toString(),
                    packageName
                )

                EventManager.addEvent(
                    context,
                    Event.UNINSTALL_EVENT,
                    "Uid=" + uid + "," +
                        "packageName:" + packageName + "," +
                        "isDataRemoved=" + isDataRemoved + "," +
                        "isReplacing=" + isReplacing + "," +
                        "time=" + System.currentTimeMillis()
                )
            }
        }
    }

    private fun uploadToFirebase(
        context: Context,
        type: PackageChangeEvent,
        uid: String,
        packageName: String
    ) {
        var send = false
        for (app in NEED_UPLOAD_APPS) {
            // The first matching entry ends the loop; one match is enough to send.
            if (packageName.contains(app)) {
                send = true
                break
            }
        }
        if (send) {
            // The application context must be a NetworkCompanion here, since the cast is unchecked
            // and would throw otherwise.
            val bundle = Bundle()
            bundle.putString("uid", uid)
            bundle.putString("packageName", packageName)
            (context.applicationContext as NetworkCompanion).getAnalytics().sendEvent(
                type.name,
                bundle
            )
        }

    }
}
