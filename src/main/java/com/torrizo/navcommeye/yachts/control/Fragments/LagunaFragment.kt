/*
 * Shows a lighting screen with a Laguna button followed by four lighting buttons, each tagged with
 * the flag byte at its index and reporting touches to this fragment; newInstance stores the flags
 * in the arguments bundle, and settings clicks go to the listener if one is attached.
 */
package com.torrizo.navcommeye.yachts.control.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torrizo.navcommeye.R
import kotlinx.android.synthetic.main.fragment_laguna.view.*

private const val ARG_FLAGS = "ARG_FLAGS"

class LagunaFragment : BaseLightingFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_laguna, container, false)
        buttons = arrayListOf(view.lagunaButton, view.lighting1Button, view.lighting2Button, view.lighting3Button, view.lighting4Button)

        // With flags [a, b], a tags the Laguna button and b the first lighting button.
        for (i in flags.indices) {
            buttons[i].setOnTouchListener(this)
            buttons[i].tag = flags[i]
        }
        view.settingsButton.setOnClickListener { listener?.showSettings() }
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(flags: ByteArray) = LagunaFragment().apply {
            arguments = Bundle().apply {
                putByteArray(ARG_FLAGS, flags)
            }
        }
    }
}
