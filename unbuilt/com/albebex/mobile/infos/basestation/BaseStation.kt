/*
 * Collects radio cell identity and signal measurements for the device and reports each one
 * together with the API path that produced it. Each metric is an Info that starts at -1. onInit
 * gets the TelephonyManager and registers a listener that keeps mobileSignalStrength current. Each
 * getInfo call re-reads the cell list, fills the inherited modelInfo map and returns it. onInit
 * must run before getInfo, or no cells are read and every metric but the listener's stays at -1.
 * onDestroy unregisters the listener.
 */
package com.albebex.mobile.infos.basestation

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import com.albebex.logger.DLog
import com.albebex.mobile.infos.BaseModel
import com.albebex.mobile.infos.Info

class BaseStation : BaseModel() {
    companion object {
        private const val TAG = "BaseStation"
    }

    /**
     * Fields are only ever overwritten, never reset. A -1 in the result can mean no matching cell
     * was ever seen, and a value from an earlier call survives if that cell type later disappears
     * from the list.
     */
    private var cdmaBaseStationId: Info = Info(value = -1)
    private var cdmaBaseStationLatitude: Info = Info(value = -1)
    private var cdmaBaseStationLongitude: Info = Info(value = -1)
    private var cdmaBaseStationNid: Info = Info(value = -1)
    private var cdmaBaseStationSid: Info = Info(value = -1)
    /**
     * Only CDMA cells set this, even though its key sits alongside the generic metrics.
     */
    private var asuLevel: Info = Info(value = -1)
    private var gsmCid: Info = Info(value = -1)
    private var arfcn: Info = Info(value = -1)
    private var bsic: Info = Info(value = -1)
    private var gsmLac: Info = Info(value = -1)
    private var gsmBer: Info = Info(value = -1)
    private var rsGsmCsq: Info = Info(value = -1)
    private var lteCi: Info = Info(value = -1)
    private var ltePci: Info = Info(value = -1)
    private var lteTac: Info = Info(value = -1)
    private var lteDbm: Info = Info(value = -1)
    private var cdmaDbm: Info = Info(value = -1)
    private var wcdmaDbm: Info = Info(value = -1)
    private var earfcn: Info = Info(value = -1)
    private var timeAdvance: Info = Info(value = -1)
    /**
     * Written only by SignalStrengthListener, never by getAllCellInfo, so it changes between
     * getInfo calls without a refresh.
     */
    private var mobileSignalStrength: Info = Info(value = -1)
    private var wcdmaMobileSignalStrength: Info = Info(value = -1)
    private var lteMobileSignalStrength: Info = Info(value = -1)
    private var cdmaMobileSignalStrength: Info = Info(value = -1)
    private var lteCqi: Info = Info(value = -1)
    private var lteRsrp: Info = Info(value = -1)
    private var lteRsrq: Info = Info(value = -1)
    private var lteRssi: Info = Info(value = -1)
    private var rsLteSnr: Info = Info(value = -1)
    private var cdmaEcio: Info = Info(value = -1)
    private var evdoEcio: Info = Info(value = -1)
    private var evdoSnr: Info = Info(value = -1)
    private var cdmaRssi: Info = Info(value = -1)
    private var evdoRssi: Info = Info(value = -1)
    /**
     * Null when the service lookup fails, when onInit has not run, or after onDestroy. In each of
     * these cases getAllCellInfo reads nothing.
     */
    private var telephonyManager: TelephonyManager? = null
    private var signalStrengthListener: SignalStrengthListener? = null

    override fun onInit(context: Context) {
        // Any exception here is logged and swallowed, so a failed init leaves the object usable
        // but empty rather than crashing the caller.
        try {
            // The safe cast yields null instead of throwing if the service is missing or of
            // another type.
            telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            signalStrengthListener = SignalStrengthListener(this)
            // Registration is what makes the system call the listener; without it
            // mobileSignalStrength stays at -1.
            telephonyManager?.listen(signalStrengthListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
        } catch (e: Exception) {
            e.printStackTrace()
            DLog.e(TAG, "onInit error: $e")
        }
    }

    /**
     * The annotation only silences lint. At runtime, the SDK_INT checks below guard newer getters,
     * and the SecurityException catch covers the permission.
     */
    @SuppressLint("NewApi", "MissingPermission")
    private fun getAllCellInfo() {
        // A null list, or one that the missing location permission keeps from being read, leaves
        // every field unchanged. Cells of the same type overwrite each other, so the last one in
        // the list wins.
        val allCellInfo = try { telephonyManager?.allCellInfo } catch (e: SecurityException) { null }
        allCellInfo?.forEach { cellInfo ->
            when (cellInfo) {
                is CellInfoGsm -> {
                    // Inside apply, unqualified names such as cid and lac resolve to the cell
                    // identity's getters.
                    cellInfo.cellIdentity.apply {
                        gsmCid.method = "TelephonyManager.allCellInfo.cellIdentity.cid"
                        gsmCid.value = cid

                        gsmLac.method = "TelephonyManager.allCellInfo.cellIdentity.lac"
                        gsmLac.value = lac

                        // The arfcn and bsic getters on the GSM identity exist only from API 24,
                        // so older devices keep -1 here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The qualifier is needed because, inside apply, a bare arfcn resolves
                            // to the identity's property, which shadows this field; the right-hand
                            // arfcn reads the identity's value on purpose.
                            this@BaseStation.arfcn.method = "TelephonyManager.allCellInfo.arfcn"
                            this@BaseStation.arfcn.value = arfcn
                            this@BaseStation.bsic.method = "TelephonyManager.allCellInfo.bsic"
                            this@BaseStation.bsic.value = bsic
                        }
                    }
                    // bitErrorRate on the GSM signal strength exists only from API 29.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        gsmBer.method = "TelephonyManager.allCellInfo.cellSignalStrength.bitErrorRate"
                        gsmBer.value = cellInfo.cellSignalStrength.bitErrorRate
                    }
                }

                is CellInfoWcdma -> {
                    // For WCDMA only signal values are read; no cell identity fields are stored.
                    wcdmaDbm.method = "TelephonyManager.allCellInfo.cellSignalStrength.dbm"
                    wcdmaDbm.value = cellInfo.cellSignalStrength.dbm

                    wcdmaMobileSignalStrength.method =
                        "TelephonyManager.allCellInfo.cellSignalStrength.level"
                    wcdmaMobileSignalStrength.value = cellInfo.cellSignalStrength.level
                }

                is CellInfoLte -> {
                    cellInfo.cellIdentity.apply {
                        lteCi.method = "TelephonyManager.allCellInfo.cellIdentity.ci"
                        lteCi.value = ci

                        ltePci.method = "TelephonyManager.allCellInfo.cellIdentity.pci"
                        ltePci.value = pci

                        lteTac.method = "TelephonyManager.allCellInfo.cellIdentity.tac"
                        lteTac.value = tac

                        // Same API 24 gate and shadowing as the GSM arfcn: the right-hand earfcn
                        // is the identity's, the target is this class's field.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            this@BaseStation.earfcn.method = "TelephonyManager.allCellInfo.cellIdentity.earfcn"
                            this@BaseStation.earfcn.value = earfcn
                        }
                    }
                    lteDbm.method = "TelephonyManager.allCellInfo.cellSignalStrength.dbm"
                    lteDbm.value = cellInfo.cellSignalStrength.dbm

                    timeAdvance.method =
                        "TelephonyManager.allCellInfo.cellSignalStrength.timingAdvance"
                    // Read without a version check, unlike the LTE values below.
                    timeAdvance.value = cellInfo.cellSignalStrength.timingAdvance

                    lteMobileSignalStrength.method =
                        "TelephonyManager.allCellInfo.cellSignalStrength.level"
                    lteMobileSignalStrength.value = cellInfo.cellSignalStrength.level

                    // cqi, rsrp, rsrq and rssnr on the LTE signal strength need API 26. On older
                    // devices these four stay at whatever they held before.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        lteCqi.method = "TelephonyManager.allCellInfo.cellSignalStrength.cqi"
                        lteCqi.value = cellInfo.cellSignalStrength.cqi

                        lteRsrp.method = "TelephonyManager.allCellInfo.cellSignalStrength.rsrp"
                        lteRsrp.value = cellInfo.cellSignalStrength.rsrp

                        lteRsrq.method = "TelephonyManager.allCellInfo.cellSignalStrength.rsrq"
                        lteRsrq.value = cellInfo.cellSignalStrength.rsrq

                        rsLteSnr.method = "TelephonyManager.allCellInfo.cellSignalStrength.rssnr"
                        rsLteSnr.value = cellInfo.cellSignalStrength.rssnr
                    }
                    // LTE rssi needs API 29, a later level than the other LTE signal values.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        lteRssi.method = "TelephonyManager.allCellInfo.cellSignalStrength.rssi"
                        lteRssi.value = cellInfo.cellSignalStrength.rssi
                    }
                }

                is CellInfoCdma -> {
                    cellInfo.cellIdentity.apply {
                        cdmaBaseStationId.method =
                            "TelephonyManager.allCellInfo.cellIdentity.basestationId"
                        cdmaBaseStationId.value = basestationId

                        cdmaBaseStationLatitude.method =
                            "TelephonyManager.allCellInfo.cellIdentity.latitude"
                        cdmaBaseStationLatitude.value = latitude

                        cdmaBaseStationLongitude.method =
                            "TelephonyManager.allCellInfo.cellIdentity.longitude"
                        cdmaBaseStationLongitude.value = longitude

                        cdmaBaseStationNid.method =
                            "TelephonyManager.allCellInfo.cellIdentity.networkId"
                        cdmaBaseStationNid.value = networkId

                        cdmaBaseStationSid.method =
                            "TelephonyManager.allCellInfo.cellIdentity.systemId"
                        cdmaBaseStationSid.value = systemId
                    }
                    cdmaDbm.method = "TelephonyManager.allCellInfo.cellSignalStrength.dbm"
                    cdmaDbm.value = cellInfo.cellSignalStrength.dbm

                    asuLevel.method =
                        "TelephonyManager.allCellInfo.cellSignalStrength.asuLevel"
                    asuLevel.value = cellInfo.cellSignalStrength.asuLevel

                    cdmaMobileSignalStrength.method =
                        "TelephonyManager.allCellInfo.cellSignalStrength.level"
                    cdmaMobileSignalStrength.value = cellInfo.cellSignalStrength.level

                    cdmaEcio.method =
                        "TelephonyManager.allCellInfo.cellSignalStrength.cdmaEcio"
                    cdmaEcio.value = cellInfo.cellSignalStrength.cdmaEcio

                    evdoEcio.method =
                        "TelephonyManager.allCellInfo.cellSignalStrength.evdoEcio"
                    evdoEcio.value = cellInfo.cellSignalStrength.evdoEcio

                    evdoSnr.method = "TelephonyManager.allCellInfo.cellSignalStrength.evdoSnr"
                    evdoSnr.value = cellInfo.cellSignalStrength.evdoSnr

                    // Reads the same dbm value as cdmaDbm, so after any CDMA cell both keys carry
                    // the same number, for example -85 in each.
                    cdmaRssi.method = "TelephonyManager.allCellInfo.cellSignalStrength.dbm"
                    cdmaRssi.value = cellInfo.cellSignalStrength.dbm

                    evdoRssi.method = "TelephonyManager.allCellInfo.cellSignalStrength.evdoDbm"
                    evdoRssi.value = cellInfo.cellSignalStrength.evdoDbm
                }
            }
        }
    }

    override fun getInfo(): HashMap<String, Info> {
        // Refreshing first makes each call reflect the current cell list. The map then receives
        // the same Info objects, not copies, so later updates are visible through a map returned
        // earlier.
        getAllCellInfo()
        //CDMA Info
        modelInfo["cdmaBaseStationId"] = cdmaBaseStationId
        // Keys are what consumers look up, so their exact spelling, including case, must stay as
        // written.
        modelInfo["cdmabaseStationLatitude"] = cdmaBaseStationLatitude
        modelInfo["cdmaBaseStationLongitude"] = cdmaBaseStationLongitude
        modelInfo["cdmabaseStationNid"] = cdmaBaseStationNid
        modelInfo["cdmaBaseStationSid"] = cdmaBaseStationSid
        modelInfo["asulevel"] = asuLevel
        //Gsm Info
        modelInfo["gsmCid"] = gsmCid
        modelInfo["arfcn"] = arfcn
        modelInfo["bsic"] = bsic
        modelInfo["gsmLac"] = gsmLac
        modelInfo["gsmBer"] = gsmBer
        modelInfo["rsGsmCsq"] = rsGsmCsq
        //LteInfo
        modelInfo["lteCi"] = lteCi
        modelInfo["ltePci"] = ltePci
        modelInfo["lteTac"] = lteTac
        //Cdma,Wcdma,Lte Dbm
        modelInfo["lteDbm"] = lteDbm
        modelInfo["cdmaDbm"] = cdmaDbm
        modelInfo["wcdmaDbm"] = wcdmaDbm
        //Other Info
        modelInfo["earfcn"] = earfcn
        modelInfo["timeAdvance"] = timeAdvance
        //Signal Strength Info
        modelInfo["mobileSignalStrength"] = mobileSignalStrength
        modelInfo["wcdmaMobileSignalStrength"] = wcdmaMobileSignalStrength
        modelInfo["lteMobileSignalStrength"] = lteMobileSignalStrength
        modelInfo["cdmaMobileSignalStrength"] = cdmaMobileSignalStrength
        modelInfo["lteCqi"] = lteCqi
        modelInfo["lteRsrp"] = lteRsrp
        modelInfo["lteRsrq"] = lteRsrq
        modelInfo["lteRssi"] = lteRssi
        modelInfo["rsLteSnr"] = rsLteSnr
        modelInfo["cdmaEcio"] = cdmaEcio
        modelInfo["evdoEcio"] = evdoEcio
        modelInfo["evdoSnr"] = evdoSnr
        modelInfo["cdmaRssi"] = cdmaRssi
        modelInfo["evdoRssi"] = evdoRssi
        // Logs after the map is filled, so the log shows the values just returned.
        DLog.v(TAG, toString())
        return modelInfo
    }

    /**
     * Unregistering stops the system from calling back into this object. Clearing the manager
     * makes any later getInfo return stale values without reading cells.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The listener reference is kept, but unregistering with LISTEN_NONE means it receives no
        // further callbacks.
        signalStrengthListener?.let { telephonyManager?.listen(it, PhoneStateListener.LISTEN_NONE) }
        telephonyManager = null
    }

    /**
     * Holds a strong reference to its BaseStation and writes straight into its field; the link
     * stays until onDestroy unregisters it.
     */
    private class SignalStrengthListener(val baseStation: BaseStation) : PhoneStateListener() {
        override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
            super.onSignalStrengthsChanged(signalStrength)
            // A null report is ignored, so the previous level, or -1, stays in place.
            signalStrength?.apply {
                baseStation.mobileSignalStrength.method = "PhoneStateListener.onSignalStrengthChanged"
                // Stores the coarse level, a small bucket number rather than a dBm reading, so it
                // is not comparable with the dbm fields.
                baseStation.mobileSignalStrength.value = this.level
            }
        }
    }
}
