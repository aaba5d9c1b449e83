/*
 * Runs an ordered Bluetooth scan setup for subclasses. startScan stores the target names, checks
 * Bluetooth support, and asks the user to enable Bluetooth if it is off. It then checks location
 * permission and calls discover only once both steps succeed. Answers to the enable dialog and the
 * permission dialog return through onActivityResult and onRequestPermissionsResult, and those
 * resume the chain. Events from the service reach subclasses through serviceCallback, which
 * forwards them to the open hook methods. bluetoothService is created in onCreate, so startScan
 * must run after super.onCreate.
 */
package com.torrizo.navcommeye.yachts.control

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import com.torrizo.navcommeye.ApplicationLifecycleEvents
import com.torrizo.navcommeye.services.BluetoothService
import com.torrizo.navcommeye.services.BluetoothServiceCallback
import com.torrizo.navcommeye.services.Communication
import com.torrizo.navcommeye.services.ConnectionState
import com.torrizo.navcommeye.services.DeviceState
import com.torrizo.navcommeye.services.DiscoverabilityState
import com.torrizo.navcommeye.services.HeartBeat
import com.torrizo.navcommeye.services.SignalStrength

open class BluetoothDiscoveryActivity : AppCompatActivity(), ApplicationLifecycleEvents {

    companion object {
        /**
         * These request codes tell apart the two asynchronous results: the enable dialog and the
         * permission dialog.
         */
        const val ENABLE_BT_REQUEST_CODE: Int = 1
        const val LOCATION_PERMISSION_REQUEST_CODE = 2
    }

    protected lateinit var bluetoothService: Communication
    /**
     * This is set only by startScan and read later by discoverDevices, possibly after dialogs.
     * Because it is lateinit, discovery reached before any startScan call would throw.
     */
    private lateinit var names: List<String>

    protected fun startScan(names: List<String>) {
        this.names = names
        try {
            if (bluetoothService.isSupported == false) {
                Toast.makeText(
                    applicationContext,
                    "This device does not support Bluetooth",
                    Toast.LENGTH_SHORT
                ).show()
            } else {

                if (bluetoothService.isEnabled == false) {
                    val requestEnableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    startActivityForResult(
                        requestEnableIntent,
                        ENABLE_BT_REQUEST_CODE
                    ) // The result is handled in onActivityResult
                    Toast.makeText(applicationContext, "Enabling Bluetooth!", Toast.LENGTH_SHORT)
                        .show()
                } else {
                    checkLocationPermission()
                    // Bluetooth is enabled
                    // Start discovery
                }
            }
        } catch (e: Exception) {
            val error = e.localizedMessage
            print(error)
        }
    }


    private fun discoverDevices(){
        // toSet removes duplicate names before they go to discover.
        bluetoothService.discover(names.toSet())
    }


    /**
     * This is open so subclasses can act once permission is in place. An override that skips super
     * never starts discovery.
     */
    protected open fun bluetoothPermissionGranted(){
        discoverDevices()
    }

    /**
     * This is built during construction, before onCreate, so it already exists when it is handed
     * to BluetoothService. Device state changes are received but ignored.
     */
    protected val serviceCallback: BluetoothServiceCallback = object : BluetoothServiceCallback() {
        override fun onDidChangeDeviceState(state: DeviceState) {
        }

        override fun onDidChangeConnectionState(state: ConnectionState) {
          connectionChanged(state)
        }

        override fun onDidUpdateSignalStrengthForConnectedDevice(signal: SignalStrength) {
            signalStrengthChanged(signal)
        }

        override fun onDidChangeDiscoverabilityState(
            state: DiscoverabilityState,
            forPeripheral: String
        ) {
            didChangeDiscoverabilityState(state, forPeripheral)
        }

        override fun onDidReceiveHeartBeatReplay(value: HeartBeat) {
            receivedHeartBeat(value)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bluetoothService = BluetoothService(this, serviceCallback)
    }

    open fun connectionChanged(state : ConnectionState) {

    }

    open fun receivedHeartBeat(value: HeartBeat){

    }

    open fun signalStrengthChanged(signalStrength: SignalStrength){

    }



    /**
     * If fine location is already granted, discovery starts at once. Otherwise a system dialog
     * opens, and its answer arrives in onRequestPermissionsResult.
     */
    private fun checkLocationPermission() {
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    LOCATION_PERMISSION_REQUEST_CODE
                )
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    LOCATION_PERMISSION_REQUEST_CODE
                )
            }
        } else {
            bluetoothPermissionGranted()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // An interrupted request delivers empty results
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Discovery is posted to the main looper 200 ms later rather than being called
                // directly from the callback.
                Handler(Looper.getMainLooper()).postDelayed({
                    bluetoothPermissionGranted()
                }, 200)

                // Location permission granted
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == ENABLE_BT_REQUEST_CODE) {
            // Only RESULT_OK continues to the permission check. On RESULT_CANCELED the user is
            // told, and nothing happens until startScan is called again.
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(
                    applicationContext,
                    "Bluetooth has been enabled",
                    Toast.LENGTH_SHORT
                ).show()
                checkLocationPermission()
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(
                    applicationContext,
                    "An error occurred while attempting to enable Bluetooth",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }



    open fun didChangeDiscoverabilityState(
        state: DiscoverabilityState,
        forPeripheral: String
    ) {

    }

    /**
     * The application lifecycle callbacks are accepted but do nothing here.
     */
    override fun onApplicationEnteredBackground() {
    }

    override fun onApplicationEnteredForeground() {
    }
}
