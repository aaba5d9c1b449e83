/*
 * Builds the up/down lighting control screen for one Control passed in through newInstance. It
 * works like the four-way screen but binds only three buttons: up, down and light. Each bound
 * button gets the inherited touch listener and a tag holding a Swissway command or a relay. The
 * title image is chosen from the two-way and up/down type values, and settings taps go to the
 * listener. Without a control, no view is created.
 */
package com.torrizo.navcommeye.yachts.control.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torrizo.navcommeye.R
import com.torrizo.navcommeye.yachts.control.Control
import com.torrizo.navcommeye.yachts.control.ControlType
import kotlinx.android.synthetic.main.fragment_control_up_down.view.*

private const val ARG_FLAGS = "ARG_FLAGS"
class ControlUpDownFragment : BaseLightingFragment() {

    /**
     * Assigned only by newInstance; it is not kept in the arguments Bundle.
     */
    private var control : Control? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_control_up_down, container, false)

        // A local copy lets the compiler treat it as non-null inside the if.
        val control = control
        if (control != null) {
            // Entry i of the commands or relays goes to button i. For example, two relays bind up
            // and down and leave light untouched, while a fourth entry would index past this
            // three-item list.
            buttons = arrayListOf(view.buttonUp, view.buttonDown,
                    view.buttonLight)

            // isSwissway decides whether tags hold Swissway commands or relays, and only one of
            // the two lists is used.
            if (control.isSwissway) {
                for (i in 0 until control.swisswayCommands.size) {
                    buttons[i].setOnTouchListener(this)

                    buttons[i].tag = control.swisswayCommands[i]
                }
            } else {
                for (i in 0 until control.relays.size) {
                    buttons[i].setOnTouchListener(this)
                    buttons[i].tag = control.relays[i]
                }
            }

            // Checks only the up/down and two-way type values, so a four-way type falls through to
            // the navcomm default; the first match wins.
            if (control.type == ControlType.LadyLiUpDown.value) {
                view.titleImageButton.setImageResource(R.drawable.lady_li)
            } else if (control.type == ControlType.blueGameUpDown.value) {
                view.titleImageButton.setImageResource(R.drawable.bluegame)
            } else if (control.type == ControlType.DeltaOneUpDown.value) {
                view.titleImageButton.setImageResource(R.drawable.delta_one)
            } else if (control.type == ControlType.gzUpDown.value) {
                view.titleImageButton.setImageResource(R.drawable.gz)
            }  else if (control.type == ControlType.wally2Way.value) {
                view.titleImageButton.setImageResource(R.drawable.wally)
            } else if (control.type == ControlType.swissway2Way.value) {
                view.titleImageButton.setImageResource(R.drawable.swissway)
            } else if (control.type == ControlType.felicita2Way.value) {
                view.titleImageButton.setImageResource(R.drawable.felicita)
            }else if (control.type == ControlType.love2Way.value) {
                view.titleImageButton.setImageResource(R.drawable.love)
            } else if (control.type == ControlType.feebe2Way.value) {
                view.titleImageButton.setImageResource(R.drawable.feebe)
            } else if (control.type == ControlType.alba2Way.value) {
                view.titleImageButton.setImageResource(R.drawable.alba)
            } else {
                view.titleImageButton.setImageResource(R.drawable.navcomm)
            }

            // Does nothing while listener is null.
            view.settingsButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(button: View?) {
                    listener?.showSettings()
                }
            })
        }
        else{
            // Returning null leaves the fragment without a visible UI.
            return null
        }


        return view
    }

    companion object {

        @JvmStatic
        fun newInstance(control: Control): ControlUpDownFragment {
            val fragment = ControlUpDownFragment()
            fragment.control = control
            fragment.arguments = Bundle().apply {
                putByteArray(ARG_FLAGS, fragment.flags)
            }
            return fragment
        }
    }
}
