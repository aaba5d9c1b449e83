/*
 * Lists nearby devices found by a Bluetooth scan and opens the technician settings screen for the
 * one the user taps. The list view's adapter holds only names, and devices holds the matching
 * Device records at the same positions. didChangeDiscoverabilityState appends to both together, so
 * a tapped position picks the matching record. onCreate assigns bluetoothService before it calls
 * startScan.
 */
package com.torrizo.navcommeye.technician

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

import com.torrizo.navcommeye.services.DiscoverabilityState
import com.torrizo.navcommeye.services.SignalStrength
import com.torrizo.navcommeye.services.SwisswayTechnicianBluetoothService
import com.torrizo.navcommeye.yachts.control.BluetoothDiscoveryActivity

/**
 * Lists the NAVC... devices that a scan finds; picking one opens its technician settings.
 */
class TechnicianDevicesActivity : BluetoothDiscoveryActivity() {

    /**
     * Kept in step with adapter: entry i is the row at position i, because every discovery appends
     * to both in one step.
     */
    private val devices = ArrayList<Device>()
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val listView = ListView(this)
        setContentView(listView)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList<String>())
        listView.adapter = adapter
        // position indexes devices directly, which stays correct only while devices and adapter
        // grow together.
        listView.setOnItemClickListener { _, _, position, _ ->
            val intent = Intent(this, TechnicianDeviceSettingsActivity::class.java)
            // Only the name travels; TechnicianDeviceSettingsActivity reads it back as the
            // deviceName extra.
            intent.putExtra("deviceName", devices[position].name)
            startActivity(intent)
        }

        // This service announces only NAVC... names, each once.
        bluetoothService = SwisswayTechnicianBluetoothService(this, serviceCallback)
        startScan(emptyList())
    }

    override fun didChangeDiscoverabilityState(state: DiscoverabilityState, forPeripheral: String) {
        // Both lists change on the main thread, which ArrayAdapter.add needs because it notifies
        // the ListView.
        runOnUiThread {
            // A discovery carries no signal reading.
            devices.add(Device(forPeripheral, state, SignalStrength.NONE))
            adapter.add(forPeripheral)
        }
    }
}
