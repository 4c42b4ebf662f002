/*
 * Collects battery and power readings for the device and publishes them as named Info entries
 * through getInfo. getInfo runs three collectors in order. getPowerStatus reads discharge,
 * per-component and per-app consumption and timing counters from hidden platform battery classes
 * through reflection. getPowerProfileFields reads the rated values of the device power profile,
 * and getSensorsPowerFields reads the power draw each sensor reports. Every collector writes into
 * this instance's Info fields, which keep their last values between calls, and getInfo then places
 * those fields into modelInfo; onInit must supply the Context before any collection, and onDestroy
 * clears it.
 */
package com.albebex.mobile.infos.power

import android.Manifest
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.os.SystemClock
import android.util.SparseArray
import com.albebex.logger.DLog
import com.albebex.mobile.infos.BaseModel
import com.albebex.mobile.infos.Info

/**
 * Each Info field pairs a method label, naming the platform call or field a reading came from,
 * with the value read; a field that a collector never reaches keeps whatever it held before.
 */
class Power : BaseModel() {
    /**
     * Set only by onInit and cleared by onDestroy; while it is null, getPowerStatus returns at
     * once and the other collectors get no system services.
     */
    private var context: Context? = null
    /**
     * These fields, down to averageBatteryLife, are filled by getPowerStatus, except
     * averageBatteryLife, which getPowerProfileFields computes from the power profile.
     */
    private var lastFullChargeTime: Info = Info()
    private var cpuForegroundTime: Info = Info()
    private var dischargeAmount: Info = Info()
    private var wifiPower: Info = Info()
    /**
     * Each Percent field is derived by getPercentage from its matching mAh field and
     * computedPower, so it is only meaningful once computedPower has been read in the same pass.
     */
    private var wifiPowerPercent: Info = Info()
    private var bluetoothPower: Info = Info()
    private var bluetoothPowerPercent: Info = Info()
    private var idlePower: Info = Info()
    private var idlePowerPercent: Info = Info()
    private var cellPower: Info = Info()
    private var cellPowerPercent: Info = Info()
    private var phonePower: Info = Info()
    private var phonePowerPercent: Info = Info()
    private var screenPower: Info = Info()
    private var screenPowerPercent: Info = Info()
    private var cameraPower: Info = Info()
    private var cameraPowerPercent: Info = Info()
    private var flashlightPower: Info = Info()
    private var flashlightPowerPercent: Info = Info()
    private var memoryPower: Info = Info()
    private var memoryPowerPercent: Info = Info()
    private var userPower: Info = Info()
    private var userPowerPercent: Info = Info()
    /**
     * Read before the usage-list loop on purpose, because getPercentage divides by this value; if
     * it were read later, the percentages would use the previous call's total or come out null.
     */
    private var computedPower: Info = Info()
    private var totalPower: Info = Info()
    private var timeBatteryUp: Info = Info()
    private val timeDataConnection: Info = Info()
    private var timePhoneOn: Info = Info()
    private var timeScreenOn: Info = Info()
    private var timeScreenOnBright: Info = Info()
    private var timeSignalStrength: Info = Info()
    private var timeVideoOn: Info = Info()
    private var timeAudioOn: Info = Info()
    private var averageBatteryLife: Info = Info()
    /**
     * Exposed as a single entry whose value is the apps map, keyed by uid string.
     */
    private val appPowerUsage: Info = Info()
    /**
     * Cleared at the start of each usage-list pass, so uids from an earlier call do not linger;
     * the key is the uid's string form.
     */
    private val apps = HashMap<String?, String>()

    /**
     * Rated values from the power profile map, filled by getPowerProfileFields; the powerSensor
     * fields are filled by getSensorsPowerFields instead.
     */
    private var powerAudio: Info = Info()
    private var powerBatteryCapacity: Info = Info()
    private var powerBluetoothActive: Info = Info()
    private var powerBluetoothOn: Info = Info()
    private var powerGpsOn: Info = Info()
    private var powerRadioActive: Info = Info()
    private var powerRadioOn: Info = Info()
    private var powerRadioScanning: Info = Info()
    private var powerScreenFull: Info = Info()
    private var powerScreenOn: Info = Info()
    private var powerSensorAccelerometer: Info = Info()
    private var powerSensorAmbientTemperature: Info = Info()
    private var powerSensorGravity: Info = Info()
    private var powerSensorGyroscope: Info = Info()
    private var powerSensorLight: Info = Info()
    private var powerSensorLinearAcceleration: Info = Info()
    private var powerSensorMagneticField: Info = Info()
    private var powerSensorPressure: Info = Info()
    private var powerSensorProximity: Info = Info()
    private var powerSensorRelativeHumidity: Info = Info()
    private var powerSensorRotationVector: Info = Info()
    private var powerVideo: Info = Info()
    private var powerWifiActive: Info = Info()
    private var powerWifiOn: Info = Info()
    private var powerWifiScan: Info = Info()


    /**
     * The KEY_POWER constants are the string keys looked up in the power profile map or passed to
     * getAveragePower; TAG labels every log line from this class.
     */
    private companion object {
        @Deprecated("")
        const val TAG = "POWER"

        @Deprecated("")
        const val KEY_POWER_AUDIO = "dsp.audio"

        @Deprecated("")
        const val KEY_POWER_BATTERY_CAPACITY = "battery.capacity"

        @Deprecated("")
        const val KEY_POWER_BLUETOOTH_ACTIVE = "bluetooth.active"

        @Deprecated("")
        const val KEY_POWER_BLUETOOTH_ON = "bluetooth.on"

        // The three CPU keys are never read from the map; they are only passed to getAveragePower
        // and summed for the battery-life estimate.
        @Deprecated("")
        const val KEY_POWER_CPU_ACTIVE = "cpu.active"

        @Deprecated("")
        const val KEY_POWER_CPU_IDLE = "cpu.idle"

        @Deprecated("")
        const val KEY_POWER_CPU_SUSPEND = "cpu.suspend"

        @Deprecated("")
        const val KEY_POWER_GPS_ON = "gps.on"

        @Deprecated("")
        const val KEY_POWER_RADIO_ACTIVE = "radio.active"

        @Deprecated("")
        const val KEY_POWER_RADIO_SCANNING = "radio.scanning"

        @Deprecated("")
        const val KEY_POWER_RADIO_ON = "radio.on"

        @Deprecated("")
        const val KEY_POWER_SCREEN_FULL = "screen.full"

        @Deprecated("")
        const val KEY_POWER_SCREEN_ON = "screen.on"

        @Deprecated("")
        const val KEY_POWER_VIDEO = "dsp.video"

        @Deprecated("")
        const val KEY_POWER_WIFI_ACTIVE = "wifi.active"

        @Deprecated("")
        const val KEY_POWER_WIFI_ON = "wifi.on"

        @Deprecated("")
        const val KEY_POWER_WIFI_SCAN = "wifi.scan"
    }

    /**
     * Must run before getInfo, because every collector reads the stored context.
     */
    override fun onInit(context: Context) {
        this.context = context
    }

    /**
     * Reads the battery statistics through reflection and fills the discharge, charge-time,
     * per-component, per-app and timer fields. Any reflective failure throws, and the single catch
     * at the end logs it. The remaining steps are skipped, so fields set before the failure hold
     * new values and later ones keep old values.
     */
    fun getPowerStatus() {
        // Returns without touching any field when the context is absent or the permission is not
        // granted, so getInfo still publishes the previous values.
        if (context == null || context!!.checkSelfPermission(Manifest.permission.BATTERY_STATS) != PackageManager.PERMISSION_GRANTED) {
            DLog.e(TAG, "the app doesn't have the BATTERY_STATS permission!")
            return
        }

        try {
            // The helper is built with the context and then needs create before refreshStats can
            // be called, so these three steps must stay in this order.
            val batteryStatsHelperClazz = Class.forName("com.android.internal.os.BatteryStatsHelper")
            val batteryConstructor = batteryStatsHelperClazz.getConstructor(Context::class.java)

            val batteryStatsHelper = batteryConstructor.newInstance(context)
            val createMethod = batteryStatsHelperClazz.getDeclaredMethod("create", Bundle::class.java)
            // Passes a null Bundle to create.
            createMethod.invoke(batteryStatsHelper, null)

            val refreshStatsSignature = batteryStatsHelperClazz.getDeclaredMethod(
                "refreshStats",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            )

            // stats since last charge, all users
            refreshStatsSignature.invoke(
                batteryStatsHelper,
                0,
                -1
            )

            // The object returned by getStats is the receiver for every BatteryStats method looked
            // up below.
            val getStatsMethod = batteryStatsHelperClazz.getDeclaredMethod("getStats")
            val batteryStats = getStatsMethod.invoke(batteryStatsHelper)

            val batteryStatsClazz = Class.forName("android.os.BatteryStats")

            val getDischargeAmountMethod = batteryStatsClazz.getDeclaredMethod(
                "getDischargeAmount",
                Int::class.javaPrimitiveType
            )

            // Calls getDischargeAmount with the argument 0; the result arrives boxed, hence the
            // Int type check before storing it.
            val dischargeAmountValue =
                getDischargeAmountMethod.invoke(batteryStats, 0)

            DLog.d(TAG, "dischargeAmountValue: $dischargeAmountValue")

            dischargeAmount.method = "BatteryStats.getDischargeAmount"
            // A non-Int result leaves the previous value in place, while the method label is still
            // updated.
            if (dischargeAmountValue is Int)
                dischargeAmount.value = dischargeAmountValue

            val getStartClockTimeMethod = batteryStatsClazz.getDeclaredMethod("getStartClockTime")

            val startClockTime = getStartClockTimeMethod.invoke(batteryStats)

            lastFullChargeTime.method = "BatteryStats.getStartClockTime"
            // Only a Long is stored; the same value also sets the start of the usage-stats query
            // window below.
            if (startClockTime is Long)
                lastFullChargeTime.value = startClockTime

            // A missing service or a failed cast gives a null manager, which makes timeStats an
            // empty list instead of throwing.
            val usageStatsManager = context
                ?.getSystemService(Context.USAGE_STATS_SERVICE) as? UsageStatsManager

            // Queries from the charge start time up to now in wall-clock milliseconds; if
            // startClockTime is not a Long, the window starts at 0.
            val timeStats = usageStatsManager?.queryUsageStats(
                UsageStatsManager.INTERVAL_BEST,
                startClockTime as? Long ?: 0L, System.currentTimeMillis()
            ) ?: emptyList()

            cpuForegroundTime.method = "UsageStatsManager.queryUsageStats"
            // Takes the foreground time of the first entry whose package matches this app; with no
            // match, or an empty list, the value becomes null.
            cpuForegroundTime.value =
                timeStats.find { it.packageName == context?.packageName }?.totalTimeInForeground


            // The field is private, so it is opened for one read and closed again afterwards; the
            // same pattern repeats for mTotalPower and mTypeBatteryUptimeUs.
            val computeStatsField =
                batteryStatsHelperClazz.getDeclaredField("mComputedPower").apply {
                    isAccessible = true
                }

            computedPower.method = "BatteryStatsHelper.mComputedPower"
            // Stored as the field's string form, which getPercentage later parses back to a float.
            computedPower.value = computeStatsField.get(batteryStatsHelper)?.toString()

            computeStatsField.isAccessible = false

            val totalPowerField =
                batteryStatsHelperClazz.getDeclaredField("mTotalPower").apply {
                    isAccessible = true
                }

            totalPower.method = "BatteryStatsHelper.mTotalPower"
            totalPower.value = totalPowerField.get(batteryStatsHelper)?.toString()

            totalPowerField.isAccessible = false

            val getUsageListMethod = batteryStatsHelperClazz.getDeclaredMethod("getUsageList")

            // A result that is not a List turns into null, so the loop is skipped and
            // appPowerUsage is not updated.
            val usageStatsList = getUsageListMethod.invoke(batteryStatsHelper) as? List<*>

            val batterySipperClazz = Class.forName("com.android.internal.os.BatterySipper")

            // drainType and totalPowerMah are public fields, read with getField, while getUid is
            // looked up as a declared method.
            val drainTypeField = batterySipperClazz.getField("drainType")
            val totalPowerMahField = batterySipperClazz.getField("totalPowerMah")

            val getUidMethod = batterySipperClazz.getDeclaredMethod("getUid")

            // Cleared before the loop so the map holds only this pass's apps.
            apps.clear()
            usageStatsList?.forEach { item ->

                if (item?.javaClass == batterySipperClazz) {

                    // Entries are grouped by the string form of drainType; a type not listed falls
                    // to the empty else branch and is ignored. If two entries share a non-APP
                    // type, the later one overwrites the earlier.
                    when (drainTypeField.get(item)?.toString()) {

                        "MEMORY" -> {

                            memoryPower.method = "BatterySipper.totalPowerMah"
                            memoryPower.value = totalPowerMahField.get(item)?.toString()

                            memoryPowerPercent.method = "BatterySipper.totalPowerMah"
                            // The value is turned back into text for getPercentage; a null value
                            // becomes the text "null", which fails to parse and so yields a null
                            // percentage.
                            memoryPowerPercent.value = getPercentage(memoryPower.value.toString())
                        }

                        "SCREEN" -> {

                            screenPower.method = "BatterySipper.totalPowerMah"
                            screenPower.value = totalPowerMahField.get(item)?.toString()

                            screenPowerPercent.method = "BatterySipper.totalPowerMah"
                            screenPowerPercent.value = getPercentage(screenPower.value.toString())

                        }

                        "FLASHLIGHT" -> {

                            flashlightPower.method = "BatterySipper.totalPowerMah"
                            flashlightPower.value = totalPowerMahField.get(item)?.toString()

                            flashlightPowerPercent.method = "BatterySipper.totalPowerMah"
                            flashlightPowerPercent.value = getPercentage(flashlightPower.value.toString())
                        }

                        "APP" -> {

                            // Per-app entries go into the apps map rather than into fields, one
                            // line of text per uid.
                            val appUid = getUidMethod.invoke(item)
                            val powerValue= totalPowerMahField.get(item)

                            // The package manager resolves the uid to a name; a uid that is not an
                            // Int gives an empty name.
                            val name =  if (appUid is Int) {context?.packageManager?.getNameForUid(appUid)} else ""
                            // For uid 10123 drawing 45.0 mAh against a computed total of 300.0,
                            // the entry reads "name: <name>, power: 45.0, percent: 15%"; a
                            // repeated uid replaces the earlier entry.
                            apps[appUid?.toString()] = "name: $name, power: $powerValue, percent: ${getPercentage(powerValue?.toString())}"
                        }

                        "CELL" -> {

                            cellPower.method = "BatterySipper.totalPowerMah"
                            cellPower.value = totalPowerMahField.get(item)?.toString()

                            cellPowerPercent.method = "BatterySipper.totalPowerMah"
                            cellPowerPercent.value = getPercentage(cellPower.value.toString())
                        }

                        "IDLE" -> {

                            idlePower.method = "BatterySipper.totalPowerMah"
                            idlePower.value = totalPowerMahField.get(item)?.toString()

                            idlePowerPercent.method = "BatterySipper.totalPowerMah"
                            idlePowerPercent.value = getPercentage(idlePower.value.toString())
                        }

                        "USER" -> {

                            userPower.method = "BatterySipper.totalPowerMah"
                            userPower.value = totalPowerMahField.get(item)?.toString()

                            userPowerPercent.method = "BatterySipper.totalPowerMah"
                            userPowerPercent.value = getPercentage(userPower.value.toString())
                        }

                        "WIFI" -> {

                            wifiPower.method = "BatterySipper.totalPowerMah"
                            wifiPower.value = totalPowerMahField.get(item)?.toString()

                            wifiPowerPercent.method = "BatterySipper.totalPowerMah"
                            wifiPowerPercent.value = getPercentage(wifiPower.value.toString())
                        }

                        "PHONE" -> {

                            phonePower.method = "BatterySipper.totalPowerMah"
                            phonePower.value = totalPowerMahField.get(item)?.toString()

                            phonePowerPercent.method = "BatterySipper.totalPowerMah"
                            phonePowerPercent.value = getPercentage(phonePower.value.toString())

                        }

                        "BLUETOOTH" -> {

                            bluetoothPower.method = "BatterySipper.totalPowerMah"
                            bluetoothPower.value = totalPowerMahField.get(item)?.toString()

                            bluetoothPowerPercent.method = "BatterySipper.totalPowerMah"
                            bluetoothPowerPercent.value = getPercentage(bluetoothPower.value.toString())

                        }

                        "CAMERA" -> {

                            cameraPower.method = "BatterySipper.totalPowerMah"
                            cameraPower.value = totalPowerMahField.get(item)?.toString()

                            cameraPowerPercent.method = "BatterySipper.totalPowerMah"
                            cameraPowerPercent.value = getPercentage(cameraPower.value.toString())
                        }

                        else -> {
                        }
                    }
                }


            }

            // Published only when a usage list was obtained, so a failed cast keeps the previous
            // appPowerUsage.
            if (usageStatsList != null) {
                appPowerUsage.method = "BatterySipper.totalPowerMah"
                appPowerUsage.value = apps
            }

            // Read from a private helper field, stored as text.
            val typeBatteryUptimeUs = batteryStatsHelperClazz
                .getDeclaredField("mTypeBatteryUptimeUs").apply {
                    isAccessible = true
                }

            timeBatteryUp.method = "BatteryStatsHelper.mTypeBatteryUpTimeUs"
            timeBatteryUp.value =typeBatteryUptimeUs.get(batteryStatsHelper)?.toString()

            typeBatteryUptimeUs.isAccessible = false

            // The field's value is read through the stats object; a null value becomes 0, so no
            // connection types are queried.
            val numDataConnectionType = batteryStatsClazz.getDeclaredField("NUM_DATA_CONNECTION_TYPES")
            val numDataConnectionTypeValue = numDataConnectionType.get(batteryStats) ?: 0

            val getPhoneDataConnectionTime = batteryStatsClazz.getDeclaredMethod(
                "getPhoneDataConnectionTime",
                Int::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            )

            val timeDataConnections = ArrayList<String?>()

            // Only an Int count drives the loop; any other type leaves timeDataConnections empty.
            if (numDataConnectionTypeValue is Int) {

                for (i in 0 until numDataConnectionTypeValue) {

                    // The time argument is elapsedRealtime converted from milliseconds to
                    // microseconds (5000 ms becomes 5000000), with 0 as the last argument; each
                    // result is kept as text in index order.
                    val timeDataConnection = getPhoneDataConnectionTime.invoke(
                        batteryStats, i,
                        SystemClock.elapsedRealtime() * 1000,
                        0
                    )

                    timeDataConnections.add(timeDataConnection?.toString())
                }
            }

            timeDataConnection.method = "BatteryStats.getPhoneDataConnectionTime"
            timeDataConnection.value = timeDataConnections

            // getPhoneOnTime and getScreenOnTime take the same microsecond timestamp and the
            // trailing 0 as the loop calls above.
            val getPhoneOnTime = batteryStatsClazz.getDeclaredMethod(
                "getPhoneOnTime",
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            )
            timePhoneOn.method = "BatteryStats.getPhoneOnTime"
            timePhoneOn.value = getPhoneOnTime.invoke(
                batteryStats, SystemClock.elapsedRealtime() * 1000,
                0
            )?.toString()

            val getScreenOnTime = batteryStatsClazz.getDeclaredMethod(
                "getScreenOnTime",
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            )
            timeScreenOn.method = "BatteryStats.getScreenOnTime"
            timeScreenOn.value = getScreenOnTime.invoke(
                batteryStats, SystemClock.elapsedRealtime() * 1000,
                0
            )?.toString()

            val getScreenBrightnessTime = batteryStatsClazz.getDeclaredMethod(
                "getScreenBrightnessTime",
                Int::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            )

            val timeScreens = ArrayList<String?>()

            // Indices 0 through 4 inclusive produce five entries, in index order, so list position
            // matches the index passed.
            for (i in 0..4) {

                timeScreens.add(
                    getScreenBrightnessTime.invoke(
                        batteryStats,
                        i,
                        SystemClock.elapsedRealtime() * 1000,
                        0
                    )?.toString()
                )

            }

            timeScreenOnBright.method = "BatteryStats.getScreenBrightnessTime"
            timeScreenOnBright.value = timeScreens


            val getPhoneSignalStrengthTime = batteryStatsClazz.getDeclaredMethod(
                "getPhoneSignalStrengthTime",
                Int::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            )

            val signalStrengthTimes = ArrayList<String?>()

            // Same five-index pattern as the brightness loop, with each time kept as text or null.
            for (i in 0..4) {

                val timeSignalStrength = getPhoneSignalStrengthTime.invoke(
                    batteryStats, i,
                    SystemClock.elapsedRealtime() * 1000, 0
                )

                signalStrengthTimes.add(timeSignalStrength?.toString())

            }
            timeSignalStrength.method = "BatteryStats.getPhoneSignalStrengthTime"
            timeSignalStrength.value = signalStrengthTimes

            val getUidStatsMethod = batteryStatsClazz.getDeclaredMethod("getUidStats")
            val uidStatsList = getUidStatsMethod.invoke(batteryStats)

            // A hard cast: a result that is not a SparseArray throws and is caught by the method's
            // catch, leaving the video and audio timers unchanged.
            val sparseArray = uidStatsList as SparseArray<*>

            // Nested classes are loaded by their binary names, using the $ separator.
            val uidClazz = Class.forName("com.android.internal.os.BatteryStatsImpl\$Uid")
            val timerClazz = Class.forName("com.android.internal.os.BatteryStatsImpl\$Timer")

            val getUidMethod2 = uidClazz.getMethod("getUid")
            // getTotalTimeLocked is called with the same microsecond timestamp and trailing 0 for
            // both the video and audio timers.
            val getTotalTimeLockedMethod = timerClazz?.getDeclaredMethod(
                "getTotalTimeLocked",
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            )

            val videoOnTimers = HashMap<String?, String?>()

            // Walks the array by position with valueAt, so every stored Uid object is visited
            // whatever its key.
            for (i in 0 until sparseArray.size()) {

                val getVideoTurnedOnTimer = uidClazz?.getMethod("getVideoTurnedOnTimer")

                var timer = getVideoTurnedOnTimer?.invoke(sparseArray.valueAt(i))

                // When a Uid has no video timer yet, one is created through
                // createVideoTurnedOnTimerLocked so a total can still be read from it.
                if (timer == null) {
                    timer = uidClazz?.getDeclaredMethod("createVideoTurnedOnTimerLocked")
                        ?.invoke(sparseArray.valueAt(i))
                }

                val appId = getUidMethod2.invoke(sparseArray.valueAt(i))

                val time = getTotalTimeLockedMethod?.invoke(
                    timer, SystemClock.elapsedRealtime() * 1000,
                    0
                )
                // Keyed by the uid from getUid as text; a uid seen twice keeps the last total.
                videoOnTimers[appId?.toString()] = time?.toString()
            }

            timeVideoOn.method = "Uid.getVideoTurnedOnTimer"
            timeVideoOn.value = videoOnTimers

            val audioOnTimers = HashMap<String?, String?>()

            // Mirrors the video loop with the audio timer methods and fills a separate map.
            for (i in 0 until sparseArray.size()) {

                val getAudioTurnedOnTimer = uidClazz?.getMethod("getAudioTurnedOnTimer")

                var timer = getAudioTurnedOnTimer?.invoke(sparseArray.valueAt(i))

                if (timer == null) {
                    timer = uidClazz?.getDeclaredMethod("createAudioTurnedOnTimerLocked")
                        ?.invoke(sparseArray.valueAt(i))
                }

                val appId = getUidMethod2.invoke(sparseArray.valueAt(i))

                val time = getTotalTimeLockedMethod?.invoke(
                    timer, SystemClock.elapsedRealtime() * 1000,
                    0
                )
                audioOnTimers[appId?.toString()] = time?.toString()
            }

            timeAudioOn.method = "Uid.getAudioTurnedOnTimer"
            timeAudioOn.value = audioOnTimers


        } catch (exception: Exception) {
            // Logs the failure and returns normally, so getInfo still publishes whatever fields
            // hold.
            exception.printStackTrace()
            DLog.e(TAG, "getPowerStats error: $exception")
        }
    }

    /**
     * Returns the share of computedPower as a whole-number percent string. The result is null when
     * computedPower is unset, when value is null, or when either side fails to parse as a float.
     * The fraction is truncated toward zero: 33.7 of 200.0 gives 16.85, which becomes "16%".
     */
    private fun getPercentage(value: String?): String? {
        return if (computedPower.value == null) {
            null
        } else {
            if (value == null) {
                null
            } else {
                val computePower = computedPower.value.toString().toFloatOrNull()
                val calculatedValue = value.toFloatOrNull()

                return if (computePower != null && calculatedValue != null) {
                    "${(calculatedValue / computePower * 100).toInt()}%"
                } else {
                    null
                }
            }
        }
    }

    /**
     * Reads the power in milliamperes that each listed sensor type reports; a type the device
     * lacks gets a null value.
     */
    private fun getSensorsPowerFields() {

        val sensorManager = context?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager

        // associateBy keeps the last sensor seen for each type, so when a device lists two sensors
        // of one type, only the later one's power is recorded.
        val sensors: Map<Int, Sensor>? =
            sensorManager?.getSensorList(Sensor.TYPE_ALL)?.associateBy { it.type }

        // Returns early when the context or sensor service is missing, leaving every sensor field
        // as it was.
        if (sensors == null) return

        powerSensorAccelerometer.method = "SensorManager.getSensorList"
        powerSensorAccelerometer.value = sensors[Sensor.TYPE_ACCELEROMETER]?.power

        powerSensorAmbientTemperature.method = "SensorManager.getSensorList"
        powerSensorAmbientTemperature.value = sensors[Sensor.TYPE_AMBIENT_TEMPERATURE]?.power

        powerSensorGravity.method = "SensorManager.getSensorList"
        powerSensorGravity.value = sensors[Sensor.TYPE_GRAVITY]?.power

        powerSensorGyroscope.method = "SensorManager.getSensorList"
        powerSensorGyroscope.value = sensors[Sensor.TYPE_GYROSCOPE]?.power

        powerSensorLight.method = "SensorManager.getSensorList"
        powerSensorLight.value = sensors[Sensor.TYPE_LIGHT]?.power

        powerSensorLinearAcceleration.method = "SensorManager.getSensorList"
        powerSensorLinearAcceleration.value = sensors[Sensor.TYPE_LINEAR_ACCELERATION]?.power

        powerSensorMagneticField.method = "SensorManager.getSensorList"
        powerSensorMagneticField.value = sensors[Sensor.TYPE_MAGNETIC_FIELD]?.power

        powerSensorPressure.method = "SensorManager.getSensorList"
        powerSensorPressure.value = sensors[Sensor.TYPE_PRESSURE]?.power

        powerSensorProximity.method = "SensorManager.getSensorList"
        powerSensorProximity.value = sensors[Sensor.TYPE_PROXIMITY]?.power

        powerSensorRelativeHumidity.method = "SensorManager.getSensorList"
        powerSensorRelativeHumidity.value = sensors[Sensor.TYPE_RELATIVE_HUMIDITY]?.power

        powerSensorRotationVector.method = "SensorManager.getSensorList"
        powerSensorRotationVector.value = sensors[Sensor.TYPE_ROTATION_VECTOR]?.power
    }

    /**
     * Builds the power profile with the context and reads its rated values from the first
     * HashMap-typed declared field. It then estimates battery life from capacity and the CPU
     * averages. Any reflective failure is caught and logged, leaving the remaining fields
     * unchanged.
     */
    fun getPowerProfileFields() {

        try {

            val powerProfileClazz = Class.forName("com.android.internal.os.PowerProfile")

            val powerProfileConstructor = powerProfileClazz.getConstructor(Context::class.java)

            val powerProfile = powerProfileConstructor.newInstance(context)

            // Matches the exact HashMap type only, so a field declared as Map or a subclass is not
            // picked up.
            val mapFields = powerProfileClazz.declaredFields.filter {
                it.type == HashMap::class.java
            }

            var powerMapField = mapFields.getOrNull(0)

            // Both this loop and mapFields select the first HashMap field in declaredFields order.
            for (field in powerProfileClazz.declaredFields) {
                if (field.type == HashMap::class.java) {
                    powerMapField = field
                    break
                }
            }

            powerMapField?.isAccessible = true

            // Exits the method when no such field exists or its value is not a HashMap, so
            // averageBatteryLife is not recomputed on that call.
            val powerMap = powerMapField?.get(powerProfile) as? HashMap<*, *> ?: return

            powerAudio.method = "PowerProfile.powerMap"
            // A value that is not a Double, or a missing key, stores null.
            powerAudio.value = powerMap[KEY_POWER_AUDIO] as? Double


            powerBatteryCapacity.method = "PowerProfile.powerMap"
            powerBatteryCapacity.value = powerMap[KEY_POWER_BATTERY_CAPACITY] as? Double


            powerBluetoothActive.method = "PowerProfile.powerMap"
            powerBluetoothActive.value = powerMap[KEY_POWER_BLUETOOTH_ACTIVE] as? Double


            powerBluetoothOn.method = "PowerProfile.powerMap"
            powerBluetoothOn.value = powerMap[KEY_POWER_BLUETOOTH_ON] as? Double


            powerGpsOn.method = "PowerProfile.powerMap"
            powerGpsOn.value = powerMap[KEY_POWER_GPS_ON] as? Double


            powerRadioActive.method = "PowerProfile.powerMap"
            powerRadioActive.value = powerMap[KEY_POWER_RADIO_ACTIVE] as? Double


            powerRadioOn.method = "PowerProfile.powerMap"
            // Stored as the raw map value, whatever its type, without the Double check the other
            // keys use.
            powerRadioOn.value = powerMap[KEY_POWER_RADIO_ON]


            powerRadioScanning.method = "PowerProfile.powerMap"
            powerRadioScanning.value = powerMap[KEY_POWER_RADIO_SCANNING] as? Double


            powerScreenFull.method = "PowerProfile.powerMap"
            powerScreenFull.value = powerMap[KEY_POWER_SCREEN_FULL] as? Double


            powerScreenOn.method = "PowerProfile.powerMap"
            powerScreenOn.value = powerMap[KEY_POWER_SCREEN_ON] as? Double


            powerVideo.method = "PowerProfile.powerMap"
            powerVideo.value = powerMap[KEY_POWER_VIDEO] as? Double

            powerWifiActive.method = "PowerProfile.powerMap"
            powerWifiActive.value = powerMap[KEY_POWER_WIFI_ACTIVE] as? Double


            powerWifiOn.method = "PowerProfile.powerMap"
            powerWifiOn.value = powerMap[KEY_POWER_WIFI_ON] as? Double


            powerWifiScan.method = "PowerProfile.powerMap"
            powerWifiScan.value = powerMap[KEY_POWER_WIFI_SCAN] as? Double

            powerMapField?.isAccessible = false


            // getAveragePower takes a key string; its results pass through getValue, so anything
            // but a Double counts as 0.0.
            val getAveragePowerMethod = powerProfileClazz.getDeclaredMethod("getAveragePower",String::class.java)

            // Sums the three CPU averages. For example, suspend 0.0, idle 50.0 and active 150.0
            // give 200.0.
            val cpuAverage =
                    getValue(getAveragePowerMethod.invoke(powerProfile, KEY_POWER_CPU_SUSPEND)) +
                    getValue(getAveragePowerMethod.invoke(powerProfile, KEY_POWER_CPU_IDLE)) +
                    getValue(getAveragePowerMethod.invoke(powerProfile, KEY_POWER_CPU_ACTIVE))

            averageBatteryLife.method = "PowerProfile.getAveragePower"

            // Capacity divided by the CPU sum; 3000.0 over 200.0 gives 15.0. If capacity is not a
            // Double, the value becomes -1.0, and a zero sum gives Double infinity.
            averageBatteryLife.value = (powerBatteryCapacity.value
                    as? Double)?.div(cpuAverage) ?: -1.0

        } catch (exception: Exception) {
            exception.printStackTrace()
            DLog.e(TAG, "getPowerProfileField error: $exception")
        }
    }

    /**
     * Turns a boxed reflective result into a Double, treating null or any other type as 0.0.
     */
    private fun getValue(value: Any?) : Double{
        return when(value){

            null -> 0.0
            is Double -> value

            else -> 0.0
        }
    }

    /**
     * Every call re-runs the three collectors before publishing, so each call does fresh
     * reflection and system queries. getPowerStatus runs first; the collectors do not depend on
     * one another's results, since averageBatteryLife uses only the profile's own capacity.
     */
    override fun getInfo(): HashMap<String, Info> {

        getPowerStatus()
        getPowerProfileFields()
        getSensorsPowerFields()

        modelInfo["dischargeAmount"] = dischargeAmount
        modelInfo["wifiPower"] = wifiPower
        modelInfo["wifiPowerPercent"] = wifiPowerPercent
        modelInfo["bluetoothPower"] = bluetoothPower
        modelInfo["bluetoothPowerPercent"] = bluetoothPowerPercent
        modelInfo["idlePower"] = idlePower
        modelInfo["idlePowerPercent"] = idlePowerPercent
        modelInfo["cellPower"] = cellPower
        modelInfo["cellPowerPercent"] = cellPowerPercent
        modelInfo["phonePower"] = phonePower
        modelInfo["phonePowerPercent"] = phonePowerPercent
        modelInfo["screenPower"] = screenPower
        modelInfo["screenPowerPercent"] = screenPowerPercent
        modelInfo["cameraPower"] = cameraPower
        modelInfo["cameraPowerPercent"] = cameraPowerPercent
        modelInfo["flashlightPower"] = flashlightPower
        modelInfo["flashlightPowerPercent"] = flashlightPowerPercent
        modelInfo["memoryPower"] = memoryPower
        modelInfo["memoryPowerPercent"] = memoryPowerPercent
        modelInfo["userPower"] = userPower
        modelInfo["userPowerPercent"] = userPowerPercent

        modelInfo["timeBatteryUp"] = timeBatteryUp
        modelInfo["timeDataConnection"] = timeDataConnection
        modelInfo["timePhoneOn"] = timePhoneOn
        modelInfo["timeScreenOn"] = timeScreenOn
        modelInfo["timeScreenOnBright"] = timeScreenOnBright
        modelInfo["timeSignalStrength"] = timeSignalStrength
        modelInfo["timeVideoOn"] = timeVideoOn
        modelInfo["timeAudioOn"] = timeAudioOn

        modelInfo["lastFullChargeTime"] = lastFullChargeTime
        modelInfo["cpuForegroundTime"] = cpuForegroundTime
        // averageBatteryLife is published under the key averageBatteryTime.
        modelInfo["averageBatteryTime"] = averageBatteryLife

        modelInfo["appPowerUsage"] = appPowerUsage

        modelInfo["powerAudio"] = powerAudio
        modelInfo["powerBatteryCapacity"] = powerBatteryCapacity
        modelInfo["powerBluetoothActive"] = powerBluetoothActive
        modelInfo["powerBluetoothOn"] = powerBluetoothOn
        modelInfo["powerGpsOn"] = powerGpsOn
        modelInfo["powerRadioActive"] = powerRadioActive
        modelInfo["powerRadioOn"] = powerRadioOn
        modelInfo["powerRadioScanning"] = powerRadioScanning
        modelInfo["powerScreenFull"] = powerScreenFull
        modelInfo["powerScreenOn"] = powerScreenOn
        modelInfo["powerSensorAccelerometer"] = powerSensorAccelerometer
        modelInfo["powerSensorAmbientTemperature"] = powerSensorAmbientTemperature
        modelInfo["powerSensorGravity"] = powerSensorGravity
        modelInfo["powerSensorGyroscope"] = powerSensorGyroscope
        modelInfo["powerSensorLight"] = powerSensorLight
        modelInfo["powerSensorLinearAcceleration"] = powerSensorLinearAcceleration
        modelInfo["powerSensorMagneticField"] = powerSensorMagneticField
        modelInfo["powerSensorPressure"] = powerSensorPressure
        modelInfo["powerSensorProximity"] = powerSensorProximity
        modelInfo["powerSensorRelativeHumidity"] = powerSensorRelativeHumidity
        modelInfo["powerSensorRotationVector"] = powerSensorRotationVector
        modelInfo["powerVideo"] = powerVideo
        modelInfo["powerWifiActive"] = powerWifiActive
        modelInfo["powerWifiOn"] = powerWifiOn
        modelInfo["powerWifiScan"] = powerWifiScan

        DLog.v(TAG, this.toString())

        // The map returned comes from BaseModel.getInfo, after the entries above have been placed
        // into modelInfo.
        return super.getInfo()
    }

    override fun onDestroy() {
        super.onDestroy()

        // With the context gone, a later getPowerStatus call returns at its first check and leaves
        // all fields unchanged.
        context = null

    }
}
