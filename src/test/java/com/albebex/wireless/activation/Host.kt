package com.albebex.wireless.activation

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.albebex.stubs.ApiGatewayServer
import com.dranenor.speedtest.server.SpeedtestServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl

/** What the system does around the screens, where Robolectric does not do it by itself. */
object Host {
    const val PHONE_NUMBER = "+12065550123"
    const val CARRIER = "Example Wireless"

    /** One gateway a process: the retail API's address is read once, when first used. */
    val gateway: ApiGatewayServer by lazy {
        ApiGatewayServer(TestDevice.CLIENT, TestDevice.SECRET).also {
            System.setProperty("retail.api.base.url", it.baseUrl())
        }
    }

    /** The speed test server, holding the manual test config that the shipped MMA config names. */
    val speedtest: SpeedtestServer by lazy {
        SpeedtestServer().also {
            it.configs["manual-speedtest"] =
                """{"tasks":["throughput"],"latencyCount":3,"downloadBytes":262144,"uploadBytes":65536,"probeCount":3}"""
            System.setProperty("speedtest.server", it.url())
        }
    }

    /** Starts the content providers of the merged manifest, highest init order first. */
    @Suppress("UNCHECKED_CAST")
    fun startProviders() {
        val app = TestDevice.app
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
            .sortedByDescending { it.initOrder }
            .forEach {
                Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
            }
    }

    /** The carrier's SIM with its phone number, and the servers with the settings pointing at them. */
    fun carrierPhone() {
        TestDevice.insertSim()
        shadowOf(TestDevice.app.getSystemService(TelephonyManager::class.java)).apply {
            setSimCarrierIdName(CARRIER)
            setSimOperatorName(CARRIER)
            setNetworkOperatorName(CARRIER)
        }
        shadowOf(TestDevice.app.getSystemService(SubscriptionManager::class.java)).setPhoneNumber(1, PHONE_NUMBER)
        TestDevice.useGateway(gateway)
        speedtest
    }

    /** Runs the services that the app started, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun runStartedServices() {
        while (true) {
            val intent = shadowOf(TestDevice.app).nextStartedService ?: return
            val type = Class.forName(intent.component!!.className) as Class<Service>
            Robolectric.buildService(type, intent).get().run { onCreate(); onStartCommand(intent, 0, 1) }
        }
    }

    /** Runs the main looper until the condition holds. */
    fun waitFor(seconds: Int = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** The texts that show in a view tree, in drawing order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/**
 * The system's part when the app starts a service, which Robolectric only records: the service
 * is created and given the start at once, ahead of work that the app's other threads finish.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
class SystemStartsServices : ShadowContextImpl() {
    @Implementation
    override fun startService(service: Intent): ComponentName? =
        super.startService(service).also { Host.runStartedServices() }
}
