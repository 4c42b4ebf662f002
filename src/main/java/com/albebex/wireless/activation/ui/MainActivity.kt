/*
 * Hosts the activation navigation graph and reports network and SIM changes to the HomeViewModel
 * and to analytics. onCreate registers a default-network callback, the global SimStatusReceiver
 * and a SIM listener keyed by getScreenName(), and onDestroy undoes each of them. SIM insertion or
 * removal pushes "READY" or "ABSENT" into the view model and sends analytics events. Every event
 * goes through sendEvent, which adds device model, brand and formatted time to any extra bundle.
 * Back presses finish with a result during setup; otherwise fragments get the first chance to
 * handle them.
 */
package com.albebex.wireless.activation.ui

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.telephony.TelephonyManager
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.albebex.logger.AnalyticsEvents
import com.albebex.logger.DLog
import com.albebex.wireless.activation.R
import com.albebex.wireless.activation.receivers.SimStateChangedReceiver
import com.albebex.wireless.activation.receivers.SimStatusReceiver
import com.albebex.wireless.activation.ui.base.BaseActivity
import com.albebex.wireless.activation.ui.home.HomeFragmentArgs
import com.albebex.wireless.activation.ui.home.HomeViewModel
import com.albebex.wireless.activation.utils.DeviceUtil
import com.albebex.wireless.activation.utils.HandleBackUtil
import com.albebex.wireless.activation.utils.StorageUtil
import com.albebex.wireless.activation.utils.finishAndSetResult
import com.albebex.wireless.activation.utils.isFromSettingUp
import kotlinx.coroutines.launch

class MainActivity : BaseActivity() {

    private var connectivityManager: ConnectivityManager? = null
    private lateinit var navController: NavController
    private lateinit var navHostFragment : NavHostFragment
    /**
     * Set to the current destination's label by the listener added in onCreate.
     */
    private var currentFragmentLabel: String = ""
    private val viewModel: HomeViewModel by viewModels()

    /**
     * Registered as the default network callback, so it follows whichever network the system
     * currently uses by default and turns each change into an analytics event.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            sendEvent(AnalyticsEvents.NETWORK_AVAILABLE, extra = buildBundle(network))
        }

        override fun onUnavailable() {
            super.onUnavailable()
            sendEvent(AnalyticsEvents.NETWORK_UNAVAILABLE)
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            sendEvent(AnalyticsEvents.NETWORK_LOST, extra = buildBundle(network))
        }

        // If capabilities are null, the safe calls add no transport keys. Each transport has its
        // own key, so a VPN over Wi-Fi gives both connect_type_2 and connect_type_3.
        private fun buildBundle(network: Network): Bundle {
            return Bundle().apply {
                connectivityManager?.getNetworkCapabilities(network).apply {
                    if (this?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true) {
                        putString("connect_type_1", "cellular")
                    }
                    if (this?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
                        putString("connect_type_2", "wifi")
                    }
                    if (this?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true) {
                        putString("connect_type_3", "vpn")
                    }
                }
                // Null link properties become the text "null". Longer text is cut to its first 100
                // characters to keep the event small.
                putString("network_info", connectivityManager?.getLinkProperties(network).toString().take(100))
            }
        }

    }

    private val receiver = object : SimStateChangedReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            DLog.d("Main", "Sim swapped in activity")
            // Only a non-null "sim_status" extra reaches the view model; an intent without it is
            // ignored.
            intent.extras?.getString("sim_status")?.let { currentState ->
                viewModel.updateSimState(currentState)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        DLog.d("Main Activity", "on create")

        connectivityManager = this.baseContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager?.registerDefaultNetworkCallback(networkCallback)
        navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHostFragment.navController
        // The graph starts with HomeFragmentArgs built from packageSender and broadcastSender, so
        // the home destination receives them as arguments.
        navController.setGraph(R.navigation.nav_graph, HomeFragmentArgs.Builder(packageSender, broadcastSender).build().toBundle())
        navController.addOnDestinationChangedListener { _, destination, _ ->
            currentFragmentLabel = destination.label.toString()
        }

        // Keeps the screen on while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The receiver is registered before the listener is added, and onDestroy removes the
        // listener before unregistering the receiver.
        SimStatusReceiver.registerReceiver(applicationContext)
        createSimStatusReceiver()
    }

    private fun createSimStatusReceiver() {
        SimStatusReceiver.addSimCardStatusChangeListener(
            getScreenName(),
            object: SimStatusReceiver.OnSimCardStatusChangeListener {
                override fun onSimCardInserted() {
                    // Only SIM_STATE_READY continues; every other SIM state leaves the view model
                    // and analytics unchanged.
                    when (DeviceUtil.getSimState(baseContext)) {
                        TelephonyManager.SIM_STATE_READY -> {
                            // With no phone number, neither the state update nor the event is
                            // sent.
                            if (DeviceUtil.getPhoneNumber(baseContext) == null) return

                            // Send sim status update without waiting operator info
                            viewModel.updateSimState("READY")

                            // The coroutine is bound to the activity lifecycle and is cancelled
                            // when the activity is destroyed. The event is sent only if
                            // isOperatorInfoPrepared returns true.
                            lifecycleScope.launch {
                                //anyway wait till this parameter will be prepared
                                if (DeviceUtil.isOperatorInfoPrepared(baseContext)) {
                                    sendEvent(AnalyticsEvents.SIM_CARD_INSERTED)
                                }
                            }
                        }
                        else -> return
                    }
                }

                // Removal always updates the state and sends SIM_CARD_POPUP, without checking the
                // SIM state.
                override fun onSimCardRemoved() {
                    viewModel.updateSimState("ABSENT")
                    sendEvent(AnalyticsEvents.SIM_CARD_POPUP)
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()
        DLog.d("Main Activity", "on resume")
    }

    /**
     * Extra keys are merged after the base keys, so a duplicate key in extra replaces the base
     * value. For example, NETWORK_LOST on Wi-Fi sends mobile_model, mobile_brand, time,
     * connect_type_2 and network_info.
     */
    private fun sendEvent(type: AnalyticsEvents, extra: Bundle? = null) {
        val baseBundle = Bundle().apply {
            putString("mobile_model", Build.MODEL)
            putString("mobile_brand", Build.BRAND)
            putString("time", StorageUtil.formatTime(System.currentTimeMillis()))
        }

        extra?.also(baseBundle::putAll)

        analytics.sendEvent(type.trackingName, baseBundle)
    }

    private fun removeSimStatusReceiver() {
        SimStatusReceiver.removeSimCardStatusChangeListener(getScreenName())
    }

    /**
     * Acquires a partial wake lock with a 10 ms timeout, so the lock releases itself. Any
     * exception, such as a missing permission, is logged and does not propagate.
     */
    private fun testWakeLockPermission() {
        try {
            val powerManager: PowerManager? = baseContext.getSystemService(POWER_SERVICE) as? PowerManager
            powerManager ?: return

            val wakeLock: PowerManager.WakeLock =
                powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Activation:Tag")
            wakeLock.acquire(10)
            DLog.v(getScreenName(), "WAKE LOCK permission is worked!")
        } catch (e: Exception) {
            DLog.e(getScreenName(), "WAKE LOCK permission is not worked!")
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        DLog.d("Main Activity", "on pause")
    }

    /**
     * The manager is set to null after unregistering, so a second pass through this code skips the
     * unregister call.
     */
    override fun onDestroy() {
        super.onDestroy()
        DLog.d("Main Activity", "on destroy")
        connectivityManager?.run {
            unregisterNetworkCallback(networkCallback)
        }
        connectivityManager = null
        removeSimStatusReceiver()
        SimStatusReceiver.unregisterReceiver(applicationContext)
    }

    override fun onBackPressed() {
        DLog.d("Main Activity", "on back pressed")
        // During setup, back finishes with a result. Otherwise the activity finishes only when
        // HandleBackUtil reports that no child fragment handled the press.
        if (isFromSettingUp) {
            finishAndSetResult()
        } else {
            if (
                !HandleBackUtil.handleBackPress(navHostFragment.childFragmentManager)
            ) {
                finishAfterTransition()
            }
        }
    }
    companion object {
        private const val TAG = "MainActivity"
        const val NO_SIM_CARD_FRAGMENT_LABEL = "fragment_no_sim_card"
    }

    /**
     * Used both as the listener key and as the log tag, so adding and removing the listener use
     * the same key.
     */
    override fun getScreenName(): String = "MainScreen"
}
