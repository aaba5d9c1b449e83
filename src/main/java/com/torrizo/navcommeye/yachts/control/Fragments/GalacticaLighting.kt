/*
 * Shows a lighting control screen whose five buttons each carry one flag byte as their tag and
 * report touches to this fragment; newInstance puts the flag array into the arguments bundle under
 * ARG_FLAGS, and settings clicks go to the listener when one is attached.
 */
package com.torrizo.navcommeye.yachts.control.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torrizo.navcommeye.R
import kotlinx.android.synthetic.main.fragment_galactica_lighting.view.*

private const val ARG_FLAGS = "ARG_FLAGS"

class GalacticaLighting : BaseLightingFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_galactica_lighting, container, false)
        buttons = arrayListOf(view.lighting1Button, view.lighting2Button, view.lighting3Button, view.lighting4Button, view.loveButton)

        // Flag i goes to button i, so more than five flags run past the list, while fewer leave
        // the last buttons untagged.
        for (i in flags.indices) {
            buttons[i].setOnTouchListener(this)
            buttons[i].tag = flags[i]
        }
        view.settingsButton.setOnClickListener { listener?.showSettings() }
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(flags: ByteArray) = GalacticaLighting().apply {
            arguments = Bundle().apply {
                putByteArray(ARG_FLAGS, flags)
            }
        }
    }
}
