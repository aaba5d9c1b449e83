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
 * Use the [TenderLiftFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class TenderLiftFragment : BaseFragment() {

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param flags Flags to send.
         * @return A new instance of fragment TenderLiftFragment.
         */
        @JvmStatic
        fun newInstance(flags: ByteArray) =
                TenderLiftFragment().apply {
                    arguments = Bundle().apply {
                        putByteArray(ARG_FLAGS, flags)
                    }
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_tender_lift, container, false)
        // Order matters: flags[i] is paired with buttons[i], so up, down and light take the first,
        // second and third bytes.
        buttons = arrayListOf<ImageButton>(
                view.findViewById(R.id.upButton),
                view.findViewById(R.id.downButton),
                view.findViewById(R.id.lightButton)
        )
        // More than three flags throws IndexOutOfBoundsException. With fewer, the trailing buttons
        // get no listener and no tag, and an empty array wires nothing.
        for(i in 0..flags.size - 1){
            buttons[i].setOnTouchListener(this)
            buttons[i].tag = flags[i]
        }

        // The light button is shown only when a third flag exists for it; two flags hide it, for
        // example.
        view.findViewById<ImageButton>(R.id.lightButton).visibility = when(flags.size){
            3 -> View.VISIBLE
            else ->View.GONE
        }

        return view
    }
}
