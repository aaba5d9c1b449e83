/*
 * Inflates the Paloma panel and ties its five buttons to the inherited flag bytes by their
 * position in the list. Each bound button stores its byte as a tag and reports touches to this
 * fragment, and the settings button calls listener's showSettings.
 */
package com.torrizo.navcommeye.yachts.control.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.torrizo.navcommeye.R

private const val ARG_FLAGS = "ARG_FLAGS"

class PalomaFragment : BaseLightingFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_paloma, container, false)
        val lagunaButton: ImageButton = view.findViewById(R.id.lagunaButton)
        val lighting1Button: ImageButton = view.findViewById(R.id.lighting1Button)
        val lighting2Button: ImageButton = view.findViewById(R.id.lighting2Button)
        val lighting3Button: ImageButton = view.findViewById(R.id.lighting3Button)
        val lighting4Button: ImageButton = view.findViewById(R.id.lighting4Button)

        // Here the named button comes first, so lagunaButton takes flags[0] and lighting4Button
        // takes flags[4], the reverse of the Love and Noah panels.
        buttons = arrayListOf(
            lagunaButton,
            lighting1Button,
            lighting2Button,
            lighting3Button,
            lighting4Button
        )
        // The indices come from flags, so flags must hold at most five entries; with two flags,
        // only lagunaButton and lighting1Button are wired.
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
        fun newInstance(flags: ByteArray): PalomaFragment {
            val fragment = PalomaFragment()
            val bundle = Bundle()
            // Stored under the same ARG_FLAGS key string as the other lighting panels.
            bundle.putByteArray(ARG_FLAGS, flags)
            fragment.arguments = bundle
            return fragment
        }
    }
}
