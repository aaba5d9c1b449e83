/*
 * Builds an outgoing command frame for one device. The frame holds two id bytes taken from the end
 * of the device name, then the command and its parameter, then a CRC16 over those four values. The
 * whole buffer is then COBS-encoded.
 */
package com.torrizo.navcommeye.yachts.control

import com.torrizo.navcommeye.Model.CRC16
import com.torrizo.navcommeye.Model.Cobs
import com.torrizo.navcommeye.services.SwisswayCommandType

class SwisswayControlMessage(deviceName: String) : IMessage {

    var commandParameter: Int = SwisswayCommandParameter.nop.value
    var command: SwisswayCommandType = SwisswayCommandType.STATUS
    var deviceName: String = deviceName

    private var id1: Int
    private var id2: Int

    init {
        // The last four characters of the name are read as two hex bytes, so a name ending "A1B2"
        // gives id1 0xA1 and id2 0xB2. Non-hex characters throw NumberFormatException.
        val parts = deviceName.takeLast(4).chunked(2)
        id1 = parts.first().toInt(16)
        id2 = parts.last().toInt(16)
    }

    constructor(deviceName: String, command: SwisswayCommandType, commandParameter: Int = SwisswayCommandParameter.nop.value) : this(deviceName) {
        this.commandParameter = commandParameter
        this.command = command
    }

    override val data: IntArray
        get() {
            val buffer = IntArray(6)
            var index = 0

            buffer[index++] = id1
            buffer[index++] = id2

            buffer[index++] = command.value
            buffer[index++] = commandParameter

            // The CRC covers only the first four values. Its two results are appended after them,
            // which brings the buffer to six values.
            val crc = CRC16.getCRCResult(buffer, 4)

            buffer[index++] = crc.first()
            buffer[index] = crc.last()

            val cobs = Cobs()
            val encoded = IntArray(16)

            val destLen = cobs.encode(buffer, 0x06.toByte(), encoded)

            print(buffer)
            print(encoded)
            print(destLen)

            // The frame is taken from the 16-slot output buffer, using the length that encode
            // returned plus one.
            return encoded.take(destLen + 1).toIntArray()
        }
}
