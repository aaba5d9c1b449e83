/*
 * Command kinds with numeric codes; DISCONNECT uses 255 instead of the next number in sequence.
 */
package com.torrizo.navcommeye.services

enum class SwisswayCommandType(val value: Int) {
    STATUS(0),
    CONTROL(1),
    SERVICE(2),
    DISCONNECT(255)
}
