/*
 * Computes a 16-bit CRC with polynomial 0x1021 and a zero starting value, using a 256-entry table
 * built once when the object is first used. getCRCResult returns the checksum as two values, high
 * byte first.
 */
package com.torrizo.navcommeye.Model

object CRC16 {
    private var polynomial = 0x1021
    private var crcTable = IntArray(256)
    init {
        computeCrcTable()
    }

    fun getCRCResult(data : IntArray, length : Int) : IntArray {
        var crc = getCrc(data, length)
        var result = IntArray(2)
        for (i in 1 downTo 0) {
            result[i] = crc % 256
            crc = crc.ushr(8)
        }

        return result
    }
    private fun computeCrcTable() {
        for (i in 0 until 256) {
            crcTable[i] = getCrcOfByte(i)
        }
    }

    private fun getCrcOfByte(aByte : Int) : Int {
        var crc = aByte shl 8
        var i = 0
        // Example: for byte 1 the value 0x0100 reaches 0x8000 after seven shifts, and the eighth
        // step gives 0x11021, which is masked to 0x1021.
        while (i < 8) {

            if ((crc and 0x8000) != 0) {
                crc = (crc shl 1) xor polynomial
            } else {
                crc = crc shl 1
            }
            i++
        }
        return crc and 0xFFFF
    }

    private fun getCrc(data : IntArray, len : Int) : Int {

        var crc : Int = 0

        for (i in 0 until len)
        {
            var s = data[i]
            val pivot = ((crc and 0xFF00) shr 8) xor s
            // Infix calls group left to right, so this is (crc and 0xFF) shl 8, with the table
            // entry for the outgoing high byte folded in.
            crc = (crc and 0xFF shl 8) xor crcTable[pivot and 0xFF]
        }
        return crc and 0xFFFF
    }
}
