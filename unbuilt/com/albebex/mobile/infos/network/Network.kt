/*
 * Tracks connectivity as Info entries. onInit stores the context, looks up the connectivity and
 * telephony services and registers a callback, and both that callback and getInfo call
 * setNetworkState to rewrite the shared Info fields. The callback also pairs successive events for
 * one network to time how long it stayed connected, and reports that duration through
 * EventManager. onDestroy must follow onInit to unregister the callback and drop the stored
 * references.
 */
package com.albebex.mobile.infos.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import com.albebex.logger.DLog
import com.albebex.mobile.event.Event
import com.albebex.mobile.event.EventManager
import com.albebex.mobile.infos.BaseModel
import com.albebex.mobile.infos.Info

class Network : BaseModel() {

    private var context: Context? = null

    // Connectivity Manager
    private var connectManager: ConnectivityManager? = null

    // 电信运营商信息
    private var telManager: TelephonyManager? = null

    /**
     * Keyed by the network's string form. A stored time means an opening event was seen, while
     * null or absent means the next event for that network starts a new interval.
     */
    private val netConnectionEvent = HashMap<String, Long?>()
    private val networkRequest = NetworkRequest.Builder().build()
    private val networkCallBack = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: android.net.Network) {
            super.onAvailable(network)
            addEvent(network)
            DLog.d(TAG, "network available: $network")
            // 设置网络状态
            setNetworkState()
        }

        override fun onUnavailable() {
            super.onUnavailable()
            DLog.d(TAG, "network not available")
            setNetworkState()
        }

        override fun onLost(network: android.net.Network) {
            super.onLost(network)
            addEvent(network)
            DLog.d(TAG, "network lost: $network")
            // 设置网络状态
            setNetworkState()
        }

        // Alternates per network: the first call records the time, and the next one computes the
        // gap and clears it. For available at 1000 ms and lost at 6000 ms, the event text is the
        // network's string followed by ":5000". No event is sent once onDestroy has cleared the
        // context.
        fun addEvent(network: android.net.Network){
            val startT = netConnectionEvent[network.toString()]
            if (startT == null){
                netConnectionEvent[network.toString()] = System.currentTimeMillis()
            } else {
                val duration = System.currentTimeMillis() - startT
                netConnectionEvent[network.toString()] = null
                context?.let { EventManager.addEvent(it, Event.NETWORK_EVENT, "$network:$duration") }
            }
        }
    }

    // 当前网络连接情况: 是否已连接(包含Wi-Fi, 流量, 未检测到网络等)
    private var isNetworkConnected: Info = Info()

    // Wi-Fi是否已开启
    private var isWifiNetworkEnabled: Info = Info()

    // Wi-Fi是否已开启自动唤醒
    private var isWifiAutoWakeUpEnabled: Info = Info()

    // 流量是否已开启
    private var isMobileNetworkEnabled: Info = Info()

    // 流量连接模式
    private var mobileNetworkType: Info = Info(
        value = networkTypes[0]
    )

    override fun onInit(context: Context) {
        // Memory Reference
        this.context = context

        // Connectivity Manager 初始化
        connectManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

        // 电信运营商信息初始化
        telManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

        // 注册网络监听器
        connectManager?.registerNetworkCallback(networkRequest, networkCallBack)
    }

    /**
     * Set network state according to connect manager
     */
    fun setNetworkState() {
        // 获取当前活跃的网络
        val network = connectManager?.activeNetwork
        isNetworkConnected.method = "ConnectivityManager.activeNetwork"
        // With no active network only the connected flag is updated, and the other Info fields
        // keep their previous values.
        if (network == null) {
            isNetworkConnected.value = false
            DLog.w(TAG, "network is not connected")
            return
        } else {
            isNetworkConnected.value = true
        }

        // 获取该网络的能力
        val networkCapabilities = connectManager?.getNetworkCapabilities(network)
        networkCapabilities?.apply {
            // The network is using a cellular connection.
            if (this.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                // Reset below when a later network is not cellular.
                isMobileNetworkEnabled.apply {
                    method = "NetworkCapabilities.hasTransport"
                    value = true
                }
                // 流量连接状态
                val dataState: Int
                // If no TelephonyManager was obtained, the return below also skips the Wi-Fi
                // updates that follow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Android 7.0 and later
                    mobileNetworkType.method = "TelephonyManager.dataNetworkType"
                    // 获取当前数据流量连接类型
                    dataState = telManager?.dataNetworkType ?: return
                } else {
                    // Before Android 7.0
                    mobileNetworkType.method = "TelephonyManager.networkType"
                    // 获取当前数据流量连接类型
                    dataState = telManager?.networkType ?: return
                }

                // The connection type from TelephonyManager is used directly as an index into
                // networkTypes, whose entry 0 is also the initial value.
                mobileNetworkType.value = networkTypes[dataState]
            } else {
                isMobileNetworkEnabled.value = false
            }

            // Wi-Fi state is read only when capabilities are returned for the active network,
            // because this code runs inside that apply block.
            val wifiManager = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            // Wi-Fi是否已开启
            isWifiNetworkEnabled.method = "WifiManager.isWifiEnabled"
            isWifiNetworkEnabled.value = wifiManager?.isWifiEnabled ?: false
            // Wi-Fi是否开启了自动唤醒(自动打开扫描)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On versions before Android 11 this field is never assigned here and keeps its
                // earlier value.
                isWifiAutoWakeUpEnabled.method = "WifiManager.isAutoWakeupEnabled"
                isWifiAutoWakeUpEnabled.value = wifiManager?.isAutoWakeupEnabled ?: false
            }
        }
    }

    /**
     * Recomputes state on the calling thread, then puts into modelInfo the same Info objects that
     * the callback also writes.
     */
    override fun getInfo(): HashMap<String, Info> {
        // Derive model information
        setNetworkState()

        // Construct model information
        modelInfo["isNetworkConnected"] = isNetworkConnected
        modelInfo["isWifiNetworkEnabled"] = isWifiNetworkEnabled
        modelInfo["isWifiAutoWakeUpEnabled"] = isWifiAutoWakeUpEnabled
        modelInfo["isMobileNetworkEnabled"] = isMobileNetworkEnabled
        modelInfo["mobileNetworkType"] = mobileNetworkType
        DLog.v(TAG, this.toString())
        return modelInfo
    }

    /**
     * The callback must be unregistered before connectManager is nulled, because after that it can
     * no longer be removed. Clearing the context also stops duration events.
     */
    override fun onDestroy() {
        super.onDestroy()
        connectManager?.unregisterNetworkCallback(networkCallBack)
        connectManager = null
        telManager = null
        context = null
    }

    companion object {
        @Deprecated("")
        const val TAG = "NETWORK"
    }
}
