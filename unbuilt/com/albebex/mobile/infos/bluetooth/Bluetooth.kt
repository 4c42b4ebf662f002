/*
 * Reports whether the device has a Bluetooth adapter and lists the names of devices with GATT
 * connections in each of four connection states. onInit stores the context, looks up the
 * BluetoothManager and records adapter support once. getInfo then builds fresh device lists on
 * each call. Each list is empty when support was recorded as false or when no manager is
 * available. onDestroy releases the context and manager, after which the lists come back empty.
 */
package com.albebex.mobile.infos.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.albebex.logger.DLog
import com.albebex.mobile.infos.BaseModel
import com.albebex.mobile.infos.Info

class Bluetooth : BaseModel() {

    private var bluetoothManager: BluetoothManager? = null
    private var context: Context? = null

    /**
     * Filled once in onInit and reused by every getInfo. The device queries skip the manager only
     * when its value is exactly false, so before onInit they still try the manager.
     */
    private val isBluetoothSupported = Info()

    /**
     * Queries devices in the connected state and keeps only their names; the other three getters
     * repeat this with a different connection state.
     */
    private fun getConnectedDevices(): Info = Info(
        "BluetoothManager.getDeviceMatchingConnectionStates",
        if (isBluetoothSupported.value as? Boolean == false) listOf<String>() else
            bluetoothManager?.getDevicesMatchingConnectionStates(
                BluetoothProfile.GATT,
                intArrayOf(BluetoothProfile.STATE_CONNECTED)
            )?.map { it.name } ?: listOf()
    )

    private fun getConnectingDevices(): Info = Info(
        "BluetoothManager.getDeviceMatchingConnectionStates",
        if (isBluetoothSupported.value == false) listOf<String>() else
            bluetoothManager?.getDevicesMatchingConnectionStates(
                BluetoothProfile.GATT,
                intArrayOf(BluetoothProfile.STATE_CONNECTING)
            )?.map { it.name } ?: listOf()
    )

    private fun getDisconnectedDevices(): Info = Info(
        "BluetoothManager.getDeviceMatchingConnectionStates",
        if (isBluetoothSupported.value == false) listOf<String>() else
            bluetoothManager?.getDevicesMatchingConnectionStates(
                BluetoothProfile.GATT,
                intArrayOf(BluetoothProfile.STATE_DISCONNECTED)
            )?.map { it.name } ?: listOf()
    )

    private fun getDisconnectingDevices(): Info = Info(
        "BluetoothManager.getDeviceMatchingConnectionStates",
        if (isBluetoothSupported.value == false) listOf<String>() else
            bluetoothManager?.getDevicesMatchingConnectionStates(
                BluetoothProfile.GATT,
                intArrayOf(BluetoothProfile.STATE_DISCONNECTING)
            )?.map { it.name } ?: listOf()
    )

    override fun onInit(context: Context) {
        this.context = context
        // The as? cast yields null rather than throwing if the service is missing or of another
        // type, and the getters turn a null manager into empty lists.
        bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        isBluetoothSupported.also { info ->
            info.method = "BluetoothAdapter.getDefaultAdapter"
            // Support is judged only by whether a default adapter exists, not by whether Bluetooth
            // is switched on.
            info.value = (BluetoothAdapter.getDefaultAdapter() != null)
        }
    }

    override fun getInfo(): HashMap<String, Info> {
        modelInfo["isBluetoothSupported"] = isBluetoothSupported
        modelInfo["connectedDevices"] = getConnectedDevices()
        modelInfo["connectingDevices"] = getConnectingDevices()
        modelInfo["disconnectedDevices"] = getDisconnectedDevices()
        modelInfo["disconnectingDevices"] = getDisconnectingDevices()
        DLog.v(TAG, toString())
        return modelInfo
    }

    /**
     * Clearing the manager makes later getInfo calls return empty device lists while support keeps
     * its recorded value.
     */
    override fun onDestroy() {
        super.onDestroy()
        context = null
        bluetoothManager = null
    }

    companion object {
        private const val TAG = "BLUETOOTH"
    }
}
