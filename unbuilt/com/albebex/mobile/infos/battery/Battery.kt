/*
 * Collects battery readings and screen settings into named Info entries for a model that a caller
 * initialises, reads and then destroys. onInit keeps the context and registers a
 * BatteryChangedReceiver for battery-changed and shutdown broadcasts. setBatteryStatus copies a
 * broadcast bundle's values into nine long-lived Info fields by mutating them in place. getInfo
 * puts those same field objects into modelInfo along with three screen settings read fresh on each
 * call, so the battery entries change only when setBatteryStatus runs again. onDestroy unregisters
 * the receiver and drops the context, which leaves the settings reads without a resolver.
 */
package com.albebex.mobile.infos.battery

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle
import android.provider.Settings
import com.albebex.logger.DLog
import com.albebex.mobile.infos.BaseModel
import com.albebex.mobile.infos.Info
import com.albebex.mobile.receivers.BatteryChangedReceiver

class Battery : BaseModel() {

    /**
     * Set in onInit and cleared in onDestroy; the instance passed to unregisterReceiver must be
     * the same one that was registered.
     */
    private var batteryChangeReceiver: BatteryChangedReceiver? = null

    /**
     * Each battery Info keeps its object identity for the model's lifetime: setBatteryStatus
     * overwrites method and value, and until it runs they hold these starting values.
     */
    private val batteryChargingTechnology: Info = Info(value = "")
    private val batteryChargingType: Info = Info(value = 0)
    private val batteryHealth: Info = Info(value = null)
    private val isBatteryInvalidCharger: Info = Info(value = false)
    private val batteryLevel: Info = Info(value = 0)
    private val batteryPresent: Info = Info(value = false)
    private val batteryState: Info = Info(value = 0)
    private val batteryTemperature: Info = Info(value = 0)
    private val batteryVoltage: Info = Info(value = 0)

    /**
     * Needed by every settings read and by changeScreenBrightness; it is null before onInit and
     * after onDestroy.
     */
    private var context: Context? = null


    /**
     * Compares the brightness mode setting with the automatic constant, so the value is true or
     * false. On any exception, such as a missing setting, the value becomes the exception message
     * instead, so readers must not assume a Boolean.
     */
    private fun isAutomaticBrightness(): Info = try {
        val isAutomatic = Settings.System
            .getInt(context?.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) ==
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
        Info("Settings.System.getInt", isAutomatic)
    } catch (e: Exception) {
        e.printStackTrace()
        DLog.e(TAG, "get isAutomaticBrightness error: $e")
        Info("Settings.System.getInt", e.message)
    }

    /**
     * Returns the brightness as a String, not an Int. changeScreenBrightness parses it back, and
     * an error message in its place parses to null.
     */
    private fun getScreenBrightness(): Info = try {
        Info(
            "Settings.System.getInt", Settings.System.getInt(
                context?.contentResolver, Settings.System.SCREEN_BRIGHTNESS
            ).toString()
        )
    } catch (e: Exception) {
        e.printStackTrace()
        DLog.e(TAG, "get screenBrightness error: $e")
        Info("Settings.System.getInt", e.message)
    }

    private fun getStayOnWhilePluggedIn(): Info = try {
        Info(
            "Settings.System.getInt", Settings.Global.getInt(
                context?.contentResolver, Settings.Global.STAY_ON_WHILE_PLUGGED_IN
            ).toString()
        )
    } catch (e: Exception) {
        e.printStackTrace()
        DLog.e(TAG, "get stayOnWhilePluggedIn error: $e")
        Info("Settings.System.getInt", e.message)
    }

    /**
     * Registering for ACTION_BATTERY_CHANGED is what lets the battery fields be filled; without
     * onInit they keep their starting values.
     */
    override fun onInit(context: Context) {
        this.context = context
        batteryChangeReceiver = BatteryChangedReceiver()
        val batteryChangeFilter = IntentFilter().apply {
            addAction(Intent.ACTION_BATTERY_CHANGED)
            addAction(Intent.ACTION_SHUTDOWN)
        }
        context.registerReceiver(batteryChangeReceiver, batteryChangeFilter)
    }

    /**
     * The three settings entries are new Info objects on each call, while the battery entries are
     * the shared fields that setBatteryStatus mutates.
     */
    override fun getInfo(): HashMap<String, Info> {
        modelInfo["batteryChargingTechnology"] = batteryChargingTechnology
        modelInfo["batteryChargingType"] = batteryChargingType
        modelInfo["batteryHealth"] = batteryHealth
        modelInfo["isBatteryInvalidCharger"] = isBatteryInvalidCharger
        modelInfo["batteryLevel"] = batteryLevel
        modelInfo["batteryPresent"] = batteryPresent
        modelInfo["batteryState"] = batteryState
        modelInfo["batteryTemperature"] = batteryTemperature
        modelInfo["batteryVoltage"] = batteryVoltage
        modelInfo["isAutomaticBrightness"] = isAutomaticBrightness()
        modelInfo["screenBrightness"] = getScreenBrightness()
        modelInfo["stayOnWhilePluggedIn"] = getStayOnWhilePluggedIn()
        DLog.v(TAG, toString())
        return modelInfo
    }

    /**
     * Stores the battery values of a battery changed intent
     * @param bundle - Bundle of intent values
     */
    fun setBatteryStatus(bundle: Bundle) {
        batteryChargingTechnology.also {
            it.method = "Intent.ACTION_BATTERY_CHANGED"
            it.value = bundle.getString(BatteryManager.EXTRA_TECHNOLOGY, "")
        }
        batteryChargingType.also {
            it.method = "Intent.ACTION_BATTERY_CHANGED"
            it.value = bundle.getInt(BatteryManager.EXTRA_PLUGGED, 0)
        }
        batteryHealth.also {
            it.method = "Intent.ACTION_BATTERY_CHANGED"
            it.value = bundle.getInt(BatteryManager.EXTRA_HEALTH, 1)
        }
        // Any nonzero value counts as an invalid charger: 0 gives false, 1 gives true, and an
        // absent key gives false through the 0 default.
        isBatteryInvalidCharger.also {
            it.method = "Intent.ACTION_BATTERY_CHANGED"
            it.value = bundle.getInt("invalid_charger", 0) != 0
        }
        batteryLevel.also {
            it.method = "Intent.ACTION_BATTERY_CHANGED"
            it.value = bundle.getInt(BatteryManager.EXTRA_LEVEL, 0)
        }
        batteryPresent.also {
            it.method = "Intent.ACTION_BATTERY_CHANGED"
            it.value = bundle.getBoolean(BatteryManager.EXTRA_PRESENT, false)
        }
        batteryState.also {
            it.method = "Intent.ACTION_BATTERY_CHANGED"
            it.value = bundle.getInt(BatteryManager.EXTRA_STATUS, 1)
        }
        batteryTemperature.also {
            it.method = "Intent.ACTION_BATTERY_CHANGED"
            it.value = bundle.getInt(BatteryManager.EXTRA_TEMPERATURE, 0)
        }
        batteryVoltage.also {
            it.method = "Intent.ACTION_BATTERY_CHANGED"
            it.value = bundle.getInt(BatteryManager.EXTRA_VOLTAGE, 0)
        }
    }

    /**
     * Writes a new system brightness only when it differs from the current one. For example, a
     * current value of "120" with level 120 does nothing, while level 200 goes on to the write. If
     * the current value cannot be parsed, the write is tried anyway. Nothing happens without a
     * context or when the app may not write system settings, and a failed write is logged as false
     * rather than thrown.
     */
    fun changeScreenBrightness(level: Int) {
        val current = (getScreenBrightness().value as? String)?.toIntOrNull()
        if (current == null || level != current) {
            val context = context ?: return
            if (Settings.System.canWrite(context)) {
                val result = try {
                    Settings.System.putInt(
                        this.context?.contentResolver, Settings.System.SCREEN_BRIGHTNESS, level
                    )
                } catch (e: Exception) {
                    DLog.e(
                        TAG,
                        "change screen brightness error, currentBrightness: $current, newBrightness: $level, " +
                                "error: ${e.message}"
                    )
                    e.printStackTrace()
                    false
                }
                DLog.d(TAG, "change screen brightness result: $result")
            }
        }
    }

    /**
     * Unregisters with the context stored in onInit before clearing it; nulling the context first
     * would skip the unregister and leave the receiver registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        context?.unregisterReceiver(batteryChangeReceiver)
        batteryChangeReceiver = null
        context = null
    }

    companion object {
        private const val TAG = "BATTERY"
    }
}
