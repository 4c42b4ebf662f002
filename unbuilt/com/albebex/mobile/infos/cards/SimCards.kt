/*
 * Collects SIM, subscriber and radio details from Android telephony services and exposes them as a
 * map of Info entries, each pairing a label for the API that was read with the value it returned.
 * onInit keeps the context, obtains the TelephonyManager, registers receivers for SIM-state and
 * airplane-mode broadcasts, and records the current SIM state. getInfo refreshes most fields
 * through setSimCardState, then fills modelInfo; airplane mode, VoIP, Wi-Fi calling and cell info
 * are rebuilt on every call. The operator name, MCC and MNC are read only when the last recorded
 * SIM state is ready. onDestroy unregisters both receivers and drops the context and manager.
 */
package com.albebex.mobile.infos.cards

import android.content.Context
import android.content.IntentFilter
import android.net.sip.SipManager
import android.os.Build
import android.provider.Settings
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.telephony.ims.ImsManager

import com.albebex.logger.DLog
import com.albebex.mobile.BUILD_VERSION
import com.albebex.mobile.infos.BaseModel
import com.albebex.mobile.infos.Info
import com.albebex.mobile.infos.ModelParamsType
import com.albebex.mobile.infos.network.networkTypes
import com.albebex.mobile.infos.network.simStates
import com.albebex.mobile.receivers.AirplaneModeChangedReceiver
import com.albebex.mobile.receivers.SimStateChangedReceiver

class SimCards : BaseModel() {
    /**
     * Set in onInit and cleared in onDestroy; every read below goes through a safe call, so a null
     * context or manager yields null or a default value rather than an exception.
     */
    private var context: Context? = null
    private var telManager: TelephonyManager? = null
    private var simStateReceiver: SimStateChangedReceiver? = null
    private var airplaneModeChangedReceiver: AirplaneModeChangedReceiver? = null

    /**
     * Each Info holds a method label and a value; the fields are reused between getInfo calls, so
     * a value that is not re-read keeps its earlier content.
     */
    private var isSimInserted: Info = Info()
    /**
     * Starts at the entry for state code 0, since simStates is indexed by the TelephonyManager
     * state code (see setMobileSimState).
     */
    private var simState: Info = Info(value = simStates[0])
    private var isPrivilegedPermission: Info = Info(value = false)
    /**
     * Mobile Country Code, Mobile Network Code. 国家代码和运营商代码被用来为无线（尤其是蜂窝）网络定位。
     */
    private var mcc: Info = Info(value = "")
    private var mnc: Info = Info(value = "")
    private var imsi: Info = Info(value = "")
    var imei: Info = Info(value = "")
    private val cardSlotInfo: Info = Info()

    private var msisdn: Info = Info(value = "")
    private var firmwareVersion: Info = Info(value = "")
    private var gid: Info = Info(value = "")
    private var simOperatorName: Info = Info(value = "")
    private var simCountryIso: Info = Info(value = "")
    private var networkOperatorName: Info = Info(value = "")
    /**
     * Starts at the entry for network type code 0, matching the fallback used when the manager is
     * null.
     */
    private var voiceNetworkType: Info = Info(value = networkTypes[0])
    private var isDataRoamingEnabled: Info = Info(value = false)

    private companion object {
        @Deprecated("")
        const val TAG: String = "SIM_CARDS"
    }

    override fun onInit(context: Context) {
        this.context = context

        // The receivers are registered before the null check below, so they exist even on a device
        // without telephony, and onDestroy can unregister them in either case.
        telManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

        // SIM状态变化监听
        simStateReceiver = SimStateChangedReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED")
        intentFilter.addAction("android.telephony.action.SIM_CARD_STATE_CHANGED")
        intentFilter.addAction("android.telephony.action.SIM_APPLICATION_STATE_CHANGED")
        context.registerReceiver(simStateReceiver, intentFilter)

        // 飞行模式与非飞行模式转换监听
        airplaneModeChangedReceiver = AirplaneModeChangedReceiver()
        val intentFilter2 = IntentFilter()
        intentFilter2.addAction("android.intent.action.AIRPLANE_MODE")
        context.registerReceiver(airplaneModeChangedReceiver, intentFilter2)

        if (telManager == null) {
            return
        }

        // Only seeds simState and isSimInserted; getInfo does not call this, so these two stay as
        // last set here unless a caller invokes setMobileSimState again.
        this.setMobileSimState()
    }

    /**
     * SIM_STATE_UNKNOWN = 0
     * SIM_STATE_ABSENT = 1
     * SIM_STATE_PIN_REQUIRED = 2
     * SIM_STATE_PUK_REQUIRED = 3
     * SIM_STATE_NETWORK_LOCKED = 4
     * SIM_STATE_READY = 5
     * SIM_STATE_NOT_READY = 6
     * SIM_STATE_PERM_DISABLED = 7
     * SIM_STATE_CARD_IO_ERROR = 8
     * SIM_STATE_CARD_RESTRICTED = 9
     */
    fun setMobileSimState() {
        simState.method = "Intent.SIM_APPLICATION_STATE_CHANGED"
        // A null manager falls back to SIM_STATE_UNKNOWN, which the next lines report as not
        // inserted.
        val state = telManager?.simState ?: TelephonyManager.SIM_STATE_UNKNOWN
        // The state code is used as an index into simStates; a code past the end of the list gives
        // null instead of throwing.
        simState.value = simStates.getOrNull(state)
        // Any state other than unknown (0) or absent (1) counts as inserted; for example
        // PIN_REQUIRED (2) or CARD_IO_ERROR (8) gives true.
        isSimInserted.value = !(state == TelephonyManager.SIM_STATE_UNKNOWN || state == TelephonyManager.SIM_STATE_ABSENT)
        isSimInserted.method = "Intent.SIM_APPLICATION_STATE_CHANGED"
        if (isSimInserted.value == false) {
            DLog.w(TAG, "sim card is not inserted")
        }
    }

    private fun setSimCardState() {
        isPrivilegedPermission.method = "TelephonyManager.hasCarrierPrivileges"
        isPrivilegedPermission.value = telManager?.hasCarrierPrivileges() ?: false

        simCountryIso.method = "TelephonyManager.simCountryIso"
        simCountryIso.value = telManager?.simCountryIso

        networkOperatorName.method = "TelephonyManager.networkOperatorname"
        networkOperatorName.value = telManager?.networkOperatorName

        // Compares the recorded state's text with simStates[5], the READY entry, so the operator
        // fields keep their earlier values while the card is not ready.
        if ((simState.value).toString() == simStates[5]) {
            simOperatorName.method = "TelephonyManager.simOperatorName"
            simOperatorName.value = telManager?.simOperatorName

            telManager?.simOperator.let {
                // Only 5 or 6 digits are split: the first three are the MCC and the rest the MNC,
                // so "12345" gives "123" and "45", and "123456" gives "123" and "456".
                if (it != null && it.length >= 5 && it.length <= 6) {
                    mcc.method = "TelephonyManager.simOperator"
                    mcc.value = it.substring(0..2)
                    mnc.method = "TelephonyManager.simOperator"
                    mnc.value = it.substring(3)
                } else {
                    DLog.e(TAG, "operator is illegal: $it")
                }
            }
        } else {
            DLog.e(TAG, "sim card state is not ready, state: $simState")
        }

        // Below Android N the general network type is used in place of the voice network type; in
        // both branches a code past the end of networkTypes gives null.
        if (BUILD_VERSION >= Build.VERSION_CODES.N) {
            voiceNetworkType.method = "TelephonyManager.voiceNetworkType"
            voiceNetworkType.value = networkTypes.getOrNull(telManager?.voiceNetworkType ?: 0)
        } else {
            voiceNetworkType.method = "TelephonyManager.networkType"
            voiceNetworkType.value = networkTypes.getOrNull(telManager?.networkType ?: 0)
        }

        isDataRoamingEnabled.method = "Settings.Global.getInt"
        try {
            isDataRoamingEnabled.value =
                Settings.Global.getInt(context?.contentResolver, Settings.Global.DATA_ROAMING) == 1
        } catch (exception: Settings.SettingNotFoundException) {
            exception.printStackTrace()
            isDataRoamingEnabled.value = exception.message
            DLog.e(TAG, "get isDataRoamingEnabled error: $exception")
        }

        // On O and later the IMEI getter is used, earlier the device ID; a thrown exception is
        // only printed and leaves imei with its previous value.
        try {
            if (BUILD_VERSION >= Build.VERSION_CODES.O) {
                imei.method = "TelephonyManager.imei"
                imei.value = telManager?.imei
            } else {
                imei.method = "TelephonyManager.deviceId"
                imei.value = telManager?.deviceId
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        // As with imei, a failure leaves imsi unchanged.
        try {
            imsi.method = "TelephonyManager.subscriberId"
            imsi.value = telManager?.subscriberId
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        val manager = context?.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
        // A null list, from a null manager or none returned, leaves cardSlotInfo as an empty list.
        val infoList: List<SubscriptionInfo>? = manager?.activeSubscriptionInfoList
        val list = mutableListOf<CardSlotInfo>()
        infoList?.forEach {
            // On Q and later the string getters are used and a null becomes ""; earlier the Int
            // getters are turned to text, so leading zeros are not kept (an MNC of 01 becomes
            // "1").
            val mcc= if (BUILD_VERSION >= Build.VERSION_CODES.Q) it.mccString ?: "" else it.mcc.toString()
            val mnc= if (BUILD_VERSION >= Build.VERSION_CODES.Q) it.mncString ?: "" else it.mnc.toString()
            list.add(
                CardSlotInfo(
                    iccid = it.iccId,
                    mcc = mcc,
                    mnc = mnc
                )
            )
        }
        cardSlotInfo.method = "SubscriptionManager.activeSubscriptionInfoList"
        cardSlotInfo.value = list

        msisdn.method = "TelephonyManager.line1Number"
        msisdn.value = telManager?.line1Number

        firmwareVersion.method = "TelephonyManager.devicesoftwareVersion"
        // A null software version is stored as "" rather than null.
        firmwareVersion.value = telManager?.deviceSoftwareVersion ?: ""

        gid.method = "TelephonyManager.groupIdLevel1"
        gid.value = telManager?.groupIdLevel1
    }

    /**
     * Returns false both when the setting reads 0 and when it cannot be found.
     */
    fun isInAirplaneMode(): Boolean {
        var isInAirplaneMode = false
        try {
            isInAirplaneMode = Settings.Global.getInt(context?.contentResolver, Settings.Global.AIRPLANE_MODE_ON) == 1
        } catch (exception: Settings.SettingNotFoundException) {
            exception.printStackTrace()
            DLog.e(TAG, "get isInAirplaneMode error: $exception")
        }
        return isInAirplaneMode// 0: OFF 1:ON
    }

    /**
     * Replaces the whole Info and notifies every callback registered for IS_SIM_INSERTED with the
     * new value.
     */
    private fun setSimInserted(value: Info) {
        isSimInserted = value
        callbacks[ModelParamsType.IS_SIM_INSERTED]?.forEach {
            it.onChanged(value)
        }
    }

    private fun isVOIPAllowed(): Info {
        // 是否允许网络电话
        return Info("SipManager.isVoipSupported", SipManager.isVoipSupported(context))
    }

    private fun isWifiCallingEnabled(): Info {
        return try {
            // 是否支持Wifi通话
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val manager: ImsManager? = context?.getSystemService(Context.TELEPHONY_IMS_SERVICE) as? ImsManager
                // Uses the default subscription of telManager, or 0 when the manager is null.
                val imsMmTelManager = manager?.getImsMmTelManager(telManager?.subscriptionId ?: 0)
                Info("ImsMeTelManager.isVoWiFiSettingEnabled", imsMmTelManager?.isVoWiFiSettingEnabled ?: false)
            } else {
                // Below R the method is found by reflection on TelephonyManager; if it is absent
                // or the call fails, the catch below returns the exception message as the value.
                val method = TelephonyManager::class.java.getDeclaredMethod("isWifiCallingAvailable")
                Info("TelephonyManager.isWifiCallingAvailable", method.invoke(telManager))
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            DLog.e(TAG, "get isWifiCallingEnabled error: $exception")
            Info("ImsMeTelManager.isVoWiFiSettingEnabled", exception.message)
        }
    }

    private fun isAirplaneMode(): Info {
        return Info("Settings.Global.getInt", isInAirplaneMode())
    }

    private fun getNeighboringCellInfo(): Info {
        return try {
            // Each CellInfo is kept only as its toString text; a null manager gives a null list,
            // and any exception on the read yields its message instead.
            val info = telManager?.allCellInfo
            val list = info?.map {
                it.toString()
            }
            Info("TelephonyManager.allCellInfo", list)
        } catch (exception: Exception) {
            exception.printStackTrace()
            Info("TelephonyManager.allCellInfo", exception.message)
        }
    }

    override fun getInfo(): HashMap<String, Info> {
        // Must run first so the fields put into the map below hold fresh reads; the last four
        // entries are built anew on each call rather than kept in fields.
        this.setSimCardState()
        // Keys are fixed strings that callers read from the map, so renaming one changes the
        // output.
        modelInfo["isCardInserted"] = isSimInserted
        modelInfo["hasCarrierPrivileges"] = isPrivilegedPermission
        modelInfo["simState"] = simState
        modelInfo["mcc"] = mcc
        modelInfo["mnc"] = mnc
        modelInfo["imsi"] = imsi
        modelInfo["imei"] = imei
        modelInfo["cardSlotInfo"] = cardSlotInfo
        modelInfo["msisdn"] = msisdn
        modelInfo["firmwareVersion"] = firmwareVersion
        modelInfo["gid"] = gid
        modelInfo["simOperatorName"] = simOperatorName
        modelInfo["simCountryISO"] = simCountryIso
        modelInfo["networkOperatorName"] = networkOperatorName
        modelInfo["voiceNetworkType"] = voiceNetworkType
        modelInfo["isDataRoamingEnabled"] = isDataRoamingEnabled
        modelInfo["isAirplaneMode"] = isAirplaneMode()
        modelInfo["isVoipAllowed"] = isVOIPAllowed()
        modelInfo["isWifiCallingEnabled"] = isWifiCallingEnabled()
        modelInfo["neighboringCellInfo"] = this.getNeighboringCellInfo()

        DLog.v(TAG, toString())

        return modelInfo
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters on the same context used in onInit, then clears the references so the model
        // keeps no context after destroy.
        context?.unregisterReceiver(simStateReceiver)
        context?.unregisterReceiver(airplaneModeChangedReceiver)
        simStateReceiver = null
        airplaneModeChangedReceiver = null
        telManager = null
        context = null
    }

}
