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
 * Use the [RotatingGangwayFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class RotatingGangwayFragment : BaseFragment() {

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		val view = inflater.inflate(R.layout.fragment_rotating_gangway, container, false)

		// flags[i] tags the i-th button. lightButton is last, so it is wired only when seven flags
		// are given.
		buttons = arrayListOf(
				view.findViewById(R.id.leftButton),
				view.findViewById(R.id.upButton),
				view.findViewById(R.id.rightUpButton),
				view.findViewById(R.id.rightDownButton),
				view.findViewById(R.id.downButton),
				view.findViewById(R.id.rightButton),
				view.findViewById(R.id.lightButton)
		)

		// More than seven flags throws IndexOutOfBoundsException.
		for (index in 0 until flags.size) {
			buttons[index].setOnTouchListener(this)
			buttons[index].tag = flags[index]
		}

		// Exactly seven flags means the light has its own command; any other count hides the
		// button. For example, six flags wire the six movement buttons and hide the light.
		view.findViewById<ImageButton>(R.id.lightButton).visibility =
			if (flags.size != 7) View.GONE else View.VISIBLE

		return view
	}

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param flags Byte Array.
         * @return A new instance of fragment RotatingGangwayFragment.
         */
        @JvmStatic
        fun newInstance(flags: ByteArray) =
            RotatingGangwayFragment().apply {
                arguments = Bundle().apply {
                    putByteArray(ARG_FLAGS, flags)
                }
            }
    }
}
