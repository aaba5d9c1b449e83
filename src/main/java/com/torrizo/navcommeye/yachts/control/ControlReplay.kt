/*
 * Parses a device reply. US-ASCII text starting with "REL=" becomes one integer per following
 * digit, so "REL=0110" gives 0,1,1,0, and any other text returns null.
 */
package com.torrizo.navcommeye.yachts.control

import android.util.Log

import java.nio.charset.Charset

class ControlReplay(val data: List<Int>) {
    companion object {
        fun from(message: ByteArray): ControlReplay? {
            val str = String(message, Charset.forName("US-ASCII"))
            if (str.startsWith("REL=")) {
                val bits = str.drop("REL=".length).map { Integer.parseInt(it.toString()) }
                Log.i("Bits", bits.toString())
                return ControlReplay(bits)
            }
            return null
        }
    }
}
