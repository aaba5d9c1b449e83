package com.torrizo.navcommeye.yachts.control.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import com.torrizo.navcommeye.R
import com.torrizo.navcommeye.yachts.control.Control

private const val ARG_FLAGS = "ARG_FLAGS"


/**
 * Lighting panel whose button tags come from a Control object rather than a flags array; without a
 * control it builds no view.
 */
class RgbLightingDark : BaseLightingFragment() {

    private var control: Control? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_rgb_lighting_dark, container, false)

        // Copied to a local val so the mutable property can be smart-cast to non-null below.
        val control = control

        // control is kept only in a field, not in arguments, so an instance the framework
        // recreates has it null and shows nothing.
        if (control != null) {
            buttons = arrayListOf(
                    view.findViewById(R.id.buttonRgbMinus),
                    view.findViewById(R.id.buttonRgbPlus),
                    view.findViewById(R.id.buttonDimmerMinus),
                    view.findViewById(R.id.buttonDimmerPlus),
                    view.findViewById(R.id.buttonSceneMinus),
                    view.findViewById(R.id.buttonScenePlus),
                    view.findViewById(R.id.buttonPowerOn)
            )

            // Button i gets the i-th Swissway command or relay as its tag. More than seven entries
            // throws; fewer leave the later buttons without a touch listener.
            if (control.isSwissway) {
                for (index in 0 until control.swisswayCommands.size) {
                    buttons[index].setOnTouchListener(this)
                    buttons[index].tag = control.swisswayCommands[index]
                }
            } else {
                for (index in 0 until control.relays.size) {
                    buttons[index].setOnTouchListener(this)
                    buttons[index].tag = control.relays[index]
                }
            }

            view.findViewById<ImageButton>(R.id.settingsButton).setOnClickListener {
                listener?.showSettings()
            }

            return view
        } else {
            return null
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param flags Byte Array.
         * @return A new instance of fragment RgbLightingDark.
         */
        @JvmStatic
        fun newInstance(flags: ByteArray) =
            RgbLightingDark().apply {
                arguments = Bundle().apply {
                    putByteArray(ARG_FLAGS, flags)
                }
            }

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param control Control Object.
         * @return A new instance of fragment RgbLightingDark.
         */
        fun newInstance(control: Control) =
            RgbLightingDark().apply {
                this.control = control
                arguments = Bundle().apply {
                    putByteArray(ARG_FLAGS, flags)
                }
            }
    }
}
