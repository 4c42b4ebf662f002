package com.albebex.wireless.activation.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.Log

import com.albebex.logger.DLog
import com.google.android.gms.common.util.Hex

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Locale

import kotlinx.coroutines.delay


/**
 * The xRef value is cached for the life of the process; an empty string means it has not been
 * loaded or generated yet.
 */
object DeviceUtil {
    private val TAG = "DeviceUtil"
    private var xRefId: String = ""

    @SuppressLint("HardwareIds")
    fun isDevicesFirstBoot(context: Context): Boolean {
        try {
            val provisioned =
                Settings.Secure.getInt(context.contentResolver, "user_setup_complete")
                    .equals(1)
            // Returns true only while "user_setup_complete" is not 1. If the setting cannot be
            // read (for example, a missing setting throws SettingNotFoundException), the catch
            // returns false.
            return !provisioned
        } catch (e: Exception) {
            e.printStackTrace()
            return false;
        }


    }


    fun isSimInserted(context: Context): Boolean {
        val simState = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simState
        val simInserted = simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN
        logI("Is Sim Inserted: $simInserted")
        return simInserted
    }

    fun isSimActivated(context: Context): Boolean {
        // Both carrier privileges and a non-empty phone number are required, so an empty number
        // reads as not activated.
        if(!isSimCardFromDish(context)) return false
        return getPhoneNumber(context).isNotEmpty()
    }


    /**
     * Generates an xRef value if none already exists. This value is stored in local storage for future use.
     * The xRef value is derived from the device's Android ID and IMEI.
     *
     * @return xRef - empty string if requirements are not met
     */
    @SuppressLint("HardwareIds", "WrongConstant")
    fun getXRefId(context: Context): String {
        // Return empty string if SIM card not inserted.
        if (!isSimInserted(context)) {
            return ""
        }

        // Return xRef ID if already generated
        if (xRefId.isNotEmpty()) {
            logI("xRef already generated")
            return xRefId
        }

        // Retrieve xRef ID from local storage
        xRefId = SharedPreferencesUtils.getString(context, "key_x_ref_id")
        // The stored value is returned as is unless it is "DEFAULT", which is treated as never
        // generated.
        if (xRefId != "DEFAULT") {
            logI("xRef already stored")
            return xRefId
        } else {
            // Generate an xRef ID
            logI("Generating xRefId")
        }

        val androidId: String? = Settings.Secure.getString(context.contentResolver, "android_id")
        val imei: String = getImei(context) ?: ""
        logI("Android_ID and IMEI read")

        // A null Android ID interpolates as "null" and a missing IMEI as "", so "abc" with no IMEI
        // hashes "abc+".
        val androidIdPlusImei = "$androidId+$imei"
        logI("androidId+IMEI joined")

        /*
         * Generates a SHA-1 hash which is a 40 hex character string.
         */
        val digest = MessageDigest.getInstance("SHA-1")
        // SHA-1 gives 20 bytes, which become 40 uppercase hex characters. The same ID pair always
        // yields the same xRef.
        val xTempRefId: String = Hex.bytesToStringUppercase(digest.digest(androidIdPlusImei.toByteArray(StandardCharsets.UTF_8)))

        logI("Xref-Id generated")

        /*
         * Store xRefId in SharedPreferences
         */
        this.xRefId = xTempRefId
        // The value is cached in memory before it is saved, so later calls in this process skip
        // storage.
        SharedPreferencesUtils.save(context, "key_x_ref_id", xRefId)
        return xRefId
    }

    /**
     * Function to check SIM card readiness
     * Checks for SIM card readiness status and maintains a timeout period.
     * @return Boolean True if SIM is Prepared within timeout period, false if not
     */
    suspend fun isOperatorInfoPrepared(context: Context): Boolean{
        val telephonyManager = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
        var operatorState = false
        // Polls up to 30 times with 1000 ms between tries, about 30 s at most, and returns as soon
        // as simOperator is non-empty. A missing TelephonyManager waits the full period and then
        // returns false.
        repeat(30){
            operatorState = when(telephonyManager?.simOperator != null){
                true -> telephonyManager?.simOperator?.isNotEmpty() == true
                else -> false
            }
            if(operatorState){
                return operatorState
            } else{
                delay(1000)
            }
        }

        return operatorState
    }

    fun isSimCardFromDish(context: Context): Boolean{
        return (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
            ?.hasCarrierPrivileges() ?: false
    }

    fun updatePrivacyPolicyForGenesis(context: Context): Boolean {
        // Retrieve SIM card information
        val simOperator = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simOperator
            ?: return false

        // A missing GID1, including when there are no carrier privileges, returns true before the
        // MCC/MNC check runs.
        val gid1 = getGid1(context) ?: return true

        // Check if SIM MCC and MNC match the criteria
        val simMcc = if (simOperator.length in 5..6) simOperator.substring(0, 3).toIntOrNull() else null
        // The MNC is parsed as a number, so "31001" gives MNC 1 and leading zeros are lost.
        val simMnc = if (simOperator.length in 5..6) simOperator.substring(3).toIntOrNull() else null

        when {
            simMcc == 310 && simMnc == 410 && (gid1 == "3440" || gid1 == "3438") -> return true
            simMcc == 313 && simMnc == 340 && (gid1 == "6538" || gid1 == "6530" || gid1 == "6738") -> return true
            // No match
            else -> return false
        }
    }

    /**
     * Function to obtain phone number
     * Please note this number is not always retrieve-able, and the method provided to access this number is deprecated.
     */
    @SuppressLint("HardwareIds")
    fun getPhoneNumber(context: Context): String{
        val hasSim = isSimInserted(context)
        val hasPrivileges = hasCarrierPrivileges(context)
        if (hasSim && hasPrivileges) {
            var phoneNo = ""
            try {
                // From Tiramisu, the number is read through SubscriptionManager for this
                // TelephonyManager's subscription. Older versions use line1Number.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Using getSystemService() for SubscriptionManager and TelephonyManager
                    val subscriptionManager = context.getSystemService(SubscriptionManager::class.java)
                    val telephonyManager = context.getSystemService(TelephonyManager::class.java)
                    phoneNo = subscriptionManager.getPhoneNumber(telephonyManager.subscriptionId)
                    logI("Phone  number from Subscription")
                } else {
                    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    logI("Phone  number from Telephony")
                    phoneNo = telephonyManager.line1Number
                }
            } catch (e: Exception) {
                DLog.e(TAG, "Phone number error: ${e.message}")
            }
            // Any exception while reading leaves phoneNo as "", so callers get an empty string
            // rather than an error.
            return phoneNo
        }
        logE("carrier privileges not there")
        return ""
    }

    fun getPhoneCount(context: Context): Int {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // From R, the count of active modems is used; earlier versions report phoneCount.
        val phoneCount = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            DLog.d(TAG, "active modem count:" + telephonyManager.activeModemCount)
            telephonyManager.activeModemCount
        } else {
            DLog.print(TAG, "phone count" + telephonyManager.phoneCount)
            telephonyManager.phoneCount
        }
        return phoneCount
    }

    /**
     * Retrieve the devices IMEI
     * @return String - default getImei
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getImei(context: Context): String?{
        // Returns null for no SIM, no GSM telephony feature, or any exception while reading. Only
        // slot 0 is queried.
        if(!DeviceUtil.isSimInserted(context)) return null

        // Wi-Fi only devices do not have an IMEI
        val hasFeatureTelephonyGSM =
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM)
        logI("hasFeatureTelephonyGSM: $hasFeatureTelephonyGSM")

        if (!hasFeatureTelephonyGSM) return null

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        return try {
            val imei: String? = telephonyManager.getImei(0)
            logI("Get IMEI")
            imei
        } catch (e: Exception) {
            logE("Get IMEI error: ${e.message}")
            null
        }
    }

    /**
     * Retrieve the device's IMSI
     */
    @SuppressLint("HardwareIds")
    fun getImsi(context: Context): String? {
        if(!hasCarrierPrivileges(context)) return null;
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        var imsi: String? = null

        try {
            imsi = telephonyManager.subscriberId
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return imsi
    }

    fun getIccid(context: Context): String? {
        if(!hasCarrierPrivileges(context)) return null;
        val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                // The ICCID is read only above Q; at Q and below the result is "". A null result
                // means no carrier privileges or no active subscription info.
                return subscriptionManager?.getActiveSubscriptionInfo(telephonyManager?.subscriptionId ?: Int.MAX_VALUE)?.iccId
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Gid1 is the group identifier level 1 stored on the SIM.
     * It's an optional field, so it may be none for some of the devices.
     */
    fun getGid1(context: Context): String?{
        if(!hasCarrierPrivileges(context)) return null;
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return manager?.groupIdLevel1;
    }

    /**
     * Retrieve the device's public land mobile network number.
     *
     * @return MCC followed by MNC, or an empty string if unavailable
     */
    @SuppressLint("HardwareIds", "WrongConstant")
    fun getPlmn(context: Context): String {
        // Every failure path returns "". Otherwise the result is MCC then MNC, for example "310" +
        // "410" = "310410".
        if(!hasCarrierPrivileges(context)) return ""
        var plmn = ""

        try {
            if(!isSimInserted(context)){
                return plmn
            }
            val subscription: SubscriptionManager = context.getSystemService(SubscriptionManager::class.java)
            val telephonyManager: TelephonyManager = context.getSystemService(TelephonyManager::class.java)
            val subscriptionInfo = subscription.getActiveSubscriptionInfo(telephonyManager.subscriptionId)

            subscriptionInfo?.let {
                val mcc = it.mccString ?: ""
                val mnc = it.mncString ?: ""
                plmn = "$mcc$mnc"
            }
        } catch (e: Exception) {
            DLog.e(TAG, "PLMN error: ${e.printStackTrace()}")
        }
        return plmn
    }

    fun isGid1FromDish(context: Context): Boolean{
        val gid1 = getGid1(context)?: return false;
        val dishList = listOf(6230,6432,6332,6135)
        return try {
            // GID1 must parse as a decimal Int, so "06230" matches 6230. A non-numeric value
            // throws NumberFormatException and becomes false.
            dishList.contains(gid1.toInt())
        }catch (e: NumberFormatException){
            false
        }
    }

    /**
     * Retrieve the SIM state
     * @return Int? - null if TelephonyManager is unavailable
     */
    fun getSimState(context: Context): Int?{
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return telephonyManager?.simState
    }

    /**
     * Is the devices network in domestic roaming?
     *
     * @return Boolean
     * @see [DeviceUtil.isNetworkInternationalRoaming]
     */
    fun isNetworkDomesticRoaming(context: Context): Boolean {
        if(!isSimInserted(context)) return false;

        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return false

        val networkOperator = telephonyManager.networkOperator
        val networkCountry = telephonyManager.networkCountryIso
        val plmn = getPlmn(context)

        logI("Network Operator: $networkOperator - PLMN: $plmn - networkCountry: $networkCountry")
        // Domestic roaming means the serving operator differs from the SIM PLMN while the network
        // country is US, compared ignoring case. If getPlmn returns "", the SIM's network is
        // unknown, so no domestic roaming is reported.
        val isDomesticRoaming = plmn.isNotEmpty() && networkOperator != plmn && networkCountry.equals(Locale.US.country,true)
        logI("isNetworkRoaming: $isDomesticRoaming")

        return isDomesticRoaming
    }

    /**
     * Is the devices network in international roaming
     * Note: networkCountry does not work when worldphones are on airplane mode
     * @return Boolean
     * @see [DeviceUtil.isNetworkDomesticRoaming]
     */
    fun isNetworkInternationalRoaming(context: Context): Boolean {
        if(!isSimInserted(context)) return false;

        var result = false
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return result
        val networkOperator = telephonyManager.networkOperator
        val networkCountry = telephonyManager.networkCountryIso
        val plmn = getPlmn(context)

        // If the network operator or ISO country code is empty,
        // roaming can't be determined, so report no international roaming.
        if (networkOperator == "" || networkCountry == "") {
            logI("isInternationalNetworkRoaming: $result")
            return result
        }

        // Log the network details
        logI("Network Operator: $networkOperator - PLMN: $plmn - networkCountry: $networkCountry")

        // Determine international roaming
        result = (networkOperator != plmn && !networkCountry.equals(Locale.US.country,true))
        logI("isInternationalNetworkRoaming: $result")

        return result;
    }

    /**
     * Is the device using Wi-Fi
     * @return Boolean
     */
    fun isOnWiFi(context: Context): Boolean {
        // Returns false when the service is missing, there is no active network, or it has no
        // capabilities.
        return (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.let { connectivityManager ->
            connectivityManager.activeNetwork?.let { network ->
                (connectivityManager.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false).also {
                    logI("isOnWiFi: $it")
                }
            } ?: false
        } ?: false
    }

    /**
     * Is the device reporting network roaming
     * @return Boolean
     */
    fun isDeviceShowingRoam(context: Context): Boolean{
        if(!isSimInserted(context)) return false;

        val hasFeatureTelephonyRadioAccess = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_RADIO_ACCESS)
        logI("hasFeatureTelephonyRadioAccess: $hasFeatureTelephonyRadioAccess")

        // Without the radio-access feature, roaming is always reported as false.
        if(hasFeatureTelephonyRadioAccess){
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return false
            val isNetworkRoaming = telephonyManager.isNetworkRoaming
            Log.i(TAG, "isDeviceShowingRoam: $isNetworkRoaming")
            return isNetworkRoaming
        }
        Log.i(TAG, "isDeviceShowingRoam: false")
        return false
    }


    fun hasCarrierPrivileges(context: Context): Boolean{
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        if(telephonyManager!= null){
            return telephonyManager.hasCarrierPrivileges()
        }
        return false
    }

    /*
      * Device helper methods to log messages at the preset level
       */
    private fun logI(message: String) {
        DLog.i(TAG, message)
    }

    private fun logE(message: String) {
        DLog.e(TAG, message)
    }

}
