/*
 * Shows connection state, device name, signal strength and supply voltage on a control screen.
 * onCreateView only inflates the layout. Each update method looks up its view by id on every call
 * and writes to it, so callers may push updates in any order. Before the view exists, or after it
 * is destroyed, view is null and the update has no effect.
 */
package com.torrizo.navcommeye.yachts.control.Fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.torrizo.navcommeye.R
import com.torrizo.navcommeye.services.ConnectionState
import com.torrizo.navcommeye.services.HeartBeat
import com.torrizo.navcommeye.services.SignalStrength

class ControlStatusFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_control_status, container, false)
    }

    fun connectionChanged(state: ConnectionState) {
        val connectionText = view?.findViewById<TextView>(R.id.connectionText)
        val bluetoothImage = view?.findViewById<ImageView>(R.id.bluetoothStatusImageView)

        // CONNECTING and DISCONNECTED look the same, a blue circle with the disabled icon, and
        // only the text tells them apart; CONNECTED alone turns green.
        when (state) {
            ConnectionState.CONNECTED -> {
                connectionText?.text = getString(R.string.connected)
                bluetoothImage?.setBackgroundResource(R.drawable.ic_circle_green)
                bluetoothImage?.setImageResource(R.drawable.ic_bluetooth_connected)
            }

            ConnectionState.CONNECTING -> {
                connectionText?.text = getString(R.string.connecting)
                bluetoothImage?.setBackgroundResource(R.drawable.ic_circle_blue)
                bluetoothImage?.setImageResource(R.drawable.ic_bluetooth_disabled)
            }
            ConnectionState.DISCONNECTED -> {
                connectionText?.text = getString(R.string.disconnected)
                bluetoothImage?.setBackgroundResource(R.drawable.ic_circle_blue)
                bluetoothImage?.setImageResource(R.drawable.ic_bluetooth_disabled)
            }
        }
    }

    fun setDeviceName(name: String) {
        // Looked up on each call rather than cached, so it follows whichever view is current.
        val controlTitleTextView = view?.findViewById<TextView>(R.id.controlTitleTextView)
        controlTitleTextView?.text = name
    }

    fun signalStrengthChanged(signalStrength: SignalStrength) {
        val signalStrengthImage = view?.findViewById<ImageView>(R.id.signalStrength)
        // Each of the five levels maps to its own icon, from ic_signal_0 for NONE up to
        // ic_signal_4 for EXCELLENT; the when covers every listed value.
        val signalImage = when (signalStrength) {
            SignalStrength.NONE -> R.drawable.ic_signal_0
            SignalStrength.POOR -> R.drawable.ic_signal_1
            SignalStrength.MODERATE -> R.drawable.ic_signal_2
            SignalStrength.GOOD -> R.drawable.ic_signal_3
            SignalStrength.EXCELLENT -> R.drawable.ic_signal_4

        }
        signalStrengthImage?.setImageResource(signalImage)
    }

    fun receivedHeartBeat(value: HeartBeat) {
        val volts = view?.findViewById<TextView>(R.id.volts)
        // Appends a V suffix to the heartbeat's voltage, so a voltage of 12 reads 12V.
        volts?.text = "${value.voltage}V"
    }

}
