/*
 * Test doubles for the phone's Bluetooth stack under Robolectric shadows, plus helpers to store
 * controls and build Swissway frames. A FakePeripheral installs a GATT connection interceptor,
 * which runs when the app connects. The interceptor records the app's callback and puts a wrapper
 * in its place. The wrapper passes connection, discovery, descriptor and RSSI events on to the
 * app, and keeps characteristic writes in writes instead of passing them on. A test calls
 * bluetoothReady, opens a screen, then uses connect, notify and drop, and checks writes through
 * texts or ints. idle advances the main looper so that posted callbacks run before each assertion.
 */
package com.torrizo.navcommeye.services

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.torrizo.navcommeye.Model.CRC16
import com.torrizo.navcommeye.Model.Cobs
import com.torrizo.navcommeye.yachts.Yacht
import com.torrizo.navcommeye.yachts.control.Control
import com.torrizo.navcommeye.yachts.control.ControlType
import io.realm.Realm
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID

/**
 * The standard Client Characteristic Configuration descriptor that a central writes to turn on
 * notifications.
 */
const val CCC = "00002902-0000-1000-8000-00805f9b34fb"

/**
 * Plays one Bluetooth LE peripheral (a relay module or a Swissway controller): it advertises its
 * name, serves one notify/write characteristic with its descriptor, and records every write.
 */
class FakePeripheral(name: String, service: String, characteristic: String, address: String) {
    /**
     * The shadow sets the name, so scan results and connections report it under that address.
     */
    val device = adapter.getRemoteDevice(address)!!.also { shadowOf(it).setName(name) }
    /**
     * Notify plus write, with no permissions.
     */
    val characteristic = BluetoothGattCharacteristic(UUID.fromString(characteristic), PROPERTY_NOTIFY or PROPERTY_WRITE, 0)
    /**
     * Each value is cloned when it is written, so a later write into the same characteristic
     * cannot change an earlier record.
     */
    val writes = mutableListOf<ByteArray>()
    /**
     * Null until the app connects. Each new connection replaces it, which lets tests tell a
     * reconnect apart from the old link.
     */
    var gatt: BluetoothGatt? = null
    /**
     * The app's own callback, captured in the interceptor. drop and notify use it, so calling them
     * before any connection throws.
     */
    private lateinit var app: BluetoothGattCallback

    init {
        val c = this.characteristic.apply { addDescriptor(BluetoothGattDescriptor(UUID.fromString(CCC), 0)) }
        val s = BluetoothGattService(UUID.fromString(service), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { addCharacteristic(c) }
        // Runs on every connectGatt to this device, so a reconnect captures a new gatt and a new
        // callback.
        shadowOf(device).setGattConnectionInterceptor { g ->
            gatt = g
            app = shadowOf(g).gattCallback
            shadowOf(g).run {
                addDiscoverableService(s)
                allowCharacteristicNotification(c)
                // The RSSI the app reads back; SwisswayTest expects the ic_signal_3 image for it.
                setRssi(-70)
                // Wraps the app's callback, which is why writes are seen here.
                // onCharacteristicChanged is not overridden, because notify calls the app's
                // callback directly.
                setGattCallback(object : BluetoothGattCallback() {
                    override fun onConnectionStateChange(g: BluetoothGatt, s: Int, n: Int) = app.onConnectionStateChange(g, s, n)
                    override fun onServicesDiscovered(g: BluetoothGatt, s: Int) = app.onServicesDiscovered(g, s)
                    override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, s: Int) = app.onDescriptorWrite(g, d, s)
                    override fun onReadRemoteRssi(g: BluetoothGatt, r: Int, s: Int) = app.onReadRemoteRssi(g, r, s)
                    // Records the value and does not pass the write on to the app's callback.
                    override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, s: Int) {
                        writes += c.value.clone()
                    }
                })
            }
        }
    }

    /** Every running scan sees this device once. */
    fun advertise() = scans().forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, null, -60, 0L)) }

    /** Advertises, then accepts the app's connection, which the phone's BluetoothManager lists. */
    fun connect() {
        // The app connects only after its scan sees the device, and gatt is set only then. Without
        // a running scan, gatt!! below fails.
        advertise()
        // Makes BluetoothManager report the device as connected over GATT.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java))
            .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device)
        // The shadow reports the connection to the wrapper, which passes it to the app.
        shadowOf(gatt!!).notifyConnection(device.address)
        idle()
    }

    /** The link is lost with this status, such as 8 for a supervision timeout. */
    fun drop(status: Int) {
        // Calls the app's callback directly with the given status and a disconnected state, the
        // way a lost link arrives.
        app.onConnectionStateChange(gatt!!, status, BluetoothProfile.STATE_DISCONNECTED)
        idle()
    }

    /** One notification per chunk. */
    @Suppress("DEPRECATION")
    fun notify(vararg chunks: ByteArray) {
        for (chunk in chunks) {
            // Each chunk is a separate notification, so a frame split across chunks tests how the
            // app reassembles it.
            characteristic.value = chunk
            app.onCharacteristicChanged(gatt!!, characteristic)
        }
        idle()
    }

    /**
     * Sends the whole ASCII text as one notification.
     */
    fun reply(text: String) = notify(text.toByteArray(Charsets.US_ASCII))

    val texts get() = writes.map { String(it, Charsets.US_ASCII) }
    /**
     * Bytes as unsigned values, so 0xAB is 171 rather than -85.
     */
    val ints get() = writes.map { w -> w.map { it.toInt() and 0xFF } }

    companion object {
        /**
         * Both factories default to the same address, so two fakes made without an address share
         * one device.
         */
        fun relay(name: String, address: String = "AA:BB:CC:DD:EE:FF") = FakePeripheral(name,
            "0000FFE0-0000-1000-8000-00805f9b34fb", "0000FFE1-0000-1000-8000-00805f9b34fb", address)

        fun swissway(name: String, address: String = "AA:BB:CC:DD:EE:FF") = FakePeripheral(name,
            "00035b03-58e6-07dd-021a-08123a000300", "00035b03-58e6-07dd-021a-08123a000301", address)
    }
}

val adapter: BluetoothAdapter get() = BluetoothAdapter.getDefaultAdapter()

/**
 * Empty when the adapter has no LE scanner.
 */
fun scans() = adapter.bluetoothLeScanner?.let { shadowOf(it).scanCallbacks } ?: emptySet()

/**
 * Turns the adapter on and grants fine location, the state a phone that has used the app is in.
 */
fun bluetoothReady() {
    shadowOf(adapter).setEnabled(true)
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
}

/**
 * Advances the looper clock by ms and runs every task due by then. The default of 0 runs only what
 * is already due.
 */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** ControlActivity.send runs a real 100 ms java.util.Timer that posts to the main thread. */
fun afterSendTimer() {
    // Real time, three times the 100 ms timer period, so the timer has fired and posted before
    // idle runs the posted work.
    Thread.sleep(300)
    idle()
}

/**
 * A single event at point (0, 0) with no time offset.
 */
fun touch(view: View, action: Int) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * The resource id the ImageView's drawable was made from.
 */
fun Activity.drawable(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

/** A yacht holding one control, as ControlsActivity stores them. */
fun storeControl(type: ControlType, udid: String, relays: ByteArray = ByteArray(0)): Long {
    // Uses fixed primary keys of 1 for both the yacht and the control, so a second call in one
    // test throws on the duplicate key.
    val realm = Realm.getDefaultInstance()
    realm.beginTransaction()
    val yacht = realm.createObject(Yacht::class.java, 1L)
    val control = realm.createObject(Control::class.java, 1L)
    control.udid = udid
    control.type = type.value
    control.relays = relays
    control.yacht = yacht
    // Links both ways, the control to the yacht and the yacht's list to the control.
    yacht.controls.add(control)
    realm.commitTransaction()
    return control.id
}

/** How ControlsActivity opens a control. */
inline fun <reified A : Activity> openControl(id: Long) = Robolectric.buildActivity(A::class.java,
    Intent(RuntimeEnvironment.getApplication(), A::class.java).putExtra("controlID", id)).setup()

/** The given bytes COBS-encoded with Cobs, then the zero terminator. */
fun cobs(vararg bytes: Int): ByteArray {
    // Room for the COBS overhead byte and the terminator. For example, the 3 bytes 11 00 22 encode
    // to 4, with position 4 still at zero.
    val encoded = IntArray(bytes.size + 2)
    val size = Cobs().encode(bytes, bytes.size.toByte(), encoded).toInt()
    // Copies one byte past the returned size, which is the zero left in the IntArray, and that
    // byte serves as the terminator.
    return ByteArray(size + 1) { encoded[it].toByte() }
}

/**
 * Appends the two CRC16 bytes. For example, "123456789" gives 0x31 and 0xC3, so n bytes become n +
 * 2.
 */
fun withCrc(vararg bytes: Int) = bytes + CRC16.getCRCResult(bytes, bytes.size)

/** A Swissway status frame as the controller sends it: status bytes, CRC16, COBS, terminator. */
fun statusFrame(vararg status: Int) = cobs(*withCrc(*status))

/** 13 status bytes: inputs 0x05 (S1, S3), valves 0x0C01 (V1, LED, pump), 12.34 V, analog 2048,
 * calibration min 1024, max 3072, zero 512. */
val STATUS = intArrayOf(0x05, 0x0C, 0x01, 0x04, 0xD2, 0x08, 0x00, 0x04, 0x00, 0x0C, 0x00, 0x02, 0x00)
