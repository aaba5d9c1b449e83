/*
 * Decodes a COBS-framed binary status frame into a HeartBeatReplay. It returns null when the frame
 * is too short or its CRC16 does not match. A frame longer than 16 bytes carries an extra
 * gateway-type byte at index 13, which shifts the CRC one place later.
 */
package com.torrizo.navcommeye.yachts.control

import com.torrizo.navcommeye.Model.CRC16
import com.torrizo.navcommeye.Model.Cobs
import com.torrizo.navcommeye.services.Inputs
import com.torrizo.navcommeye.services.Valves

class SwisswayReplay {

    companion object {
        fun from(message: ByteArray): HeartBeatReplay? {

            val dst = IntArray(message.size)
            val cobs = Cobs()

            val crcIndex1 = if (message.size > 16) 14 else 13
            val crcIndex2 = if (message.size > 16) 15 else 14

            // This length check runs before decoding, so a frame too short to reach the second CRC
            // byte returns null without being decoded.
            if (message.size <= crcIndex2) {
                return null
            }

            val len = cobs.decode(message, dst)
            if (len <= crcIndex2 || len > dst.size) {
                return null
            }
            // The CRC is computed over every decoded value except the last two, and is then
            // compared with the bytes at the fixed CRC indices.
            val crc = CRC16.getCRCResult(dst, len - 2)

            if (crc.first() != dst[crcIndex1] || crc.last() != dst[crcIndex2]) {
                return null
            }

            val input = Inputs(dst[0])
            val valves = Valves((dst[1] shl 8) + dst[2])

            // Fields are big-endian pairs: voltage bytes 0x04 0xB0 give 1200, which is 12.0. The
            // analog and calibration fields scale the raw count by 100/4096, so 2048 gives 50. An
            // unknown type byte leaves pasarelaType null.
            return HeartBeatReplay(
                voltage = (((dst[3] shl 8) + dst[4]) / 100.0).toFloat(),
                pasarelaType = if (message.size > 16) PasarelaType.values().firstOrNull { it.value == dst[13] } else null,
                keyboardStatus = 0,
                lightStatus = 0,
                analog = (((dst[5] shl 8) + dst[6]) * 100 / 4096).toUInt(),
                calibrationMin = (((dst[7] shl 8) + dst[8]) * 100 / 4096).toUInt(),
                calibrationMax = (((dst[9] shl 8) + dst[10]) * 100 / 4096).toUInt(),
                calibrationZero = (((dst[11] shl 8) + dst[12]) * 100 / 4096).toUInt(),
                inputs = input,
                valves = valves
            )
        }
    }
}
