/*
 * Updates the status widgets shared by the lighting control screens: connection text and Bluetooth
 * icon, device name, signal bars and battery voltage. Subclasses inflate a layout that holds these
 * view ids and call the methods below as events arrive. Each method looks up its widget in the
 * current view on every call. If the fragment has no view yet, or the id is missing from the
 * layout, the null-safe calls make the update a no-op.
 */
package com.torrizo.navcommeye.yachts.control.Fragments

import android.widget.ImageView
import android.widget.TextView
import com.torrizo.navcommeye.R
import com.torrizo.navcommeye.services.ConnectionState
import com.torrizo.navcommeye.services.HeartBeat
import com.torrizo.navcommeye.services.SignalStrength

open class BaseLightingFragment : BaseFragment() {

    /**
     * CONNECTING and DISCONNECTED both use the blue circle and the disabled Bluetooth icon, so
     * only the status text tells them apart. CONNECTED uses the green circle and the connected
     * icon. Any other state leaves the widgets as they were.
     */
    fun connectionChanged(state: ConnectionState) {
        val v = view
        val statusText = v?.findViewById<TextView>(R.id.statusText)
        val bluetoothIcon = v?.findViewById<ImageView>(R.id.bluetoothStatusImageView)
        when (state) {
            ConnectionState.CONNECTING -> {
                statusText?.text = getString(R.string.connecting)
                bluetoothIcon?.setBackgroundResource(R.drawable.ic_circle_blue)
                bluetoothIcon?.setImageResource(R.drawable.ic_bluetooth_disabled)
            }
            ConnectionState.CONNECTED -> {
                statusText?.text = getString(R.string.connected)
                bluetoothIcon?.setBackgroundResource(R.drawable.ic_circle_green)
                bluetoothIcon?.setImageResource(R.drawable.ic_bluetooth_connected)
            }
            ConnectionState.DISCONNECTED -> {
                statusText?.text = getString(R.string.disconnected)
                bluetoothIcon?.setBackgroundResource(R.drawable.ic_circle_blue)
                bluetoothIcon?.setImageResource(R.drawable.ic_bluetooth_disabled)
            }
            else -> {}
        }
    }

    fun setDeviceName(name: String) {
        val v = view
        val deviceName = v?.findViewById<TextView>(R.id.deviceName)
        deviceName?.text = name
    }

    /**
     * Maps the five levels in order to the bar icons, so NONE shows ic_signal_0 and EXCELLENT
     * shows ic_signal_4.
     */
    fun signalStrengthChanged(signalStrength: SignalStrength) {
        val v = view
        val signal = v?.findViewById<ImageView>(R.id.signalStrength)
        when (signalStrength) {
            SignalStrength.NONE -> signal?.setImageResource(R.drawable.ic_signal_0)
            SignalStrength.POOR -> signal?.setImageResource(R.drawable.ic_signal_1)
            SignalStrength.MODERATE -> signal?.setImageResource(R.drawable.ic_signal_2)
            SignalStrength.GOOD -> signal?.setImageResource(R.drawable.ic_signal_3)
            SignalStrength.EXCELLENT -> signal?.setImageResource(R.drawable.ic_signal_4)
        }
    }

    /**
     * Shows the voltage as its string form followed by "V".
     */
    fun receivedHeartBeat(value: HeartBeat) {
        val v = view
        val voltageText = v?.findViewById<TextView>(R.id.voltageText)
        voltageText?.text = "${value.voltage}V"
    }
}
