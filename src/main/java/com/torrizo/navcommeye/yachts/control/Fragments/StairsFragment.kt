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
 * Use the [StairsFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class StairsFragment : BaseFragment() {

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		val view = inflater.inflate(R.layout.fragment_stairs, container, false)

		// flags[i] tags the i-th button. lightButton is last, so it is wired only when three flags
		// are given.
		buttons = arrayListOf(
				view.findViewById(R.id.leftButton),
				view.findViewById(R.id.rightButton),
				view.findViewById(R.id.lightButton)
		)

		// More than three flags throws IndexOutOfBoundsException.
		for (index in 0 until flags.size) {
			buttons[index].setOnTouchListener(this)
			buttons[index].tag = flags[index]
		}

		// Only a count of three gives the light a command. With two flags, left and right are
		// wired and the light is hidden.
		view.findViewById<ImageButton>(R.id.lightButton).visibility =
			if (flags.size != 3) View.GONE else View.VISIBLE

		return view
	}

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param flags Byte Array.
         * @return A new instance of fragment StairsFragment.
         */
        @JvmStatic
        fun newInstance(flags: ByteArray) =
            StairsFragment().apply {
                arguments = Bundle().apply {
                    putByteArray(ARG_FLAGS, flags)
                }
            }
    }
}
