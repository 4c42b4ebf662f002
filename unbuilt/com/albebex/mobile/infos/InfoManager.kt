/*
 * Gathers device information from a fixed set of model objects and from recorded system events
 * into one map, and runs the shared start and stop of those models. init stores the context,
 * initialises each model, starts a web speed test and registers a settings observer whose
 * callbacks append SETTING_EVENT entries through EventManager. getAllInfo merges every model's map
 * with the stored event histories, and the listener methods route callers to the SIM and network
 * models. The stored context is the shared state: it gates init, observer recording and event
 * reads, and onDestroy unregisters the observer, shuts the models down and clears it.
 */
package com.albebex.mobile.infos

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.albebex.logger.DLog
import com.albebex.mobile.callbacks.MobileStateChangedListener
import com.albebex.mobile.event.Event
import com.albebex.mobile.event.EventManager
import com.albebex.mobile.infos.app.App
import com.albebex.mobile.infos.basestation.BaseStation
import com.albebex.mobile.infos.battery.Battery
import com.albebex.mobile.infos.bluetooth.Bluetooth
import com.albebex.mobile.infos.build.BuildModel
import com.albebex.mobile.infos.cards.SimCards
import com.albebex.mobile.infos.memory.Memory
import com.albebex.mobile.infos.network.Network
import com.albebex.mobile.infos.power.Power
import com.albebex.mobile.infos.usage.DataUsage
import com.albebex.mobile.infos.usage.Storage
import com.albebex.mobile.infos.webview.WebTest

object InfoManager {

    private const val TAG = "INFO_MANAGER"
    /**
     * Holds the context given to init. It is null before init and after an onDestroy that runs to
     * the end, and the observer and the event getters read it on every call.
     */
    private var context: Context? = null

    /**
     * Each model is created once with the object and reused across every init and onDestroy cycle,
     * so a later init works on the same instances.
     */
    private val network = Network()
    private val simCard = SimCards()
    private val battery = Battery()
    private val build = BuildModel()
    private val power = Power()
    private val app = App()
    private val memory = Memory()
    private val storage = Storage()
    private val baseStation = BaseStation()
    private val bluetooth = Bluetooth()
    private val dataUsage = DataUsage()
    private val webTest = WebTest()

    /**
     * Observer callbacks are posted to the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * One shared instance, because unregisterContentObserver must receive the same object that was
     * registered.
     */
    private val contentObserver = object : ContentObserver(handler) {
        // Below API 30 the platform calls only this one; from API 30 the collection overload below
        // records the change, and its super call also ends here, so this one records nothing there.
        override fun onChange(selfChange: Boolean) {
            // Copied to a local val because a mutable property cannot be smart-cast after the null
            // check, while the local can.
            val mContext = context
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && mContext != null) {
                EventManager.addEvent(mContext, Event.SETTING_EVENT, "selfChange=$selfChange")
            }
        }

        override fun onChange(selfChange: Boolean, uris: MutableCollection<Uri>, flags: Int) {
            super.onChange(selfChange, uris, flags)
            // Settings changes that arrive before init or after onDestroy are not recorded.
            val mContext = context
            if (mContext != null) {
                EventManager.addEvent(
                    mContext,
                    Event.SETTING_EVENT,
                    "selfChange=$selfChange,uri=$uris,flag=$flags"
                )
            }
        }
    }

    /**
     * A non-null context marks the manager as started, so later calls are ignored until onDestroy
     * clears it.
     */
    fun init(context: Context) {
        // This guard also stops the same observer from being registered a second time while the
        // manager is running.
        if (InfoManager.context != null) {
            return
        }

        DLog.v(TAG, "------ init InfoManager ------")
        // Must be set before registerSettingsChange, which does nothing while context is null.
        InfoManager.context = context


        // The models are initialised in a fixed order that differs from the order onDestroy uses.
        // Only the context is passed to them.
        simCard.init(context)
        network.init(context)
        battery.init(context)
        build.init(context)
        power.init(context)
        app.init(context)
        memory.init(context)
        storage.init(context)
        baseStation.init(context)
        bluetooth.init(context)
        dataUsage.init(context)

        // Inside run, init and testWebSpeed are both called on webTest, so the speed test starts
        // only after that model has its context.
        webTest.run {
            init(context)
            testWebSpeed("https://firebase.google.com/")
        }

        // Registered after every model is initialised. A settings change delivered during model
        // setup is therefore not recorded.
        registerSettingsChange()
        DLog.v(TAG, "------ init end InfoManager ------")
    }


    /**
     * This method and the next two only forward to the SIM and battery models. They do no context
     * check here, so they can be called before init.
     */
    fun updateSimState() {
        simCard.setMobileSimState()
    }

    fun updateAirplaneMode() {
        simCard.isInAirplaneMode()
    }

    fun updateBatteryState(bundle: Bundle) {
        battery.setBatteryStatus(bundle)
    }

    /**
     * Only SIM_CARD and NETWORK models accept listeners. Other model types are ignored without any
     * error.
     */
    fun registerInfoStateChangedListener(
        modelType: ModelType,
        paramsType: ModelParamsType,
        listener: MobileStateChangedListener
    ) {
        // Calls for SIM_CARD or NETWORK go straight to that model, together with the paramsType
        // and the listener.
        when (modelType) {
            ModelType.SIM_CARD -> {
                simCard.registerListener(paramsType, listener)
            }

            ModelType.NETWORK -> {
                network.registerListener(paramsType, listener)
            }

            else -> {}
        }
    }

    fun unRegisterInfoStateChangedListener(
        modelType: ModelType,
        paramsType: ModelParamsType,
        listener: MobileStateChangedListener
    ) {
        // Mirrors the register method. The caller must pass the same paramsType and listener
        // instance that it registered.
        when (modelType) {
            ModelType.SIM_CARD -> {
                simCard.unregisterListener(paramsType, listener)
            }

            ModelType.NETWORK -> {
                network.unregisterListener(paramsType, listener)
            }

            else -> {}
        }
    }

    /**
     * With notifyForDescendants set to true, a change to any individual setting URI under
     * Settings.System.CONTENT_URI also reaches the observer. Before init this does nothing,
     * because context is null.
     */
    private fun registerSettingsChange() {
        context?.run {
            contentResolver?.registerContentObserver(
                Settings.System.CONTENT_URI,
                true,
                contentObserver
            )
        }
    }

    /**
     * Must run while context is still set. Otherwise the safe call skips it and the observer stays
     * registered.
     */
    private fun unregisterSettingsChange() {
        context?.run {
            contentResolver?.unregisterContentObserver(contentObserver)
        }
    }

    /**
     * The observer is unregistered first because that step needs the context, which is cleared
     * last. If any model throws, the remaining models are skipped and the context stays set, so a
     * later init returns early.
     */
    fun onDestroy() {
        try {

            unregisterSettingsChange()

            network.onDestroy()
            simCard.onDestroy()
            battery.onDestroy()
            bluetooth.onDestroy()
            power.onDestroy()
            memory.onDestroy()
            dataUsage.onDestroy()
            storage.onDestroy()
            webTest.onDestroy()
            baseStation.onDestroy()
            app.onDestroy()
            build.onDestroy()

            // Clearing the context allows a later init to run again. Until then the observer
            // records nothing and the event getters return empty maps.
            context = null
        } catch (e: Exception) {
            e.printStackTrace()
            DLog.e(TAG, "onDestroy error: $e")
        }
    }

    /**
     * Map plus is applied left to right, so when two sources share a key, the later one wins. The
     * event entries are added last. The result is a new map, separate from the models' own maps.
     */
    fun getAllInfo(): Map<String, Info> {
        // There are 18 sources joined by 17 plus operations, and each one builds a new map. The
        // six event getters add at most one entry each, keyed by the Event name. For example, if a
        // model map also used the key "BOOT_EVENT", the event entry would replace it.
        val infos =
            getSimCardInfo() +
                    getNetworkInfo() +
                    getBatteryInfo() +
                    getAppInfo() +
                    getBuildInfo() +
                    getBluetoothInfo() +
                    getMemoryInfo() +
                    getPowerInfo() +
                    getDataUsageInfo() +
                    getStorageInfo() +
                    getBaseStationInfo() +
                    getWebInfo() +
                    getBootEvent() +
                    getNetworkEvent() +
                    getInstallEvent() +
                    getUninstallEvent() +
                    getSettingEvent() +
                    getShutdownEvent()

        return infos
    }

    /**
     * These getters pass on the models' own HashMaps. getAllInfo copies their entries through plus
     * instead of returning these maps.
     */
    private fun getSimCardInfo(): HashMap<String, Info> {
        return simCard.getInfo()
    }

    private fun getNetworkInfo(): HashMap<String, Info> {
        return network.getInfo()
    }

    private fun getBatteryInfo(): HashMap<String, Info> {
        return battery.getInfo()
    }

    private fun getAppInfo(): HashMap<String, Info> {
        return app.getInfo()
    }

    private fun getBuildInfo(): HashMap<String, Info> {
        return build.getInfo()
    }

    private fun getBluetoothInfo(): HashMap<String, Info> {
        return bluetooth.getInfo()
    }

    private fun getMemoryInfo(): HashMap<String, Info> {
        return memory.getInfo()
    }

    private fun getPowerInfo(): HashMap<String, Info> {
        return power.getInfo()
    }

    private fun getDataUsageInfo(): HashMap<String, Info> {
        return dataUsage.getInfo()
    }

    private fun getStorageInfo(): HashMap<String, Info> {
        return storage.getInfo()
    }

    private fun getBaseStationInfo(): HashMap<String, Info> {
        return baseStation.getInfo()
    }

    /**
     * Starts a speed test for the given URL on demand. Unlike getAllInfo's event reads, this call
     * does not depend on the stored context.
     */
    fun testWeb(url: String) {
        webTest.testWebSpeed(url)
    }

    private fun getWebInfo(): HashMap<String, Info> {
        return webTest.getInfo()
    }

    /**
     * Returns an empty map before init or after onDestroy, because no context is available then.
     */
    private fun getBootEvent(): Map<String, Info> {
        // EventManager.getEvent always returns a one-entry map, so the safe call returns it
        // whenever context is set. An event that was never recorded reads the default "", which
        // splits into a list holding one empty string, so its value is "[]".
        context?.run {
            EventManager.getEvent(this, Event.BOOT_EVENT)?.apply {
                return this
            }
        }
        return emptyMap()
    }

    private fun getNetworkEvent(): Map<String, Info> {
        context?.run {
            EventManager.getEvent(this, Event.NETWORK_EVENT)?.apply {
                return this
            }
        }
        return emptyMap()
    }

    private fun getInstallEvent(): Map<String, Info> {
        context?.run {
            EventManager.getEvent(this, Event.INSTALL_EVENT)?.apply {
                return this
            }
        }
        return emptyMap()
    }

    private fun getUninstallEvent(): Map<String, Info> {
        context?.run {
            EventManager.getEvent(this, Event.UNINSTALL_EVENT)?.apply {
                return this
            }
        }
        return emptyMap()
    }

    private fun getSettingEvent(): Map<String, Info> {
        context?.run {
            EventManager.getEvent(this, Event.SETTING_EVENT)?.apply {
                return this
            }
        }
        return emptyMap()
    }

    private fun getShutdownEvent(): Map<String, Info> {
        // Same pattern as getBootEvent, applied to SHUTDOWN_EVENT. Its Info carries the method
        // string "Intent.ACTION_SHUT_DOWN".
        context?.run {
            EventManager.getEvent(this, Event.SHUTDOWN_EVENT)?.apply {
                return this
            }
        }
        return emptyMap()
    }


}
