/*
 * Command parameter codes are single-bit flags, with nop as zero. from throws for any value, such
 * as a combined 0x03, that matches no entry.
 */
package com.torrizo.navcommeye.yachts.control

enum class SwisswayCommandParameter(val value:Int) {
    left(0x01),
    right(0x02),
    up(0x04),
    down(0x08),
    ccw(0x10),
    cw(0x20),
    light(0x40),
    nop(0x00);

    companion object {
        fun from(findValue: Int): SwisswayCommandParameter = SwisswayCommandParameter.values().first { it.value == findValue }
    }
}
