/*
 * Builds the four-way lighting control screen for one Control passed in through newInstance.
 * onCreateView binds up to five buttons to the inherited touch handling, tagging each with a
 * Swissway command or a relay. It then picks a title image from the control type and sends
 * settings taps to the listener. The control must be set before the view is created, or no view is
 * produced.
 */
package com.torrizo.navcommeye.yachts.control.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torrizo.navcommeye.R
import com.torrizo.navcommeye.yachts.control.Control
import com.torrizo.navcommeye.yachts.control.ControlType
import kotlinx.android.synthetic.main.fragment_control_four_way.view.*

private const val ARG_FLAGS = "ARG_FLAGS"

class ControlFourWayFragment : BaseLightingFragment() {

    /**
     * Set only by newInstance and never written to the arguments Bundle.
     */
    private var control: Control? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_control_four_way, container, false)

        // Copied to a local because a mutable property cannot be smart cast to non-null.
        val control = control
        if (control != null) {
            // Order matters: command or relay i goes to button i, so entry 0 lands on up and entry
            // 4 on light.
            buttons = arrayListOf(view.buttonUp, view.buttonDown, view.leftButton, view.rightButton, view.buttonLight)
            // Only as many buttons as there are entries get a listener and tag. For example, three
            // relays leave right and light unbound, and more than five entries would index past
            // the list.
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
            // The first matching type wins, and any unlisted type falls back to the navcomm image.
            // For example, a type equal to ControlType.alba4Way.value shows the alba image.
            if (control.type == ControlType.LadyLi.value) {
                view.titleImageButton.setImageResource(R.drawable.lady_li)
            } else if (control.type == ControlType.blueGame.value) {
                view.titleImageButton.setImageResource(R.drawable.bluegame)
            } else if (control.type == ControlType.DeltaOne.value) {
                view.titleImageButton.setImageResource(R.drawable.delta_one)
            } else if (control.type == ControlType.gz.value) {
                view.titleImageButton.setImageResource(R.drawable.gz)
            } else if (control.type == ControlType.wally4Way.value) {
                view.titleImageButton.setImageResource(R.drawable.wally)
            } else if (control.type == ControlType.felicita4Way.value) {
                view.titleImageButton.setImageResource(R.drawable.felicita)
            } else if (control.type == ControlType.galactica4Way.value) {
                view.titleImageButton.setImageResource(R.drawable.galctica)
            } else if (control.type == ControlType.swissway4Way.value) {
                view.titleImageButton.setImageResource(R.drawable.swissway)
            } else if (control.type == ControlType.love4Way.value) {
                view.titleImageButton.setImageResource(R.drawable.love)
            } else if (control.type == ControlType.feebe4Way.value) {
                view.titleImageButton.setImageResource(R.drawable.feebe)
            } else if (control.type == ControlType.alba4Way.value) {
                view.titleImageButton.setImageResource(R.drawable.alba)
            } else {
                view.titleImageButton.setImageResource(R.drawable.navcomm)
            }
            // listener is nullable, so a tap does nothing while no listener is attached.
            view.settingsButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(button : View?) {
                    listener?.showSettings()
                }})
        }
        else{
            // Without a control there is nothing to bind, so the fragment shows no UI.
            return null
        }
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(control: Control): ControlFourWayFragment {
            val fragment = ControlFourWayFragment()
            fragment.control = control
            fragment.arguments = Bundle().apply {
                putByteArray(ARG_FLAGS, fragment.flags)
            }
            return fragment
        }
    }
}
