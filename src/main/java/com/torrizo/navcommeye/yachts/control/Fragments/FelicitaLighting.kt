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
 * Use the [FelicitaLighting.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class FelicitaLighting : BaseLightingFragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_felicita_lighting, container, false)

        // Order matters: the button at position i is tagged with flags[i], so lighting1–4 and
        // felicita take the first five flags in that order.
        buttons = arrayListOf(
                view.findViewById(R.id.lighting1Button),
                view.findViewById(R.id.lighting2Button),
                view.findViewById(R.id.lighting3Button),
                view.findViewById(R.id.lighting4Button),
                view.findViewById(R.id.felicitaButton)
        )
        // The loop is bounded by flags.size, not by the five buttons. More than five flags throws
        // IndexOutOfBoundsException, and fewer leaves the later buttons without a touch listener
        // or tag.
        for (i in 0..flags.size - 1) {
            buttons[i].setOnTouchListener(this)
            buttons[i].tag = flags[i]
        }
        // The safe call means a tap does nothing while no listener is set.
        view.findViewById<ImageButton>(R.id.settingsButton).setOnClickListener { listener?.showSettings() }

        return view
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param flags Parameter.
         * @return A new instance of fragment FelicitaLighting.
         */
        @JvmStatic
        fun newInstance(flags: ByteArray) =
                FelicitaLighting().apply {
                    // Android keeps arguments when it recreates a fragment, unlike plain fields.
                    arguments = Bundle().apply {
                        putByteArray(ARG_FLAGS, flags)
                    }
                }
    }
}
