/*
 * Builds outgoing data from the text "REL=" followed by each byte's decimal text, such as
 * "REL=10100000", passed through encode.
 */
package com.torrizo.navcommeye.yachts.control

class ControlMessage(private val messageData: Array<Byte>) : MessageBase(), IMessage {
    override val data: IntArray get() {
        return encode("REL=${messageData.map { it.toString() }.joinToString("")}").map { it.toInt() }.toIntArray()
    }
}
