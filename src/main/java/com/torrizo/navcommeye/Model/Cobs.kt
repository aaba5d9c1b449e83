/*
 * Implements COBS framing. encode removes every zero by storing, at the start of each block, a
 * code equal to the distance to the next zero. decode reverses this. Both write into arrays
 * supplied by the caller and return the count written as a Byte.
 */
package com.torrizo.navcommeye.Model

class Cobs {

    fun byteArrayOfInts(vararg ints: Int) = ByteArray(ints.size) { pos -> ints[pos].toByte() }

    fun encode(buffer: IntArray, size: Byte, encodedBuffer: IntArray): Byte {

        var read_index = 0
        var write_index = 1
        var code_index = 0
        var code :Int= 0x01

        while (read_index < size) {
            if (buffer[read_index] == 0) {
                encodedBuffer[code_index] = code
                code = 0x01;
                code_index = write_index;
                write_index++
                read_index++;
            } else {
                encodedBuffer[write_index++] = buffer[read_index++]
                code = code + 1
                // A run of 254 nonzero values fills a block, so code 0xFF is stored and a new
                // block starts with no implied zero.
                if (code == 0xFF) {
                    encodedBuffer[code_index] = code
                    code = 0x01;
                    code_index = write_index;
                    write_index++
                }
            }
        }
        // Example: [0x11, 0, 0x22] encodes to [2, 0x11, 2, 0x22], and the method returns 4.
        encodedBuffer[code_index] = code
        return write_index.toByte();
    }

    fun decode(encodedBuffer: ByteArray, decodedBuffer: IntArray): Byte {
        var src_ptr: Int = 0; // Source data pointer
        var dst_ptr: Int = 0; // Decoded data pointer
        var length: Int = encodedBuffer.size
        var code: Int = 0;

        if (length == 0)
            return 0

        while (src_ptr < length) {
            code = encodedBuffer[src_ptr].toInt() and 0xFF;
            // Rejects a block that would run past the end, except code 1, which carries no data.
            if ((code + src_ptr > length) && (code != 1)) {
                return 0 // Error - source data pointer out of bounds
            }

            src_ptr++;
            for (i in 1 until code) {
                decodedBuffer[dst_ptr++] = encodedBuffer[src_ptr++].toInt() and 0xFF;
            }
            // Every block except a 0xFF block or the final block ends in an implied zero, so [2,
            // 0x11, 2, 0x22] decodes back to [0x11, 0, 0x22].
            if (code != 0xFF && src_ptr != length) {
                decodedBuffer[dst_ptr++] = 0x00;
            }
        }

        return (dst_ptr).toByte();
    }

}
