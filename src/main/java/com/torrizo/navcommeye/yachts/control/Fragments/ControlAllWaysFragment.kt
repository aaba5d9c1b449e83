/*
 * Builds the control pad for one Control. It wires seven buttons to either the Swissway command
 * list or the relay list, picks a title logo from the control type and opens settings through the
 * listener. The Control must be supplied through newInstance(control) before the view is created.
 * Without it, onCreateView returns null and no view is shown. Touches on the bound buttons go to
 * this fragment, and each button's tag holds the command or relay value for that button.
 */
package com.torrizo.navcommeye.yachts.control.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.torrizo.navcommeye.R
import com.torrizo.navcommeye.yachts.control.Control
import com.torrizo.navcommeye.yachts.control.ControlType

/**
 * Arguments key under which the flags byte array is stored.
 */
private const val ARG_FLAGS = "ARG_FLAGS"

/**
 * A simple [Fragment] subclass.
 * Use the [ControlAllWaysFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ControlAllWaysFragment : BaseLightingFragment() {

    /**
     * Set only by newInstance(control). It is kept in memory and not written into the arguments
     * bundle.
     */
    private var control: Control? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_control_all_ways, container, false)
        // The buttons list order is fixed: up, down, left, right, rotate left, rotate right,
        // light. Command index i is bound to buttons[i].
        control?.let { control ->
            this.buttons = arrayListOf(
                view.findViewById(R.id.buttonUp),
                view.findViewById(R.id.buttonDown),
                view.findViewById(R.id.leftButton),
                view.findViewById(R.id.rightButton),
                view.findViewById(R.id.rotateLeftButton),
                view.findViewById(R.id.rotateRightButton),
                view.findViewById(R.id.buttonLight)
            )

            // Only one of the two lists is used. A list with fewer than seven entries leaves the
            // trailing buttons without a listener or tag; for example, three relays wire only up,
            // down and left. A list with more than seven entries would index past the buttons list
            // and throw.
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
            // Matches the raw control.type against each enum entry's value. Any type not listed
            // falls back to the navcomm logo.
            when (control.type) {
                ControlType.LadyLiAll.value -> (view.findViewById<ImageButton>(R.id.titleImageButton)).setImageResource(
                    R.drawable.lady_li
                )

                ControlType.blueGameAll.value -> (view.findViewById<ImageButton>(R.id.titleImageButton)).setImageResource(
                    R.drawable.bluegame
                )

                ControlType.DeltaOneAll.value -> (view.findViewById<ImageButton>(R.id.titleImageButton)).setImageResource(
                    R.drawable.delta_one
                )

                ControlType.gzAll.value -> (view.findViewById<ImageButton>(R.id.titleImageButton)).setImageResource(
                    R.drawable.gz
                )

                ControlType.wally6Way.value -> (view.findViewById<ImageButton>(R.id.titleImageButton)).setImageResource(
                    R.drawable.wally
                )

                ControlType.chelonia6Way.value -> (view.findViewById<ImageButton>(R.id.titleImageButton)).setImageResource(
                    R.drawable.chelonia
                )

                ControlType.swissway6Way.value -> (view.findViewById<ImageButton>(R.id.titleImageButton)).setImageResource(
                    R.drawable.swissway
                )

                ControlType.feebe6Way.value -> (view.findViewById<ImageButton>(R.id.titleImageButton)).setImageResource(
                    R.drawable.feebe
                )

                ControlType.love6Way.value -> (view.findViewById<ImageButton>(R.id.titleImageButton)).setImageResource(
                    R.drawable.love
                )

                ControlType.galactica6Way.value -> (view.findViewById<ImageButton>(R.id.titleImageButton)).setImageResource(
                    R.drawable.galctica
                )

                else -> {
                    (view.findViewById<ImageButton>(R.id.titleImageButton)).setImageResource(
                        R.drawable.navcomm
                    )
                }
            }
            (view.findViewById<ImageButton>(R.id.settingsButton)).setOnClickListener(object :
                View.OnClickListener {
                // Uses the listener from the base class. If no listener is set, the click does
                // nothing.
                override fun onClick(view: View) {
                    listener?.showSettings()
                }
            })

            return view
        }
        // Reached only when control is null, which leaves the fragment without a view.
        return null
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param flags flags to operate the control.
         * @return A new instance of fragment ControlAllWaysFragment.
         */
        @JvmStatic
        fun newInstance(flags: ByteArray) =
            ControlAllWaysFragment().apply {
                // Stores the caller's flags, but this overload never sets control, so onCreateView
                // will return null.
                arguments = Bundle().apply {
                    putByteArray(ARG_FLAGS, flags)
                }
            }

        /**
         * The main factory: it supplies the Control that onCreateView needs to build the pad.
         */
        fun newInstance(control: Control) =
            ControlAllWaysFragment().apply {
                this.control = control
                arguments = Bundle().apply {
                    // This overload has no flags parameter, so flags here resolves to the new
                    // fragment's inherited flags property. That value is what gets stored.
                    putByteArray(ARG_FLAGS, flags)
                }
            }
    }

}
