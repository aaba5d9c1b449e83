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
 * Use the [VerticalGangwayFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class VerticalGangwayFragment : BaseFragment() {

    companion object{
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param flags Flags to send.
         * @return A new instance of the VerticalGangway fragment.
         */
        @JvmStatic
        fun newInstance(flags: ByteArray) =
                VerticalGangwayFragment().apply {
                    arguments = Bundle().apply {
                        putByteArray(ARG_FLAGS, flags)
                    }
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_vertical_gangway, container, false)
        // The order here must match the flags array: bytes 0 to 4 go to left, up, right, down and
        // light.
        buttons = arrayListOf<ImageButton>(
                view.findViewById(R.id.leftButton),
                view.findViewById(R.id.upButton),
                view.findViewById(R.id.rightButton),
                view.findViewById(R.id.downButton),
                view.findViewById(R.id.lightButton)
        )
        // Buttons beyond flags.size keep no tag or touch listener, and a sixth flag would index
        // past the list and throw.
        for(i in 0..flags.size - 1){
            buttons[i].setOnTouchListener(this)
            buttons[i].tag = flags[i]
        }

        // With four flags the light button has no byte, so it is hidden; only a five-byte array
        // shows it.
        view.findViewById<ImageButton>(R.id.lightButton).visibility = when(flags.size){
            5 -> View.VISIBLE
            else ->View.GONE
        }

        return view
    }
}
