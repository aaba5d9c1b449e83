/*
 * Runs a technician screen that connects over Bluetooth to one named device, shows its live
 * heartbeat data and lets the user send a new gangway type to it. onCreate builds the technician
 * Bluetooth service and the type spinner, reads the device name from the launching intent and
 * starts a scan. Connection happens when the base class reports permission granted, or on return
 * to the foreground. Connection-state, signal and heartbeat callbacks update the views and the
 * status fragment on the UI thread. The Set button and the spinner stay disabled until the
 * connection state is CONNECTED.
 */
package com.torrizo.navcommeye.technician

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import com.torrizo.navcommeye.R
import com.torrizo.navcommeye.services.CommunicationType
import com.torrizo.navcommeye.services.ConnectionState
import com.torrizo.navcommeye.services.HeartBeat
import com.torrizo.navcommeye.services.SignalStrength
import com.torrizo.navcommeye.services.SwisswayCommandType
import com.torrizo.navcommeye.services.SwisswayTechnicianBluetoothService
import com.torrizo.navcommeye.yachts.control.BluetoothDiscoveryActivity
import com.torrizo.navcommeye.yachts.control.Fragments.ControlStatusFragment
import com.torrizo.navcommeye.yachts.control.PasarelaType
import com.torrizo.navcommeye.yachts.control.SwisswayControlMessage

class TechnicianDeviceSettingsActivity : BluetoothDiscoveryActivity() {

    private var topFragment: ControlStatusFragment? = null
    private var mainFrameLayout: FrameLayout? = null

    /**
     * Assigned only when the intent carries the "deviceName" extra. Connect, startScan and
     * onSetSettings all read it, so without that extra they throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var deviceName: String
    /**
     * Holds the type the user picked, which onSetSettings sends. It stays external until the
     * spinner reports a selection.
     */
    private var pasarelaType = PasarelaType.external

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_technician_device_settings)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        bluetoothService = SwisswayTechnicianBluetoothService(this, serviceCallback)
        topFragment =
            supportFragmentManager.findFragmentById(R.id.controlStatus) as ControlStatusFragment
        mainFrameLayout = findViewById(R.id.mainFragmentFrame)

        // Spinner entries follow the order of PasarelaType.values(), so a spinner position maps
        // back to the enum constant at the same index in onItemSelected.
        val spinnerArray = PasarelaType.values().map { it.description }
        val adapter = ArrayAdapter<String>(
            this, android.R.layout.simple_spinner_item, spinnerArray
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // Both controls start disabled. Only connectionChanged turns them on, and only while the
        // state is CONNECTED.
        findViewById<Button>(R.id.setButton).isEnabled = false
        findViewById<Spinner>(R.id.typesSpinner).isEnabled = false
        findViewById<Spinner>(R.id.typesSpinner).adapter = adapter
        findViewById<Spinner>(R.id.typesSpinner).setSelection(0)

        findViewById<Spinner>(R.id.typesSpinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}

            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                pasarelaType = PasarelaType.values()[position]
            }
        }

        if (intent.hasExtra("deviceName")) {
            deviceName = intent.getStringExtra("deviceName")
            title = deviceName
            topFragment?.setDeviceName(deviceName)
        }
        // This first scan passes an empty name list, while a return to the foreground with a live
        // link scans for this device's name.
        startScan(emptyList())
    }

    override fun onDestroy() {
        // The service is disconnected before super.onDestroy so the link does not outlive the
        // activity.
        disconnectDevice()
        super.onDestroy()
    }

    override fun bluetoothPermissionGranted() {
        bluetoothService.connect(deviceName, CommunicationType.CONTROL)
    }

    override fun onApplicationEnteredForeground() {
        // When the link has dropped while in the background, the device is reconnected. Otherwise
        // a scan is started for this device only.
        if (!bluetoothService.isConnected) {
            bluetoothService.connect(deviceName, CommunicationType.CONTROL)
        } else {
            startScan(listOf(deviceName))
        }
    }

    override fun onApplicationEnteredBackground() {
        disconnectDevice()
    }

    private fun disconnectDevice() {
        bluetoothService.disconnect()
    }

    override fun signalStrengthChanged(signalStrength: SignalStrength) {
        // The fragment is touched only inside runOnUiThread, because view updates must run on the
        // main thread.
        runOnUiThread {
            topFragment?.signalStrengthChanged(signalStrength)
        }
    }

    override fun receivedHeartBeat(value: HeartBeat) {
        runOnUiThread {
            topFragment?.receivedHeartBeat(value)
            // Values are shown as received with a percent sign appended. For example, analog 42
            // becomes "42%".
            findViewById<TextView>(R.id.inclinationSensor).text = "${value.analog}%"
            findViewById<TextView>(R.id.minCalibration).text = "${value.calibrationMin}%"
            findViewById<TextView>(R.id.maxCalibration).text = "${value.calibrationMax}%"
            findViewById<TextView>(R.id.zeroCalibration).text = "${value.calibrationZero}%"
            // Inputs and valves may be null. In that case their dots keep the image they had
            // before. Otherwise each dot is green for true and red for false.
            value.inputs?.let {
                findViewById<ImageView>(R.id.s1)?.setImageResource(if (it.s1) R.drawable.ic_dot_50_green else R.drawable.ic_dot_50_red)
                findViewById<ImageView>(R.id.s2)?.setImageResource(if (it.s2) R.drawable.ic_dot_50_green else R.drawable.ic_dot_50_red)
                findViewById<ImageView>(R.id.s3)?.setImageResource(if (it.s3) R.drawable.ic_dot_50_green else R.drawable.ic_dot_50_red)
                findViewById<ImageView>(R.id.s4)?.setImageResource(if (it.s4) R.drawable.ic_dot_50_green else R.drawable.ic_dot_50_red)
                findViewById<ImageView>(R.id.s5)?.setImageResource(if (it.s5) R.drawable.ic_dot_50_green else R.drawable.ic_dot_50_red)
            }
            value.valves?.let {
                findViewById<ImageView>(R.id.v1)?.setImageResource(if (it.v1) R.drawable.ic_dot_50_green else R.drawable.ic_dot_50_red)
                findViewById<ImageView>(R.id.v2)?.setImageResource(if (it.v2) R.drawable.ic_dot_50_green else R.drawable.ic_dot_50_red)
                findViewById<ImageView>(R.id.v3)?.setImageResource(if (it.v3) R.drawable.ic_dot_50_green else R.drawable.ic_dot_50_red)
                findViewById<ImageView>(R.id.v4)?.setImageResource(if (it.v4) R.drawable.ic_dot_50_green else R.drawable.ic_dot_50_red)
                findViewById<ImageView>(R.id.v5)?.setImageResource(if (it.v5) R.drawable.ic_dot_50_green else R.drawable.ic_dot_50_red)
                findViewById<ImageView>(R.id.v6)?.setImageResource(if (it.v6) R.drawable.ic_dot_50_green else R.drawable.ic_dot_50_red)
                findViewById<ImageView>(R.id.v7)?.setImageResource(if (it.v7) R.drawable.ic_dot_50_green else R.drawable.ic_dot_50_red)
                findViewById<ImageView>(R.id.v8)?.setImageResource(if (it.v8) R.drawable.ic_dot_50_green else R.drawable.ic_dot_50_red)
                findViewById<ImageView>(R.id.v9)?.setImageResource(if (it.v9) R.drawable.ic_dot_50_green else R.drawable.ic_dot_50_red)
                findViewById<ImageView>(R.id.v10)?.setImageResource(if (it.v10) R.drawable.ic_dot_50_green else R.drawable.ic_dot_50_red)
                findViewById<ImageView>(R.id.pump)?.setImageResource(if (it.pump) R.drawable.ic_dot_50_green else R.drawable.ic_dot_50_red)
                findViewById<ImageView>(R.id.led)?.setImageResource(if (it.led) R.drawable.ic_dot_50_green else R.drawable.ic_dot_50_red)
            }
            // A heartbeat without a gangway type shows "Current: -.-" instead of keeping the
            // previous label.
            if (value.pasarelaType != null) {
                findViewById<TextView>(R.id.pasarelaTypeLabel).text = "Current: ${value.pasarelaType?.description}"
            } else {
                findViewById<TextView>(R.id.pasarelaTypeLabel).text = "Current: -.-"
            }
        }
    }

    override fun connectionChanged(state: ConnectionState) {
        val isConnected = state == ConnectionState.CONNECTED
        // On connection the signal indicator is set to EXCELLENT before any real reading arrives.
        // Every other state disables the Set button and the spinner.
        if (isConnected) {
            signalStrengthChanged(SignalStrength.EXCELLENT)
        }
        runOnUiThread {
            findViewById<Button>(R.id.setButton).isEnabled = isConnected
            findViewById<Spinner>(R.id.typesSpinner).isEnabled = isConnected
            topFragment?.connectionChanged(state)
        }
    }

    /**
     * Nothing is sent until the user confirms. The Set handler reads pasarelaType when it is
     * pressed and sends a SERVICE command carrying that type's value to deviceName.
     */
    fun onSetSettings(view: View) {
        AlertDialog.Builder(this)
            .setTitle("Set Gangway Type")
            .setMessage("Do you want to change Gangway Type to ${pasarelaType.description}?")
            .setPositiveButton("Set") { _, _ ->
                val message = SwisswayControlMessage(deviceName, SwisswayCommandType.SERVICE, pasarelaType.value)
                bluetoothService.send(message)
            }
            .setNegativeButton("Cancel", null)
            .create()
            .apply {
                show()
            }
    }

}
