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
 * Use the [TvFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class TvFragment : BaseFragment() {

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param flags Flags to send.
         * @return A new instance of the TV fragment.
         */
        @JvmStatic
        fun newInstance(flags: ByteArray) =
                TvFragment().apply {
                    arguments = Bundle().apply {
                        putByteArray(ARG_FLAGS, flags)
                    }
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_tv, container, false)
        // Position defines the pairing with flags: left, up, right, down and light take bytes 0 to
        // 4.
        buttons = arrayListOf<ImageButton>(
                view.findViewById(R.id.leftButton),
                view.findViewById(R.id.upButton),
                view.findViewById(R.id.rightButton),
                view.findViewById(R.id.downButton),
                view.findViewById(R.id.lightButton)
        )

        // Each button's tag holds its own byte. More than five flags throws
        // IndexOutOfBoundsException, and buttons past the flag count keep no listener or tag.
        for(i in 0..flags.size - 1){
            buttons[i].setOnTouchListener(this)
            buttons[i].tag = flags[i]
        }

        // Light is visible only with exactly five flags, since only then does it carry a byte.
        view.findViewById<ImageButton>(R.id.lightButton).visibility = when(flags.size){
            5 -> View.VISIBLE
            else ->View.GONE
        }

        return view
    }
}
