package com.torrizo.navcommeye.services

// Each bit of the status word maps to one output, lowest bit first.
class Valves(value: Int) {
    var v1 = value and 0b1 != 0
    var v2 = value and 0b10 != 0
    var v3 = value and 0b100 != 0
    var v4 = value and 0b1000 != 0
    var v5 = value and 0b10000 != 0
    var v6 = value and 0b100000 != 0
    var v7 = value and 0b1000000 != 0
    var v8 = value and 0b10000000 != 0
    var v9 = value and 0b100000000 != 0
    var v10 = value and 0b1000000000 != 0
    /**
     * Bit 10 (1024) drives the LED and bit 11 (2048) the pump, so 3072 sets both with every valve
     * off.
     */
    var led = value and 0b10000000000 != 0
    var pump = value and 0b100000000000 != 0
}
