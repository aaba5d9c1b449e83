/*
 * Heartbeat payload: the fixed string passed through encode, each element converted to Int.
 */
package com.torrizo.navcommeye.yachts.control

class HeartBeatMessage : MessageBase(), IMessage {
    override val data: IntArray
        get() {
            return encode("SERV0211975").map { it.toInt() }.toIntArray()
        }
}
