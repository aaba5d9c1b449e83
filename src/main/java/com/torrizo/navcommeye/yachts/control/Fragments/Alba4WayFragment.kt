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
 *  This class creates the view for the six buttons
 */
class Alba4WayFragment : BaseLightingFragment() {

    /**
     * Set only by newInstance and not kept in the arguments, so a fragment the system recreates
     * has no control and shows no view.
     */
    private var control: Control? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_alba4_way, container, false)

        control?.apply {
            // 4 way buttons
            val buttonUp = v.findViewById<ImageButton>(R.id.buttonUp)
            val buttonDown = v.findViewById<ImageButton>(R.id.buttonDown)
            val buttonLeft = v.findViewById<ImageButton>(R.id.leftButton)
            val buttonRight = v.findViewById<ImageButton>(R.id.rightButton)

            // lighting
            val lightingButton1 = v.findViewById<ImageButton>(R.id.buttonLight1)
            val lightingButton2 = v.findViewById<ImageButton>(R.id.buttonLight2)

            // Order matters because index i gets command or relay i: 0 up, 1 down, 2 left, 3
            // right, 4 and 5 the lights. More than six entries throw in the loops below; fewer
            // leave the last buttons with no listener or tag.
            buttons = arrayListOf(
                buttonUp,
                buttonDown,
                buttonLeft,
                buttonRight,
                lightingButton1, lightingButton2
            )

            if (isSwissway) {
                for (i in 0..swisswayCommands.size - 1) {
                    // set the view to accept touch events
                    buttons[i].setOnTouchListener(this@Alba4WayFragment)

                    // set the swisswaycommands from the control as the tag for each button
                    buttons[i].tag = swisswayCommands[i]
                }
            } else {
                for (i in 0..relays.size - 1) {
                    // set the view to accept touch events
                    buttons[i].setOnTouchListener(this@Alba4WayFragment)

                    // set the relays from the control as the tag for each button
                    buttons[i].tag = relays[i]
                }
            }

            // set the title image corresponding to the control type
            val titleImageButton = v.findViewById<ImageButton>(R.id.titleImageButton)
            titleImageButton.setImageResource(R.drawable.alba)

            // one thing that's common in all headers is the settings button
            val settingsButton = v.findViewById<ImageButton>(R.id.settingsButton)
            settingsButton.setOnClickListener {
                listener?.showSettings()
            }

            // Returns from onCreateView itself, since apply is inline.
            return v
        }

        return null
    }

    companion object {
        @JvmStatic
        fun newInstance(control: Control) = Alba4WayFragment().apply {
            this.control = control
            arguments = Bundle().apply {
                // This is the fragment's own flags field, still at its default, because arguments
                // are not read until onCreate.
                putByteArray(ARG_FLAGS, flags)
            }
        }
    }
}
