/*
 * Shows a gangway control screen with six movement buttons plus a light button, each tagged with
 * the flag byte at its index and reporting touches to this fragment; newInstance places the flag
 * array in the arguments bundle.
 */
package com.torrizo.navcommeye.yachts.control.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.torrizo.navcommeye.R
import kotlinx.android.synthetic.main.fragment_gangway.view.*

private const val ARG_FLAGS = "ARG_FLAGS"

class GangwayFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_gangway, container, false)
        buttons = arrayListOf(view.leftLeftButton, view.upButton, view.rightRightButton, view.downButton, view.leftRightButton, view.rightLeftButton, view.lightButton)

        for (i in flags.indices) {
            buttons[i].setOnTouchListener(this)
            buttons[i].tag = flags[i]
        }

        // The light button is last in the list, so with six flags it stays untagged and hidden,
        // and with seven it is tagged and shown.
        view.lightButton.visibility = if (flags.size == 7) View.VISIBLE else View.GONE
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(flags: ByteArray) = GangwayFragment().apply {
            arguments = Bundle().apply {
                putByteArray(ARG_FLAGS, flags)
            }
        }
    }
}
