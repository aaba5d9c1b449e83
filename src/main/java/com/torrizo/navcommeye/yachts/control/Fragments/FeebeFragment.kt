/*
 * Builds a five-button panel for a Control and routes each button's touches to this fragment's
 * touch handler from BaseLightingFragment. newInstance stores the Control on the instance, and
 * onCreateView then reads it to choose each button's tag. The settings button forwards to
 * listener.showSettings().
 */
package com.torrizo.navcommeye.yachts.control.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import com.torrizo.navcommeye.R
import com.torrizo.navcommeye.yachts.control.Control

private const val ARG_FLAGS = "ARG_FLAGS"

class FeebeFragment : BaseLightingFragment() {
    /**
     * Set only by newInstance. It is not read back from arguments.
     */
    private var control: Control? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_feebe, container, false)
        // Without a Control the fragment returns no view and wires no buttons.
        if (control == null) return null

        buttons = arrayListOf(
                view.findViewById(R.id.buttonUp),
                view.findViewById(R.id.buttonDown),
                view.findViewById(R.id.leftButton),
                view.findViewById(R.id.rightButton),
                view.findViewById(R.id.buttonLight)
        )
        // Swissway controls tag buttons with swisswayCommands; others use relays. Entries map by
        // index to up, down, left, right, light, so the list may hold at most five.
        if (control!!.isSwissway) {
            for (i in 0..control!!.swisswayCommands.size - 1) {
                buttons[i].setOnTouchListener(this)
                buttons[i].tag = control!!.swisswayCommands[i]
            }
        } else {
            for (i in 0..control!!.relays.size - 1) {
                buttons[i].setOnTouchListener(this)
                buttons[i].tag = control!!.relays[i]
            }
        }
        view.findViewById<ImageButton>(R.id.settingsButton).setOnClickListener { listener?.showSettings() }

        return view
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param control Parameter.
         * @return A new instance of fragment FeebeFragment.
         */
        @JvmStatic
        fun newInstance(control: Control) =
                FeebeFragment().apply {
                    this.control = control
                    arguments = Bundle().apply {
                        // Copies the base class's flags into arguments under ARG_FLAGS.
                        putByteArray(ARG_FLAGS, flags)
                    }
                }
    }
}
