package com.torrizo.navcommeye.yachts.control

/**
 * Frames a text command the way the relay module expects it.
 */
open class MessageBase {
    /**
     * The text's ASCII bytes between vertical tab (0x0B) and form feed (0x0C), the two markers
     * that BluetoothService strips from every reply.
     */
    fun encode(text: String): ByteArray {
        return byteArrayOf(0x0B) + text.toByteArray(Charsets.US_ASCII) + byteArrayOf(0x0C)
    }
}
