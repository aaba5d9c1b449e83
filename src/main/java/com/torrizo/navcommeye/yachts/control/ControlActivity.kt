/*
 * Drives the screen for one stored control. It loads a Control record from the yacht Realm using
 * the "controlID" intent extra, shows that control's fragment, and scans for and connects to the
 * device by its udid through either a Swissway or a plain Bluetooth service. Touch events from the
 * fragment start a delayed send on press and stop it on release, and control.isSwissway decides
 * which message kind is used. Bluetooth callbacks are passed to the status fragment on the UI
 * thread, and moving the app to the background disconnects the device.
 */
package com.torrizo.navcommeye.yachts.control

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.widget.FrameLayout

import com.torrizo.navcommeye.ApplicationLifecycleEvents
import com.torrizo.navcommeye.R
import com.torrizo.navcommeye.services.BluetoothService
import com.torrizo.navcommeye.services.CommunicationType
import com.torrizo.navcommeye.services.ConnectionState
import com.torrizo.navcommeye.services.HeartBeat
import com.torrizo.navcommeye.services.SignalStrength
import com.torrizo.navcommeye.services.SwisswayTechnicianBluetoothService
import com.torrizo.navcommeye.services.SwisswayCommandType
import com.torrizo.navcommeye.yachts.control.Fragments.BaseFragment
import com.torrizo.navcommeye.yachts.control.Fragments.ControlStatusFragment

import io.realm.Realm
import io.realm.RealmConfiguration

import java.util.Timer
import java.util.TimerTask

open class ControlActivity : BluetoothDiscoveryActivity(), ApplicationLifecycleEvents,
    BaseFragment.OnFragmentInteractionListener {

    private var topFragment: ControlStatusFragment? = null
    private var mainFrameLayout: FrameLayout? = null

    /**
     * A null event is handled like a release, so sending stops when no motion data arrives.
     */
    override fun clickedButtonWithTag(tag: Any, event: MotionEvent?) {
        if (event != null) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> send(tag)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> cancelSend()
            }
        } else {
            cancelSend()
        }
    }

    private var sendTimer: Timer? = null
    /**
     * Sending starts 100 ms after the press, on the timer's thread, and then moves to the UI
     * thread. If the release comes within those 100 ms, cancelSend cancels the timer and nothing
     * is sent.
     */
    private fun send(tag: Any) {
        sendTimer = Timer()
        sendTimer!!.schedule(object : TimerTask() {
            override fun run() {
                // need to do this in UI thread
                runOnUiThread {
                    sendControlMessage(tag)
                }
            }
        }, 100)
    }

    override fun showSettings() {
        val intent = Intent(this, ControlSettingsActivity::class.java)
        intent.putExtra("controlID", control.id)
        startActivity(intent)
    }

    override fun signalStrengthChanged(signalStrength: SignalStrength) {
        runOnUiThread {
            topFragment?.signalStrengthChanged(signalStrength)
        }
    }

    override fun receivedHeartBeat(value: HeartBeat) {
        runOnUiThread {
            topFragment?.receivedHeartBeat(value)
        }
    }

    /**
     * A CONNECTED state also reports excellent signal. Touches on the control fragment are
     * accepted only while the device is connected.
     */
    override fun connectionChanged(state: ConnectionState) {
        val isConnected = when (state) {
            ConnectionState.CONNECTED -> true
            else -> false
        }

        if (isConnected) {
            signalStrengthChanged(SignalStrength.EXCELLENT)
        }

        runOnUiThread {
            controlFragment.setAcceptsTouch(isConnected)
            topFragment?.connectionChanged(state)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_control)

        topFragment = supportFragmentManager.findFragmentById(R.id.controlStatus) as ControlStatusFragment
        mainFrameLayout = findViewById(R.id.mainFragmentFrame)

        // The service is picked here from the loaded control. Without the extra, no service is
        // created and no scan starts.
        if (readControlData()) {
            bluetoothService = if (control.isSwissway) SwisswayTechnicianBluetoothService(this, serviceCallback) else BluetoothService(this, serviceCallback)
            startScan(listOf(control.udid))
        }
    }

    private fun readControlData(): Boolean {
        if (intent.hasExtra("controlID")) {
            read(intent.getLongExtra("controlID", 0))
            return true
        }
        return false
    }

    override fun onStart() {
        super.onStart()
        // The control is reloaded on every start, which replaces both the shown fragment and the
        // open Realm.
        readControlData()
    }

    companion object {
        /**
         * This is a getter, so each access returns a new eight-element zero array that callers
         * such as getFlags can change without affecting anyone else.
         */
        val EMPTY_MESSAGE: Array<Byte>
            get() {
                return arrayOf(0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte(), 0.toByte())
            }
    }

    /**
     * Each decimal digit of value sets one position, with digits 1 to 8 mapping to indexes 0 to 7.
     * For example, 13 gives digits 1 and 3, so the result is 1,0,1,0,0,0,0,0. Digits 0 and 9 fall
     * outside the array and are skipped.
     */
    private fun getFlags(value: Byte): Array<Byte> {
        val flags = ControlActivity.EMPTY_MESSAGE
        val digits = value.toString().map { Integer.parseInt(it.toString()) }

        for (digit in digits) {
            if (flags.indices.contains(digit - 1)) {
                flags[digit - 1] = 1.toByte()
            }
        }

        return flags
    }

    /**
     * The tag's type must match the control: a SwisswayCommandParameter for Swissway controls and
     * a Byte otherwise, or the cast throws.
     */
    internal fun sendControlMessage(value: Any?) {
        if (control.isSwissway) {
            val swisswayMessage = SwisswayControlMessage(control.udid, SwisswayCommandType.CONTROL, (value as SwisswayCommandParameter).value)
            bluetoothService.startSending(swisswayMessage)
        } else {
            val flags = getFlags(value as Byte)
            val message = ControlMessage(flags)
            bluetoothService.startSending(message)
        }
    }

    /**
     * Cancels the pending timer, then asks the service to stop with a message of the same kind
     * that was being sent. An invalid control falls back to the all-zero plain message.
     */
    private fun cancelSend() {
        sendTimer?.let {
            it.cancel()
            it.purge()
        }
        if (control.isValid) {
            if (control.isSwissway) {
                bluetoothService.stopSending(SwisswayControlMessage(control.udid, SwisswayCommandType.CONTROL))
            } else {
                bluetoothService.stopSending(ControlMessage(ControlActivity.EMPTY_MESSAGE))
            }
        } else {
            bluetoothService.stopSending(ControlMessage(ControlActivity.EMPTY_MESSAGE))
        }
    }

    private fun disconnectDevice() {
        cancelSend()
        bluetoothService.disconnect()
    }


    lateinit var control: Control
    private lateinit var controlFragment: BaseFragment
    protected var realm: Realm? = null
    /**
     * The id must match a stored Control, because findFirst()!! throws otherwise. The record's
     * fragment replaces whatever is in the main frame.
     */
    private fun read(id: Long) {
        val config = RealmConfiguration.Builder()
            .name("yacht.realm")
            .deleteRealmIfMigrationNeeded()
            .build()

        val realm = Realm.getInstance(config)
        control = realm.where(Control::class.java).equalTo("id", id).findFirst()!!
        title = control.name
        topFragment?.setDeviceName(control.udid)
        controlFragment = control.fragment
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.mainFragmentFrame, controlFragment)
            commit()
        }
        // The objects read here stay in use: this instance stays open, the one before is closed.
        this.realm?.close()
        this.realm = realm
    }

    /**
     * The device is disconnected before the Realm closes, because cancelSend still reads the
     * control loaded from it.
     */
    override fun onDestroy() {
        disconnectDevice()
        realm?.close()
        super.onDestroy()
    }

    override fun bluetoothPermissionGranted() {
        bluetoothService.connect(control.udid, CommunicationType.CONTROL)
    }

    /**
     * If the link dropped while the app was in the background, it reconnects directly; otherwise
     * it starts a new scan for the device.
     */
    override fun onApplicationEnteredForeground() {
        if (!bluetoothService.isConnected) {
            bluetoothService.connect(control.udid, CommunicationType.CONTROL)
        } else {
            startScan(listOf(control.udid))
        }
    }

    override fun onApplicationEnteredBackground() {
        disconnectDevice()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_yachts, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            R.id.action_settings -> {
                val intent = Intent(this, ControlSettingsActivity::class.java)
                intent.putExtra("controlID", control.id)
                startActivity(intent)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

}
