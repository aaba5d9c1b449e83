/*
 * Checks what a Control built from a ControlData reports for its type: which panel fragment it
 * creates, which relay counts its panel expects, and which swissway button commands it carries.
 * One helper builds every control on the same device name, so only the type and the relay array
 * change between cases.
 */
package com.torrizo.navcommeye.yachts.control

import com.torrizo.navcommeye.yachts.control.ControlType.*
import com.torrizo.navcommeye.yachts.control.Fragments.*
import com.torrizo.navcommeye.yachts.control.SwisswayCommandParameter.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ControlTest {

    /**
     * Fills the relay array with 1, 2 and so on up to relays, so relays = 2 gives [1, 2], as the
     * ARG_FLAGS check expects; the default of 0 gives an empty array.
     */
    private fun control(type: ControlType, relays: Int = 0, name: String? = null) =
        Control(ControlData("NAVC12AB", ByteArray(relays) { (it + 1).toByte() }, type.value, null, name))

    @Test
    fun eachTypeGetsItsPanel() {
        // Several types share one panel, such as gzUpDown and swissway2Way. LoveLighting is
        // written out in full on both sides because the star imports of ControlType and Fragments
        // both bring in that name.
        val panels = mapOf(
            Stair to StairsFragment::class.java, GangwayRotating to RotatingGangwayFragment::class.java,
            Network to BaseFragment::class.java, LagunaLighting to LagunaFragment::class.java,
            ControlType.LoveLighting to com.torrizo.navcommeye.yachts.control.Fragments.LoveLighting::class.java,
            craneControl to AlmahaFragment::class.java, galactica to CheloniaFragment::class.java,
            gzUpDown to ControlUpDownFragment::class.java, swissway2Way to ControlUpDownFragment::class.java,
            DeltaOne to ControlFourWayFragment::class.java, wally4Way to ControlFourWayFragment::class.java,
            LadyLiAll to ControlAllWaysFragment::class.java, feebe6Way to ControlAllWaysFragment::class.java,
            alba4Way to Alba4WayFragment::class.java, jcraft to JcraftFragment::class.java,
            rgbLighting to RgbLighting::class.java, rgbLightingDark to RgbLightingDark::class.java
        )
        for ((type, panel) in panels) {
            // The type's name is the failure message, so a mismatch names the type; each control
            // gets three relays here.
            assertEquals(type.name, panel, control(type, 3).fragment.javaClass)
        }
        // The relays travel to flag panels as their arguments.
        assertEquals(listOf<Byte>(1, 2), control(Stair, 2).fragment.arguments!!.getByteArray("ARG_FLAGS")!!.toList())
    }

    @Test
    fun relayCountsFollowThePanelButtons() {
        // These controls are built with no relays, so the expected lists cannot come from a stored
        // relay count and must follow from the type.
        assertEquals(listOf(2, 3), control(Stair).requiredNumberOfRelays)
        assertEquals(listOf(4, 5), control(GangwayVertical).requiredNumberOfRelays)
        assertEquals(listOf(6, 7), control(Gangway).requiredNumberOfRelays)
        assertEquals(listOf(1), control(Monitoring).requiredNumberOfRelays)
        assertEquals(listOf(5), control(PalomaLighting).requiredNumberOfRelays)
        assertEquals(listOf(3), control(blueGameUpDown).requiredNumberOfRelays)
        assertEquals(listOf(7), control(navcomm6Way).requiredNumberOfRelays)
        assertEquals(listOf(8), control(Almaha).requiredNumberOfRelays)
    }

    @Test
    fun swisswayTypesCarryTheirButtonCommands() {
        assertEquals(listOf(up, down, light), control(swissway2Way).swisswayCommands)
        assertEquals(listOf(up, down, left, right, light), control(swissway4Way).swisswayCommands)
        // jcraft carries the same five commands as swissway4Way and counts as swissway, while
        // wally4Way gives an empty list rather than null.
        assertEquals(listOf(up, down, left, right, light), control(jcraft).swisswayCommands)
        assertEquals(listOf(up, down, left, right, ccw, cw, light), control(swissway6Way).swisswayCommands)
        assertTrue(control(jcraft).isSwissway)
        assertFalse(control(wally4Way).isSwissway)
        assertEquals(emptyList<SwisswayCommandParameter>(), control(wally4Way).swisswayCommands)
    }

}
