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
 * Use the [VictoriaFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class VictoriaFragment : BaseLightingFragment() {

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment Victoria.
         */
        @JvmStatic
        fun newInstance(flags: ByteArray) =
                VictoriaFragment().apply {
                    arguments = Bundle().apply {
                        putByteArray(ARG_FLAGS, flags)
                    }
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.fragment_victoria, container, false)
        // Red, green, blue, white and off take bytes 0 to 4. Unlike the other fragments, every
        // colour button stays visible even when the flags leave some without a byte.
        buttons = arrayListOf<ImageButton>(
                view.findViewById(R.id.redButton),
                view.findViewById(R.id.greenButton),
                view.findViewById(R.id.blueButton),
                view.findViewById(R.id.whiteButton),
                view.findViewById(R.id.offButton)
        )

        // More than five flags throws IndexOutOfBoundsException.
        for(i in 0..flags.size - 1){
            buttons[i].setOnTouchListener(this)
            buttons[i].tag = flags[i]
        }

        val settingsButton :ImageButton = view.findViewById(R.id.settingsButton)
        // The settings button is wired by click, not touch, and carries no tag. While listener is
        // null, a tap does nothing.
        settingsButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                listener?.showSettings()
            }

        })
        return view
    }
}
