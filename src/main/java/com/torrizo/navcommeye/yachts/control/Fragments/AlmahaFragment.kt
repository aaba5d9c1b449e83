package com.torrizo.navcommeye.yachts.control.Fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.torrizo.navcommeye.R

private const val ARG_FLAGS = "ARG_FLAGS"

/**
 * A simple [BaseLightingFragment] subclass.
 * Use the [AlmahaFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class AlmahaFragment : BaseLightingFragment() {

    /**
     * Each instance keeps its own header style, set by newInstance. It is not kept in the arguments.
     */
    private var isCraneControl: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_almaha, container, false)

        // get the buttons
        val button1 = v.findViewById<ImageButton>(R.id.lightingButton1)
        val button2 = v.findViewById<ImageButton>(R.id.lightingButton2)
        val button3 = v.findViewById<ImageButton>(R.id.lightingButton3)
        val button4 = v.findViewById<ImageButton>(R.id.lightingButton4)
        val button5 = v.findViewById<ImageButton>(R.id.lightingButton5)
        val button6 = v.findViewById<ImageButton>(R.id.lightingButton6)
        val button7 = v.findViewById<ImageButton>(R.id.lightingButton7)
        val button8 = v.findViewById<ImageButton>(R.id.lightingButton8)

        buttons = arrayListOf(
            button1,button2,button3,button4,
            button5,button6,button7,button8
        )

        // set them to accept touch events
        for (i in 0..flags.size - 1) {
            buttons[i].setOnTouchListener(this)
            buttons[i].tag = flags[i]

        }

        // one thing that's common in all headers is the settings button
        val settingsButton = v.findViewById<ImageButton>(R.id.settingsButton)
        settingsButton.setOnClickListener {
            listener?.showSettings()
        }

        // Only the header look changes; the buttons behave the same either way.
        if (isCraneControl) { // Swissway crane control header style
            // set the title image corresponding to the control type
            val titleImageButton = v.findViewById<ImageButton>(R.id.titleImageButton)
            titleImageButton.setImageResource(R.drawable.swissway)

            // black background header for the Swissway theme
            val relativeLayout = v.findViewById<RelativeLayout>(R.id.relativeLayout)
            relativeLayout.setBackgroundColor(Color.BLACK)

            // white text for the black header background for the Swissway theme
            val connectionStatus = v.findViewById<TextView>(R.id.connection_status)
            connectionStatus.setTextColor(Color.WHITE)
            val voltageTextView = v.findViewById<TextView>(R.id.voltageTextView)
            voltageTextView.setTextColor(Color.WHITE)
            val stringMIPEntry = v.findViewById<TextView>(R.id.voltageTextView)
            stringMIPEntry.setTextColor(Color.WHITE)
            val stringMacAddress = v.findViewById<TextView>(R.id.address)
            stringMacAddress.setTextColor(Color.WHITE)
        }

        return v
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment AlmahaFragment.
         */
        @JvmStatic
        fun newInstance(flags: ByteArray, craneControl: Boolean = false) =
            AlmahaFragment().apply {
                // Written before the fragment is added, so onCreateView sees this value.
                isCraneControl = craneControl
                arguments = Bundle().apply {
                    putByteArray(ARG_FLAGS, flags)
                }
            }
    }
}
