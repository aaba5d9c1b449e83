/*
 * Shows a garage screen with up, down and light buttons, each tagged with the flag byte at its
 * index and sending touches to this fragment; newInstance places the flags in the arguments
 * bundle.
 */
package com.torrizo.navcommeye.yachts.control.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torrizo.navcommeye.R
import kotlinx.android.synthetic.main.fragment_garage.view.*

private const val ARG_FLAGS = "ARG_FLAGS"

class GarageFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_garage, container, false)
        buttons = arrayListOf(view.upButton, view.downButton, view.lightButton)

        for (i in flags.indices) {
            buttons[i].setOnTouchListener(this)
            buttons[i].tag = flags[i]
        }

        // Two flags cover only up and down, so the untagged light button is hidden; three flags
        // show it.
        view.lightButton.visibility = if (flags.size == 3) View.VISIBLE else View.GONE
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(flags: ByteArray) = GarageFragment().apply {
            arguments = Bundle().apply {
                putByteArray(ARG_FLAGS, flags)
            }
        }
    }
}
