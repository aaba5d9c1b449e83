/*
 * Shows a five-button control screen tagged from a Control object: newInstance keeps the Control
 * in a field before building the arguments bundle from flags, and onCreateView tags buttons by
 * index with either the Swissway commands or the relays, sending touches to this fragment and
 * settings clicks to the listener.
 */
package com.torrizo.navcommeye.yachts.control.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torrizo.navcommeye.R
import com.torrizo.navcommeye.yachts.control.Control
import kotlinx.android.synthetic.main.fragment_jcraft.view.*

private const val ARG_FLAGS = "ARG_FLAGS"

class JcraftFragment : BaseLightingFragment() {

    private var control: Control? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_jcraft, container, false)
        // The Control lives only in this field, not in the bundle, so an instance not built by
        // newInstance yields no view.
        val control = control ?: return null

        buttons = arrayListOf(view.buttonUp, view.buttonDown, view.leftButton, view.rightButton, view.buttonLight)

        if (control.isSwissway) {
            for (i in control.swisswayCommands.indices) {
                buttons[i].setOnTouchListener(this)
                buttons[i].tag = control.swisswayCommands[i]
            }
        } else {
            for (i in control.relays.indices) {
                buttons[i].setOnTouchListener(this)
                buttons[i].tag = control.relays[i]
            }
        }

        view.settingsButton.setOnClickListener { listener?.showSettings() }
        return view
    }


    companion object {
        @JvmStatic
        fun newInstance(control: Control) = JcraftFragment().apply { this.control = control }.also {
            it.arguments = Bundle().apply {
                putByteArray(ARG_FLAGS, it.flags)
            }
        }
    }
}
