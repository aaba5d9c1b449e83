/*
 * Lists the gateway types a controller can report. Each entry pairs the numeric code used in
 * frames with a display label. SwisswayReplay maps a frame's type byte to an entry with a lenient
 * lookup, while from here requires a match.
 */
package com.torrizo.navcommeye.yachts.control

enum class PasarelaType(val value: Int, val description: String) {
    `external`(1, "External"),
    gangway(2, "Box gangway"),
    goldenGateFix(3, "Golden gate fix + CE"),
    goldenGateRotationLeft(4, "Golden Gate Rotation Left"),
    goldenGateRotationRight(5, "Golden Gate Rotation Right"),
    tenderLiftLockers(6, "Tenderlift + lockers"),
    tenderLift(7, "Tenderlift no lockers"),
    pasarela020(8, "Box Gangway 0-20"),
    swisswayDoor(9, "Box Gangway + Door J Craft"),
    pasarela10(10, "Automatic Stairs IN/OUT"),
    pasarela11(11, "Box Gangway inverted ADC"),
    pasarela12(12, "Side Door no Locker"),
    pasarela13(13, "Automatic Stairs Diamond"),
    pasarela14(14, "Box Gangway + Door J Craft inverted ADC"),
    pasarela15(15, "Side Door with Locker"),
    pasarela16(16, "Box Gangway No-Stop"),
    pasarela17(17, "Tenderlift Proportional"),
    pasarela18(18, "Box Gangway 0-20 Negative angle"),
    pasarela19(19, "Side Door with Twin  Lockers"),
    pasarela20(20, "Hatch Leopard"),
    pasarela21(21, "External Gangway with PWM LED CTRL"),
    pasarela22(22, "Pasarela 22"),
    pasarela23(23, "Pasarela 23"),
    pasarela24(24, "Pasarela 24"),
    pasarela25(25, "Pasarela 25"),
    pasarela26(26, "Pasarela 26"),
    pasarela27(27, "Pasarela 27"),
    pasarela28(28, "Pasarela 28"),
    pasarela29(29, "Pasarela 29"),
    pasarela30(39, "Pasarela 30");

    companion object {
        /**
         * first throws NoSuchElementException when no entry has the value, for example from(0).
         * Callers that may see unknown codes should use firstOrNull, as SwisswayReplay does.
         */
        fun from(findValue: Int): PasarelaType = values().first { it.value == findValue }
    }
}
