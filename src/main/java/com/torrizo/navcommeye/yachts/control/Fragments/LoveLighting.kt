/*
 * Builds a lighting panel with five buttons, pairing each button with one of the inherited flag
 * bytes by its position in the list. The fragment itself acts as the touch listener for those
 * buttons, and the settings button calls listener's showSettings.
 */
package com.torrizo.navcommeye.yachts.control.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.torrizo.navcommeye.R

private const val ARG_FLAGS = "ARG_FLAGS"

class LoveLighting : BaseLightingFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_love_lighting, container, false)
        val lighting1Button: ImageButton = view.findViewById(R.id.lighting1Button)
        val lighting2Button: ImageButton = view.findViewById(R.id.lighting2Button)
        val lighting3Button: ImageButton = view.findViewById(R.id.lighting3Button)
        val lighting4Button: ImageButton = view.findViewById(R.id.lighting4Button)
        val loveButton: ImageButton = view.findViewById(R.id.loveButton)

        // The list order fixes the pairing: flags[0] goes to lighting1Button and flags[4] goes to
        // loveButton.
        buttons = arrayListOf(
            lighting1Button,
            lighting2Button,
            lighting3Button,
            lighting4Button,
            loveButton
        )
        // Only buttons that have a matching flag get a listener and a tag; with three flags,
        // lighting4Button and loveButton stay inert, and flags must hold no more than five entries
        // to stay within the list.
        for (i in flags.indices) {
            buttons[i].setOnTouchListener(this)
            buttons[i].tag = flags[i]
        }
        view.findViewById<ImageButton>(R.id.settingsButton).setOnClickListener {
            listener?.showSettings()
        }
        return view
    }

    companion object {

        @JvmStatic
        fun newInstance(flags: ByteArray): LoveLighting {
            val lighting = LoveLighting()
            val bundle = Bundle()
            // The flags are stored in the arguments bundle under ARG_FLAGS, and Android keeps
            // these arguments when it recreates the fragment.
            bundle.putByteArray(ARG_FLAGS, flags)
            lighting.arguments = bundle
            return lighting
        }
    }
}
