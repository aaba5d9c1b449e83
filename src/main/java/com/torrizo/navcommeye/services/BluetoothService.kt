/*
 * Drives a Bluetooth Low Energy link to a named device: finds it in a cache of seen devices or by
 * scanning, opens a GATT connection, turns on notifications for one control characteristic and
 * then trades messages and replies over it. Each complete reply notification triggers the next
 * write, so the repeated message from startSending, the one-off stop message, or a heartbeat a
 * second later is paced by the device's replies. The callback hears of connection state,
 * discovered devices, parsed heartbeat replies and a signal strength polled every second.
 */
package com.torrizo.navcommeye.services

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.torrizo.navcommeye.yachts.control.HeartBeatMessage
import com.torrizo.navcommeye.yachts.control.HeartBeatReplay
import com.torrizo.navcommeye.yachts.control.IMessage

import java.nio.charset.Charset
import java.util.UUID

class BluetoothService(var context: Context, var callback: BluetoothServiceCallback) : Communication {

    private var bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    private var bluetoothDevice: BluetoothDevice? = null
    private var bluetoothGatt: BluetoothGatt? = null
    /**
     * True from connect until connectDevice runs or the scan fails; while it is set, a scan result
     * with the target name opens the connection.
     */
    private var isConnecting = false
    /**
     * While true, each complete reply resends currentMessage and the delayed heartbeat is skipped.
     */
    private var isSending = false
    private var currentMessage: IMessage? = null
    private var stopMessage: IMessage? = null
    /**
     * Devices seen while scanning, looked up by name so connect can skip a new scan.
     */
    private var devices = mutableListOf<BluetoothDevice>()
    private var communicationType = CommunicationType.CONTROL


    /**
     * True only when both a device and a gatt are held and the system BluetoothManager reports the
     * device's GATT state as connected.
     */
    override val isConnected: Boolean get() {
        return bluetoothDevice?.let { device -> bluetoothGatt?.run { (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED } }
                ?: false
    }

    override val isSupported: Boolean get() = bluetoothAdapter != null

    override val isEnabled: Boolean get() = bluetoothAdapter != null && bluetoothAdapter!!.isEnabled

    /**
     * Reports CONNECTING at once; a cached device is connected directly, otherwise a scan starts
     * with this name as the only target.
     */
    override fun connect(deviceName: String, communicationType: CommunicationType) {
        this.communicationType = communicationType;
        isConnecting = true

        callback.onDidChangeConnectionState(ConnectionState.CONNECTING)
        val derivedDevice = devices.firstOrNull { it.name == deviceName }
        if (derivedDevice == null) {
            discover(setOf(deviceName))
        } else {
            bluetoothDevice = derivedDevice
            connectDevice()
        }
    }

    /**
     * Returns silently when there is no gatt or the service or characteristic is absent. Each
     * element of message.data becomes one byte of the written value.
     */
    override fun send(message: IMessage) {
        // This will send data to the bluetooth module
        // Check bluetooth gatt
        if (bluetoothGatt == null) {
            return
        }
        // Check low energy service
        val service = bluetoothGatt!!.getService(UUID.fromString(GattAttributes.CONTROL_SERVICE))
        if (service != null) {

            // Get a characteristic from the supported services
            val characteristic = service.getCharacteristic(UUID.fromString(GattAttributes.CONTROL_CHARACTERISTIC))
            if (characteristic != null) {
                //send the message
                characteristic.value = message.data.map { it.toByte() }.toByteArray()
                bluetoothGatt?.writeCharacteristic(characteristic)
            }
        }
    }

    /**
     * Sends once now; later repeats come from onCharacteristicChanged, one per complete reply.
     */
    override fun startSending(message: IMessage) {
        currentMessage = message
        isSending = true
        send(message)
    }

    /**
     * Nothing is written here; the stop message goes out on the next complete reply.
     */
    override fun stopSending(message: IMessage) {
        currentMessage = null
        stopMessage = message
        isSending = false
    }

    override fun discover(deviceNames: Set<String>) {
        doDiscover(deviceNames)
    }

    private val scanSettings: ScanSettings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
    private val bleScanner get() = bluetoothAdapter?.bluetoothLeScanner
    /**
     * Names wanted by the current scan; the first in iteration order is the one a pending connect
     * waits for.
     */
    private var deviceNames = setOf<String>()

    private val scanCallback = object : ScanCallback() {
        override fun onScanFailed(errorCode: Int) {
            // A scan already running keeps looking. Any other failure ends a pending connect.
            if (isConnecting && errorCode != SCAN_FAILED_ALREADY_STARTED) {
                isConnecting = false
                callback.onDidChangeConnectionState(ConnectionState.DISCONNECTED)
            }
        }

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device
            if (deviceNames.any { it == device.name }) {
                // Only the target name with a pending connect opens a link; other wanted names are
                // just cached and announced.
                if (deviceNames.first() == device.name && isConnecting) {
                    bluetoothDevice = device
                    devices.add(device)
                    stopDiscover()
                    connectDevice()
                } else {
                    // Announces each name once: a device already cached under the same name is
                    // ignored.
                    if (!devices.any { d -> d.name == device.name }) {
                        devices.add(device)
                        callback.onDidChangeDiscoverabilityState(DiscoverabilityState.DISCOVERABLE, device.name)
                    }
                }
            }
        }
    }

    private fun doDiscover(deviceNames: Set<String>) {
        this.deviceNames = deviceNames
        discoverDevices()
    }

    private fun stopDiscover() {
        bleScanner?.stopScan(scanCallback)
    }

    private fun discoverDevices() {
        bleScanner?.startScan(null, scanSettings, scanCallback)
    }

    /**
     * Clears isConnecting first, so later scan results for the target no longer trigger a connect.
     */
    private fun connectDevice() {
        isConnecting = false
        // An existing gatt of the same device is reused. Disconnect and a lost link clear it so the
        // next connect builds a new one.
        if (bluetoothGatt?.device != bluetoothDevice) {
            bluetoothGatt?.close()
            bluetoothGatt = bluetoothDevice?.connectGatt(context, false, gattCallback)
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        // Reply text gathered across notifications until a whole frame is present.
        var response: String = "";

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // A connection counts only with GATT_SUCCESS. A lost link is reported whatever its
            // status, and its gatt is closed and cleared.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                callback.onDidChangeConnectionState(ConnectionState.CONNECTED)
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                gatt.close()
                bluetoothGatt = null
                callback.onDidChangeConnectionState(ConnectionState.DISCONNECTED)
            }
        }

        // Enables notifications for the control characteristic locally and by writing
        // ENABLE_NOTIFICATION_VALUE to its client configuration descriptor; completion of that
        // write in onDescriptorWrite starts the polling loops. Nothing happens when the service or
        // characteristic is missing.
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {

            val services = gatt.services
            Log.i("onServicesDiscovered", services.toString())
            for (service in services) {
                Log.i("SERVICE", service.type.toString())
                Log.i("SERVICE", service.uuid.toString())
            }
            val service = gatt.getService(UUID.fromString(GattAttributes.CONTROL_SERVICE))

            service?.let {
                val characteristic = it.getCharacteristic(UUID.fromString(GattAttributes.CONTROL_CHARACTERISTIC))

                characteristic?.let { c ->
                    gatt.setCharacteristicNotification(c, true)
                    val uuid = UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG)
                    val descriptor = c.getDescriptor(uuid)
                    descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                    gatt.writeDescriptor(descriptor)
                }
            }
        }

        // Notifications are now on, so CONNECTED is reported again, RSSI polling starts and the
        // first heartbeat is scheduled.
        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor?, status: Int) {
            callback.onDidChangeConnectionState(ConnectionState.CONNECTED)
            gatt.readRemoteRssi()
            sendStatusMessage()
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic?) {
            characteristic?.value?.let {
                // Bytes are read as US-ASCII and vertical-tab and form-feed characters at either
                // end are stripped before buffering.
                val value = String(it, Charset.forName("US-ASCII")).trim('\u000B', '\u000C')
                response += value
                Log.i("CHARACTERISTIC VALUE", value)

                // Frame length depends on the first buffered character: 12 for R, 11 for S, 8
                // otherwise. For example, a first 6-character chunk starting with R returns early,
                // and a second 6-character chunk completes the frame.
                var length = if (response.startsWith("R")) {
                    12
                } else if (response.startsWith("S")) {
                    11
                } else {
                    8
                }

                val available = if (length < response.length) length else response.length

                val subString = response.substring(0, available)

                if (subString.length < length) {
                    return
                } else response = ""
                HeartBeatReplay.from(subString.toByteArray())?.let { callback.onDidReceiveHeartBeatReplay(it) }

                val message = currentMessage
                val stop = stopMessage
                // The reply paces the next write: the repeated message while sending, else the
                // pending stop message once, else a heartbeat one second later.
                if (isSending && message != null) {
                    send(message)
                } else if (!isSending && stop != null) {
                    send(stop)
                    stopMessage = null
                } else if (!isSending) {
                    sendStatusMessage()
                }
            }
        }

        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
            // Each result schedules the next read a second later, which keeps the poll going while
            // the gatt answers.
            Handler(Looper.getMainLooper()).postDelayed({
                gatt.readRemoteRssi()
            }, 1000)

            // Maps RSSI linearly to 0..100 between -100 and -50 dBm, then to 0..4 in steps of 25;
            // for example, -70 gives 2 * 30 = 60 and ceil(60 / 25) = 3.
            val value: Double = if (rssi.toDouble() <= -100) {
                0.0
            } else if (rssi >= -50) {
                100.0
            } else {
                2.0 * (rssi.toDouble() + 100)
            }
            val signalStrength = Math.ceil(value / 25).toInt()
            callback.onDidUpdateSignalStrengthForConnectedDevice(SignalStrength.from(signalStrength))
        }
    }

    /**
     * Stops any scan, tears down the gatt and resets the connecting and sending state before
     * reporting DISCONNECTED.
     */
    override fun disconnect() {
        bleScanner?.stopScan(scanCallback)
        bluetoothGatt?.disconnect()
        bluetoothGatt?.close()
        bluetoothGatt = null
        isConnecting = false
        isSending = false
        stopMessage = null
        currentMessage = null
        callback.onDidChangeConnectionState(ConnectionState.DISCONNECTED)
    }

    /**
     * The heartbeat goes out after one second and only if sending has not started in the meantime.
     */
    private fun sendStatusMessage() {
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isSending) {
                send(HeartBeatMessage())
            }
        }, 1000)
    }


    /**
     * UUIDs of the control service and characteristic, and of the standard client characteristic
     * configuration descriptor used to enable notifications.
     */
    object GattAttributes {
        const val CONTROL_SERVICE = "0000FFE0-0000-1000-8000-00805f9b34fb"
        const val CONTROL_CHARACTERISTIC = "0000FFE1-0000-1000-8000-00805f9b34fb"
        const val CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb"
    }
}
