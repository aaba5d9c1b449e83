/*
 * Gives lighting screens a base that takes a byte array of flags, keeps a list of image buttons
 * and sends touches on them to the host activity, which must implement
 * OnFragmentInteractionListener. newInstance stores the flags in the arguments and onCreate reads
 * them back into flags. A subclass's onCreateView fills buttons, then onViewCreated disables them
 * until setAcceptsTouch(true) is called. onTouch reports each event with the touched view's tag.
 */
package com.torrizo.navcommeye.yachts.control.Fragments

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import com.torrizo.navcommeye.R

/**
 * Same key that newInstance writes and onCreate reads.
 */
private const val ARG_FLAGS = "ARG_FLAGS"

/**
 * A simple [Fragment] subclass.
 * Use the [BaseFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
open class BaseFragment : Fragment(), View.OnTouchListener {

    // Base fragment will just have 1 flag
    var flags= ByteArray(1)

    /**
     * Filled by subclasses in onCreateView, and setAcceptsTouch only acts on what it holds when
     * called.
     */
    var buttons = ArrayList<ImageButton>()

    var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments or no array under the key, flags keeps its one-byte default.
        arguments?.apply {
            // get the flags from the bundle
            getByteArray(ARG_FLAGS)?.apply {
                flags = this
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        val textView = TextView(activity)
        textView.setText(R.string.hello_blank_fragment)
        return textView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // buttons don't accept touch until enabled
        setAcceptsTouch(false)
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        v?.apply {
            // Only the press clicks and vibrates, but every action, including move and up, still
            // reaches the listener below.
            if (event?.action == MotionEvent.ACTION_DOWN) {
                performClick()
                vibrate()
            }

            listener?.clickedButtonWithTag(tag, event)
            // Returning true claims the whole gesture for this view.
            return true
        }
        return false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the interface makes attaching fail at once.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that later touches and settings clicks, which use listener?., do nothing.
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun clickedButtonWithTag(tag: Any, event: MotionEvent?)
        fun showSettings()
    }

    fun setAcceptsTouch(enabled: Boolean) {
        for (button in buttons) {
            button.isEnabled = enabled
        }
    }

    fun vibrate() {
        val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Android 8.0 and later get a 50 ms one-shot effect and older versions get a 200 ms
        // vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(200)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(flags: ByteArray) = BaseFragment().apply {
            arguments = Bundle().apply {
                putByteArray(ARG_FLAGS, flags)
            }
        }
    }
}
