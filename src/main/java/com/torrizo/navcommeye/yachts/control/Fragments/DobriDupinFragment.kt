package com.torrizo.navcommeye.yachts.control.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import com.torrizo.navcommeye.R

private const val ARG_FLAGS = "ARG_FLAGS"

class DobriDupinFragment : BaseLightingFragment() {
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_dobri_dupin, container, false)

        // Order matters: laguna comes first here, so it is tagged with flags[0], and lighting1–4
        // take flags[1] to flags[4].
        buttons = arrayListOf(
                view.findViewById(R.id.lagunaButton),
                view.findViewById(R.id.lighting1Button),
                view.findViewById(R.id.lighting2Button),
                view.findViewById(R.id.lighting3Button),
                view.findViewById(R.id.lighting4Button)
        )
        // The loop is bounded by flags.size, not by the five buttons. More than five flags throws
        // IndexOutOfBoundsException, and fewer leaves the later buttons untagged and without a
        // touch listener.
        for (i in 0..flags.size - 1) {
            buttons[i].setOnTouchListener(this)
            buttons[i].tag = flags[i]
        }
        view.findViewById<ImageButton>(R.id.settingsButton).setOnClickListener { listener?.showSettings() }

        return view
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param flags Parameter.
         * @return A new instance of fragment DobriDupinFragment.
         */
        @JvmStatic
        fun newInstance(flags: ByteArray) =
                DobriDupinFragment().apply {
                    // Android keeps arguments when it recreates a fragment, unlike plain fields.
                    arguments = Bundle().apply {
                        putByteArray(ARG_FLAGS, flags)
                    }
                }
    }
}
