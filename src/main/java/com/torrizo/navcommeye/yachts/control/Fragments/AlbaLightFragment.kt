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
 *  This class creates the view for the two buttons
 */
class AlbaLightFragment : BaseLightingFragment() {

    /**
     * Only newInstance sets this. With no control, onCreateView returns null and onViewCreated
     * never runs.
     */
    private var control: Control? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_alba_light, container, false)

        control?.apply {
            //  buttons
            val buttonUp = v.findViewById<ImageButton>(R.id.buttonUp)
            val buttonDown = v.findViewById<ImageButton>(R.id.buttonDown)

            // Index 0 takes the first command or relay, index 1 the second. A control with more
            // than two entries throws in the loops below.
            buttons = arrayListOf(
                buttonUp,
                buttonDown
            )

            if (isSwissway) {
                for (i in 0..swisswayCommands.size - 1) {
                    // set the view to accept touch events
                    buttons[i].setOnTouchListener(this@AlbaLightFragment)

                    // set the swisswaycommands from the control as the tag for each button
                    buttons[i].tag = swisswayCommands[i]
                }
            } else {
                for (i in 0..relays.size - 1) {
                    // set the view to accept touch events
                    buttons[i].setOnTouchListener(this@AlbaLightFragment)

                    // set the relays from the control as the tag for each button
                    buttons[i].tag = relays[i]
                }
            }

            // one thing that's common in all headers is the settings button
            val settingsButton = v.findViewById<ImageButton>(R.id.settingsButton)
            settingsButton.setOnClickListener {
                listener?.showSettings()
            }

            return v
        }

        // Reached only when control is null. The fragment then has no view.
        return null
    }


    companion object {
        @JvmStatic
        fun newInstance(control: Control) = AlbaLightFragment().apply {
            this.control = control
            arguments = Bundle().apply {
                // Stores this fragment's own default flags, not anything taken from control.
                putByteArray(ARG_FLAGS, flags)
            }
        }
    }
}
