/*
 * Lists the kinds of control, each with a fixed integer code, and from maps a code back to its
 * constant.
 */
package com.torrizo.navcommeye.yachts.control

enum class ControlType(val value: Int) {
    Stair(1),
    Table(2),
    Tv(3),
    Garage(4),
    TenderLift(5),
    Gangway(6),
    GangwayRotating(7),
    GangwayVertical(8),
    Network(9),
    Monitoring(10),
    PalomaLighting(11),
    DobriDuponLighting(12),
    LagunaLighting(13),
    /**
     * No constant has code 14, so the codes run from 1 to 65 with that one gap.
     */
    NoahLighting(15),
    VictoriaLighting(16),
    RoadLighting(17),
    DefaultLighting(18),
    DefaultColorLighting(19),
    Almaha(20),
    DeltaOneUpDown(21),
    DeltaOne(22),
    DeltaOneAll(23),
    LadyLiUpDown(24),
    LadyLi(25),
    LadyLiAll(26),
    gzUpDown(27),
    gz(28),
    gzAll(29),
    blueGameUpDown(30),
    blueGame(31),
    blueGameAll(32),
    navcomm2Way(33),
    navcomm4Way(34),
    navcomm6Way(35),
    wally2Way(36),
    wally4Way(37),
    wally6Way(38),
    chelonia(39),
    chelonia6Way(40),
    galactica(41),
    galactica4Way(42),
    swissway2Way(43),
    swissway4Way(44),
    swissway6Way(45),
    felicita2Way(46),
    felicita4Way(47),
    love2Way(48),
    love4Way(49),
    feebe2Way(50),
    feebe4Way(51),
    feebe6Way(52),
    love6Way(53),
    FelicitaLighting(54),
    LoveLighting(55),
    rgbLighting(56),
    rgbLightingDark(57),
    galactica6Way(58),
    galacticaLighting(59),
    jcraft(60),
    craneControl(61),
    alba2Way(62),
    alba4Way(63),
    albaLight(64),
    feebe(65);


    companion object {
        /**
         * Scans the constants in declaration order and returns the first whose value matches;
         * first throws NoSuchElementException when none does, so from(14) or from(0) throws
         * instead of returning null.
         */
        fun from(findValue: Int): ControlType = ControlType.values().first { it.value == findValue }
    }
}
