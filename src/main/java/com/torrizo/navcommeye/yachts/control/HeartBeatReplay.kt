/*
 * Holds one heartbeat reading as a HeartBeat. The text parser fills only voltage, keyboard status
 * and light status and leaves the other fields null, while SwisswayReplay builds instances from a
 * binary frame instead.
 */
package com.torrizo.navcommeye.yachts.control

import com.torrizo.navcommeye.services.HeartBeat
import com.torrizo.navcommeye.services.Inputs
import com.torrizo.navcommeye.services.Valves

import kotlin.UInt

class HeartBeatReplay internal constructor(
    override val voltage: Float,
    override val keyboardStatus: Int?,
    override val lightStatus: Int?,
    override val analog: UInt? = null,
    override val calibrationMin: UInt? = null,
    override val calibrationMax: UInt? = null,
    override val calibrationZero: UInt? = null,
    override val inputs: Inputs? = null,
    override val valves: Valves? = null,
    override val pasarelaType: PasarelaType? = null
    ) : HeartBeat {

    companion object {
        fun from(message: ByteArray): HeartBeatReplay? {
            val parts = String(message, Charsets.US_ASCII).split(",")
            // Exactly three comma-separated fields are needed, so "12.5,3,1" gives voltage 12.5,
            // keyboard 3 and light 1. A missing field, an extra field or any part that fails to
            // parse returns null.
            if (parts.size != 3) {
                return null
            }
            return HeartBeatReplay(
                voltage = parts[0].toFloatOrNull() ?: return null,
                keyboardStatus = parts[1].toIntOrNull() ?: return null,
                lightStatus = parts[2].toIntOrNull() ?: return null
            )
        }
    }

}
