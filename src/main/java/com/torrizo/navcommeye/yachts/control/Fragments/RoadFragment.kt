package com.torrizo.navcommeye.yachts.control.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import com.torrizo.navcommeye.R

private const val ARG_FLAGS = "ARG_FLAGS"

/**
 * A simple [Fragment] subclass.
 * Use the [RoadFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class RoadFragment : BaseLightingFragment() {

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		val view = inflater.inflate(R.layout.fragment_road, container, false)

		// Order matters: flags[i] becomes the tag of the i-th button in this list.
		buttons = arrayListOf(
				view.findViewById(R.id.redButton),
				view.findViewById(R.id.greenButton),
				view.findViewById(R.id.blueButton),
				view.findViewById(R.id.whiteButton),
				view.findViewById(R.id.offButton)
		)

		// There are five buttons, so more than five flags throws IndexOutOfBoundsException. Fewer
		// leave the trailing buttons, such as off, without a touch listener.
		for (index in 0 until flags.size) {
			buttons[index].setOnTouchListener(this)
			buttons[index].tag = flags[index]
		}

		view.findViewById<ImageButton>(R.id.settingsButton).setOnClickListener {
			listener?.showSettings()
		}

		return view
	}

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param flags Byte Array.
         * @return A new instance of fragment RoadFragment.
         */
        @JvmStatic
        fun newInstance(flags: ByteArray) =
            RoadFragment().apply {
                // Kept in arguments so the flags survive the framework recreating the fragment.
                arguments = Bundle().apply {
                    putByteArray(ARG_FLAGS, flags)
                }
            }
    }
}
