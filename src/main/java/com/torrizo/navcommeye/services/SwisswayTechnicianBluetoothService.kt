/*
 * Scans for Bluetooth LE devices whose names start with "NAVC", connects over GATT to one chosen
 * by name, enables notifications on a single control characteristic, writes control messages to it
 * and rebuilds notified chunks into replies. A connect either uses a device already cached in
 * devices or starts a scan, and scanCallback finishes the connect once the name matches while
 * isConnecting is set. gattCallback then discovers services, writes the notification descriptor
 * and, once that write completes, starts an RSSI poll every 500 ms and a status message. Each
 * complete reply schedules the next status message 2 s later, which keeps a heartbeat running.
 * Replies are handed to the callback on the main looper.
 */
package com.torrizo.navcommeye.services

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.torrizo.navcommeye.yachts.control.IMessage
import com.torrizo.navcommeye.yachts.control.SwisswayControlMessage
import com.torrizo.navcommeye.yachts.control.SwisswayReplay

import java.util.UUID
import kotlin.math.ceil

class SwisswayTechnicianBluetoothService(var context: Context, var callback : BluetoothServiceCallback): Communication {

    val TAG = "Swissway"

    /**
     * Stays null on hardware without Bluetooth, which makes isSupported false and turns every scan
     * into a no-op.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null
    private var communicationType: CommunicationType = CommunicationType.CONTROL
    private var bluetoothDevice: BluetoothDevice? = null
    private var bluetoothGatt: BluetoothGatt? = null
    /**
     * Cache of scanned devices, so a later connect to a name seen before skips scanning.
     */
    private var devices = mutableListOf<BluetoothDevice>()
    private var currentMessage:IMessage? = null
    private var stopMessage:IMessage? = null
    private var isSending:Boolean = false
    /**
     * Set by connect and cleared by connectDevice, disconnect or a failed scan; only while it is
     * true does a scan result with the target name start a connection.
     */
    private var isConnecting:Boolean = false

    /**
     * Requires both a device and an open gatt, then asks BluetoothManager for the live GATT state
     * instead of trusting a stored flag.
     */
    override val isConnected: Boolean
        get() {
            bluetoothDevice?.let { device ->
                bluetoothGatt?.let {
                    val state = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).getConnectionState(device, BluetoothProfile.GATT)
                    return state == BluetoothProfile.STATE_CONNECTED
                }
            }
            return false
        }

    override val isSupported: Boolean
        get() = bluetoothAdapter != null

    override val isEnabled: Boolean
        get() = bluetoothAdapter?.isEnabled ?: false

    init {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    }

    /**
     * CONNECTING is reported before any device is found; deviceNames must be set first because
     * scanCallback compares against its first entry.
     */
    override fun connect(deviceName: String, communicationType: CommunicationType) {
        deviceNames = setOf(deviceName)
        this.communicationType = communicationType
        isConnecting = true
        callback.onDidChangeConnectionState(ConnectionState.CONNECTING)
        val connectTo = devices.firstOrNull { it.name == deviceName }
        if (connectTo != null) {
            bluetoothDevice = connectTo
            connectDevice()
        }
        else {
            // The scan runs until scanCallback sees the target name, and that match calls
            // connectDevice.
            discover(setOf(deviceName))
        }
    }

    /**
     * Does nothing when there is no gatt, control service or characteristic, and the log line
     * appears only if Android accepted the write, which it refuses while another GATT operation is
     * pending.
     */
    override fun send(message: IMessage) {
        bluetoothGatt?.let { gatt ->
            val service = gatt.getService(GattAttributes.CONTROL_SERVICE_UUID)
            service?.let {
                val characteristic = service.getCharacteristic(GattAttributes.CONTROL_CHARACTERISTIC_UUID)
                characteristic?.let {
                    characteristic.value = message.data.map { it.toByte() }.toByteArray()
                    if (gatt.writeCharacteristic(characteristic)) {
                        Log.d(TAG,"DID SEND: "+ message.data.contentToString())
                    }
                }
            }
        }
    }

    /**
     * Sends the message once; repeated sends come only from the heartbeat started by
     * onCharacteristicChanged.
     */
    override fun startSending(message: IMessage) {
        currentMessage = message
        isSending = true
        send(message)
    }

    override fun stopSending(message: IMessage) {
        currentMessage = null
        stopMessage = message
        isSending = false
        send(message)
    }

    override fun discover(deviceNames: Set<String>) {
        doDiscover(deviceNames)
    }

    @SuppressLint("MissingPermission")
    private val scanSettings = ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
    /**
     * Read on each use because the adapter hands out no scanner while Bluetooth is off.
     */
    private val bleScanner get() = bluetoothAdapter?.bluetoothLeScanner

    private var deviceNames = setOf<String>()

    private fun doDiscover(deviceNames: Set<String>) {
        discoverDevices()
    }

    @SuppressLint("MissingPermission")
    private fun stopDiscover() {
        bleScanner?.stopScan(scanCallback)
    }

    @SuppressLint("MissingPermission")
    private fun discoverDevices() {
        // With no filter every advertiser is reported, and scanCallback does the name filtering.
        bleScanner?.startScan(null, scanSettings, scanCallback)
    }

    private fun connectDevice() {
        // Cleared here so later scan results for the same name no longer trigger another connect.
        isConnecting = false
        // An existing gatt of the same device is reused, so disconnect or a lost link must null it
        // before a new connection can be made.
        if (bluetoothGatt?.device != bluetoothDevice) {
            // Closing the old gatt before replacing it keeps no stale connection to a different
            // device open.
            bluetoothGatt?.close()
            bluetoothGatt = bluetoothDevice?.connectGatt(context, false, gattCallback)
        }
    }

    /**
     * Stops scanning and drops the gatt and send state, but keeps bluetoothDevice and devices, so
     * a later connect to the same name can skip the scan.
     */
    @SuppressLint("MissingPermission")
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
     * Does nothing when there is no device or it has no name, which also ends the heartbeat loop.
     */
    internal fun sendStatusMessage() {
        bluetoothDevice?.name?.let {
            startSending(SwisswayControlMessage(it))
        }
    }

    @SuppressLint("MissingPermission")
    private val gattCallback = object : BluetoothGattCallback() {

        // Collects notified bytes across callbacks until a zero terminator arrives; it is shared
        // by every notification on this connection.
        var buffer: Array<UByte> = arrayOf()

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // A connection counts only with GATT_SUCCESS. A lost link is reported whatever its
            // status, and its gatt is closed and cleared.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    callback.onDidChangeConnectionState(ConnectionState.CONNECTED)
                    // CONNECTED is reported here and again in onDescriptorWrite, after
                    // notifications are enabled.
                    gatt.discoverServices()
                }
            }
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                gatt.close()
                bluetoothGatt = null
                callback.onDidChangeConnectionState(ConnectionState.DISCONNECTED)
            }
        }

        // Notify is preferred over indicate, and only the characteristic's first descriptor is
        // written. setCharacteristicNotification enables delivery on the phone, while the
        // descriptor write enables sending on the device.
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            val services = gatt.services
            Log.i("onServicesDiscovered", services.toString())
            services.forEach { service ->
                Log.i(TAG,"SERVICE: "+service.type)
                Log.i(TAG,"SERVICE: "+service.uuid)
            }

            val control = gatt.getService(GattAttributes.CONTROL_SERVICE_UUID)

            control?.let {
                Log.i(TAG,"CHARACTERISTICS: "+control.characteristics)

                val controlCharacteristic =
                    control.getCharacteristic(GattAttributes.CONTROL_CHARACTERISTIC_UUID)

                controlCharacteristic?.let { characteristic ->
                    Log.d(TAG,"CHARACTERISTIC: "+ characteristic.uuid)
                    val controlDescriptors = characteristic.descriptors
                    controlDescriptors?.let { descriptors ->
                        descriptors.first()?.let { descriptor ->
                            val properties = characteristic.properties
                            if (properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
                                descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                            } else if (properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0) {
                                descriptor.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                            }
                            gatt.setCharacteristicNotification(characteristic, true)
                            if (gatt.writeDescriptor(descriptor)) {
                                Log.d(TAG,"DID WRITE DESCRIPTOR: "+ descriptor)
                            }
                        }
                    }
                }
            }
        }

        // Runs whatever the write status was, and starts both the RSSI poll and the status
        // heartbeat.
        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            callback.onDidChangeConnectionState(ConnectionState.CONNECTED)
            gatt.readRemoteRssi()
            sendStatusMessage()
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic?) {
            Log.i(TAG,"CHARACTERISTIC VALUE CHANGED")
            characteristic?.let {
                characteristic.value?.let<ByteArray, Unit> {
                    val hexValue = it.map { it.toUByte() }.toTypedArray()
                    Log.i(TAG,"CHARACTERISTIC VALUE: "+ hexValue)

                    // Collect chunks until a zero byte terminates a status frame
                    buffer += hexValue
                    // Index of the first zero byte, or -1 while the frame is still incomplete.
                    val lastByte = buffer.indexOfFirst { it.toUShort() == 0.toUShort() }
                    val statusLength = if (buffer.size > 17) {
                        17
                    }
                    else {
                        16
                    }
                    // The slice keeps at most statusLength bytes before the terminator. For
                    // example, with a 17-byte buffer and its zero at index 16, statusLength is 16
                    // and the start is 0, so bytes 0..15 are parsed. With a 20-byte buffer and its
                    // zero at 19, statusLength is 17 and the start is 2, giving bytes 2..18.
                    val payloadStartByte = if (lastByte - statusLength > 0) {
                        lastByte - statusLength
                    }
                    else {
                        0
                    }
                    if (lastByte > -1) {
                        val slice = buffer.sliceArray(IntRange(payloadStartByte, lastByte)).dropLast(1).map { it.toByte() }.toByteArray()
                        // Bytes after the terminator in the same buffer are discarded with this
                        // reset.
                        buffer = arrayOf()
                        // Parsing runs on the main looper, and nothing is reported when
                        // SwisswayReplay.from returns null.
                        Handler(Looper.getMainLooper()).post {
                            SwisswayReplay.from(slice)?.let { replay ->
                                this@SwisswayTechnicianBluetoothService.callback.onDidReceiveHeartBeatReplay(replay)
                            }
                        }
                        Handler(Looper.getMainLooper()).postDelayed({
                            sendStatusMessage()
                        },2000)
                    }
                    else if (buffer.size >= 64) {
                        buffer = arrayOf()
                    }
                }
            }
        }

        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
            // Reschedules itself, so after the first read the RSSI is polled every 500 ms on this
            // gatt.
            Handler(Looper.getMainLooper()).postDelayed({
                gatt.readRemoteRssi()
            },500)

            // Map RSSI from -100..-50 dBm onto 0..100 percent
            val signal = if (rssi <= -100) {
                0.0
            } else if  (rssi >= -50) {
                100.0
            } else {
                2.0 * (rssi.toDouble() + 100.0)
            }

            // Maps percent to levels 0 to 4. For example, -70 dBm gives 60 %, 60/25 = 2.4, and
            // ceil gives 3, while -99 dBm gives 2 % and level 1.
            val signalStrengthInt = ceil(signal / 25.0).toInt()

            callback.onDidUpdateSignalStrengthForConnectedDevice(SignalStrength.from(signalStrengthInt))
        }
    }

    @SuppressLint("MissingPermission")
    private val scanCallback = object : ScanCallback() {

        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device
            Log.d(TAG,"DEVICE NAME: "+ device.name)

            // Only the first name in deviceNames is compared, and only while a connect is pending.
            if (deviceNames.firstOrNull() == device.name && isConnecting) {
                bluetoothDevice = device
                stopDiscover()
                devices.add(device)
                connectDevice()
            }
            else {
                // Other devices are listed once per name, and only if the name starts with "NAVC";
                // unnamed devices are ignored.
                val existing = devices.find { it.name == device.name }
                if (existing == null && device.name != null && device.name.startsWith("NAVC")) {
                    devices.add(device)
                    callback.onDidChangeDiscoverabilityState(DiscoverabilityState.DISCOVERABLE,device.name)
                }
            }
        }

        override fun onScanFailed(errorCode: Int) {
            // A scan already running keeps looking. Any other failure ends a pending connect.
            if (isConnecting && errorCode != SCAN_FAILED_ALREADY_STARTED) {
                isConnecting = false
                callback.onDidChangeConnectionState(ConnectionState.DISCONNECTED)
            }
        }
    }

    /**
     * Fixed UUIDs of the single service and characteristic used by both send and
     * onServicesDiscovered.
     */
    object GattAttributes {
        private const val CONTROL_SERVICE = "00035b03-58e6-07dd-021a-08123a000300"
        val CONTROL_SERVICE_UUID: UUID = UUID.fromString(CONTROL_SERVICE)

        private const val CONTROL_CHARACTERISTIC = "00035b03-58e6-07dd-021a-08123a000301"
        val CONTROL_CHARACTERISTIC_UUID: UUID = UUID.fromString(CONTROL_CHARACTERISTIC)
    }
}
