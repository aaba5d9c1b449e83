package com.torrizo.navcommeye.yachts.control.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.torrizo.navcommeye.R
import com.torrizo.navcommeye.yachts.control.ControlType

private const val ARG_FLAGS = "ARG_FLAGS"

/**
 * A simple [Fragment] subclass.
 * Use the [CheloniaFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CheloniaFragment : BaseLightingFragment() {

    private var type: ControlType? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_chelonia, container, false)
        // List order defines the mapping: flags[0] goes to the door button, flags[1] to the light
        // and flags[2] to the title button.
        this.buttons = arrayListOf(
            view.findViewById<ImageButton>(R.id.buttonDoor),
            view.findViewById<ImageButton>(R.id.buttonLight),
            view.findViewById<ImageButton>(R.id.titleImageButton)
        )
        // The loop runs over flags, so more than three flags throws IndexOutOfBoundsException.
        // Buttons past flags.size get no touch listener or tag.
        for (i in flags.indices) {
            buttons[i].setOnTouchListener(this)
            buttons[i].tag = flags[i]
        }
        // Only the two-argument newInstance sets type. When it is null or any other value, the
        // generic navcomm image is shown.
        when (type) {
            ControlType.chelonia -> {
                (view.findViewById<ImageButton>(R.id.titleImageButton)).setImageResource(R.drawable.chelonia)
            }

            ControlType.galactica -> {
                (view.findViewById<ImageButton>(R.id.titleImageButton)).setImageResource(R.drawable.galctica)
            }

            else -> {
                (view.findViewById<ImageButton>(R.id.titleImageButton)).setImageResource(R.drawable.navcomm)
            }
        }
        (view.findViewById<ImageButton>(R.id.settingsButton)).setOnClickListener(object : View.OnClickListener {
            // Does nothing while no listener is attached.
            override fun onClick(view: View) {
                listener?.showSettings()
            }
        })
        return view
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param flags flags to operate the control.
         * @return A new instance of fragment CheloniaFragment.
         */
        @JvmStatic
        fun newInstance(flags: ByteArray) =
            CheloniaFragment().apply {
                arguments = Bundle().apply {
                    putByteArray(ARG_FLAGS, flags)
                }
            }


        /**
         * Unlike flags, type is kept in a field, not in the arguments Bundle.
         */
        fun newInstance(flags: ByteArray, type: Int) =
            CheloniaFragment().apply {
                this.type = ControlType.from(type)
                arguments = Bundle().apply {
                    putByteArray(ARG_FLAGS, flags)
                }
            }
    }


}
