/*
 * Builds an RGB lighting panel in one of two ways, depending on whether a Control was supplied
 * through the second factory. With a control, seven RGB, dimmer, scene and power buttons take
 * their tags from that control's command or relay list. Without a control, seven colour buttons
 * take their tags from the inherited flags. In both cases the fragment handles the buttons'
 * touches and the settings button calls listener's showSettings.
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

class RgbLighting : BaseLightingFragment() {

    /**
     * Set only by newInstance(control) and not written to the arguments, so an instance that the
     * system recreates from its arguments starts with this field null and takes the flags branch.
     */
    private var control: Control? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_rgb_lighting, container, false)
        
        // With a control its commands or relays drive the seven RGB buttons; without one the
        // seven colour buttons are tagged with the flags.
        control?.let { ctrl ->
            val buttonRgbMinus: ImageButton = view.findViewById(R.id.buttonRgbMinus)
            val buttonRgbPlus: ImageButton = view.findViewById(R.id.buttonRgbPlus)
            val buttonDimmerMinus: ImageButton = view.findViewById(R.id.buttonDimmerMinus)
            val buttonDimmerPlus: ImageButton = view.findViewById(R.id.buttonDimmerPlus)
            val buttonSceneMinus: ImageButton = view.findViewById(R.id.buttonSceneMinus)
            val buttonScenePlus: ImageButton = view.findViewById(R.id.buttonScenePlus)
            val buttonPowerOn: ImageButton = view.findViewById(R.id.buttonPowerOn)
            
            buttons = arrayListOf(
                buttonRgbMinus,
                buttonRgbPlus,
                buttonDimmerMinus,
                buttonDimmerPlus,
                buttonSceneMinus,
                buttonScenePlus,
                buttonPowerOn
            )
            
            // isSwissway chooses where the tags come from: swisswayCommands when it is set, relays
            // otherwise. The size of the chosen list bounds how many of the seven buttons are
            // wired, counting from buttonRgbMinus.
            if (ctrl.isSwissway) {
                for (i in ctrl.swisswayCommands.indices) {
                    buttons[i].setOnTouchListener(this@RgbLighting)
                    buttons[i].tag = ctrl.swisswayCommands[i]
                }
            } else {
                for (i in ctrl.relays.indices) {
                    buttons[i].setOnTouchListener(this@RgbLighting)
                    buttons[i].tag = ctrl.relays[i]
                }
            }
            
            view.findViewById<ImageButton>(R.id.settingsButton).setOnClickListener {
                listener?.showSettings()
            }
            // Because let is inline, this return exits onCreateView itself, so the flags setup
            // below runs only when control is null.
            return view
        }

        buttons = arrayListOf(
            view.findViewById(R.id.redButton),
            view.findViewById(R.id.greenButton),
            view.findViewById(R.id.blueButton),
            view.findViewById(R.id.onButton),
            view.findViewById(R.id.offButton),
            view.findViewById(R.id.c1Button),
            view.findViewById(R.id.c2Button)
        )

        // Uses the same position pairing as the control path: flags[0] tags redButton and flags[6]
        // tags c2Button.
        for (index in 0 until flags.size) {
            buttons[index].setOnTouchListener(this)
            buttons[index].tag = flags[index]
        }

        view.findViewById<ImageButton>(R.id.settingsButton).setOnClickListener {
            listener?.showSettings()
        }

        return view
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param flags Byte Array.
         * @return A new instance of fragment RgbLighting.
         */
        @JvmStatic
        fun newInstance(flags: ByteArray): RgbLighting {
            val lighting = RgbLighting()
            val bundle = Bundle()
            bundle.putByteArray(ARG_FLAGS, flags)
            lighting.arguments = bundle
            return lighting
        }
        
        fun newInstance(control: Control): RgbLighting {
            val lighting = RgbLighting()
            lighting.control = control
            val bundle = Bundle()
            // lighting.flags is read from the base fragment before any arguments are attached, and
            // the result is stored under ARG_FLAGS so both factories leave that key in the bundle.
            bundle.putByteArray(ARG_FLAGS, lighting.flags)
            lighting.arguments = bundle
            return lighting
        }
    }
}
