/*
 * Service that copies each intent it is started with, replaces the copy's action with a local
 * location action, and sends it through LocalBroadcastManager inside the app before stopping
 * itself.
 */
package com.dranenor.speedtestengine.reporting

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Rebroadcasts the received intent locally with the location action, to be used by reports.
 */
class LocationIntentService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LocalBroadcastManager.getInstance(applicationContext)
                .sendBroadcast(
                        Intent(intent).setAction(
                                "com.dranenor.speedtestengine.reporting.ACTION_LOCATION_LOCAL"
                        )
                )
        // Stopping by startId leaves the service running if a newer start request has arrived
        // since.
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
