/*
 * Checks what the application has set up once the Robolectric host creates it, before the test
 * body runs. It expects exactly three notification channels, a Device_ID analytics event that
 * carries device_id, a registered PackageChangeReceiver and a global RxJava error handler. It also
 * expects WorkManager to take its configuration from the application and not from the startup
 * provider.
 */
package com.albebex.wireless.activation

import android.app.NotificationManager
import android.content.ComponentName
import android.content.pm.PackageManager
import android.util.Log
import com.albebex.wireless.activation.receivers.PackageChangeReceiver
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.google.firebase.analytics.FirebaseAnalytics as AnalyticsSdk

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun applicationCreatedByTheHostSetsUpTheApp() {
        val app = TestDevice.app as NetworkCompanion

        val channels = shadowOf(app.getSystemService(NotificationManager::class.java)).notificationChannels
        assertEquals(3, channels.size)
        // AnalyticsSdk.events is keyed by event name, and the check passes when any Device_ID
        // event has a device_id parameter.
        assertTrue(AnalyticsSdk.events.any { it.key == "Device_ID" && it.value.containsKey("device_id") })
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is PackageChangeReceiver })
        assertNotNull(RxJavaPlugins.getErrorHandler())
        // WorkManager takes the application's configuration: its own initializer is removed.
        assertEquals(Log.INFO, app.getWorkManagerConfiguration().minimumLoggingLevel)
        val startup = app.packageManager.getProviderInfo(
            ComponentName(app, "androidx.startup.InitializationProvider"), PackageManager.GET_META_DATA
        )
        // Null metadata counts as the initializer being absent. If the entry were present,
        // WorkManager's own initializer would run in place of the application's configuration
        // checked above.
        assertFalse(startup.metaData?.containsKey("androidx.work.WorkManagerInitializer") ?: false)
    }
}
