/*
 * Robolectric tests in which a FakePeripheral named NAVC12AB plays the Swissway controller. They
 * cover the live control screen's status polling and its hold and stop commands, and the decoding
 * of status frames. They also cover the CRC16 and COBS framing steps and message encoding, and the
 * technician path from a hidden toolbar gesture to the device list and settings. Finally, they
 * check that the settings screen drops its link when stopped and reconnects when restarted.
 * Expected writes are built with the same cobs and withCrc helpers and compared as unsigned ints.
 */
package com.torrizo.navcommeye.technician

import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.Spinner
import com.torrizo.navcommeye.Model.CRC16
import com.torrizo.navcommeye.Model.Cobs
import com.torrizo.navcommeye.R
import com.torrizo.navcommeye.services.*
import com.torrizo.navcommeye.yachts.YachtsActivity
import com.torrizo.navcommeye.yachts.control.ControlType
import com.torrizo.navcommeye.yachts.control.LightingActivity
import com.torrizo.navcommeye.yachts.control.PasarelaType
import com.torrizo.navcommeye.yachts.control.SwisswayControlMessage
import com.torrizo.navcommeye.yachts.control.SwisswayReplay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Swissway controls and technician mode, the test playing the Swissway controller. */
@RunWith(RobolectricTestRunner::class)
class SwisswayTest {

    /**
     * JUnit creates a new test instance per test, so each test gets a fresh peripheral at the
     * default address.
     */
    private val navc = FakePeripheral.swissway("NAVC12AB")

    /** The frame NAVC12AB receives for a command: id bytes 0x12 0xAB, command, parameter. */
    private fun command(type: SwisswayCommandType, parameter: Int = 0) = cobs(*withCrc(0x12, 0xAB, type.value, parameter)).map { it.toInt() and 0xFF }
    /**
     * The poll frame the screen writes after each connection and on each poll.
     */
    private val status = command(SwisswayCommandType.STATUS)

    @Test
    fun swisswayControlPollsStatusAndSendsHoldAndStop() {
        bluetoothReady()
        // A swissway4Way control opens in LightingActivity.
        val screen = openControl<LightingActivity>(storeControl(ControlType.swissway4Way, "NAVC12AB")).get()
        navc.connect()
        // Connecting alone sends exactly one status request.
        assertEquals(listOf(status), navc.ints)

        val frame = statusFrame(*STATUS)
        // The frame is split after byte 9 into two notifications, and the voltage still appears,
        // so the screen joins chunks before it decodes.
        navc.notify(frame.copyOfRange(0, 9), frame.copyOfRange(9, frame.size))
        assertEquals("12.34V", screen.text(R.id.voltageText))
        assertEquals(R.drawable.ic_signal_3, screen.drawable(R.id.signalStrength))
        // One write after 1900 ms and two after 2000 ms, so the next poll falls in that 100 ms
        // window.
        idle(1900)
        assertEquals(1, navc.writes.size)
        idle(100)
        assertEquals(listOf(status, status), navc.ints)

        val up = screen.findViewById<View>(R.id.buttonUp)
        // Down, then the send timer, then up gives CONTROL 0x04 for up, then CONTROL 0 as stop.
        touch(up, ACTION_DOWN)
        afterSendTimer()
        touch(up, ACTION_UP)
        val control = command(SwisswayCommandType.CONTROL, 0x04)
        val stop = command(SwisswayCommandType.CONTROL)
        assertEquals(listOf(status, status, control, stop), navc.ints)
        // Pressed again at once and still held: the next frame writes no stop.
        touch(up, ACTION_DOWN)
        afterSendTimer()
        navc.notify(frame)
        assertEquals(listOf(status, status, control, stop, control), navc.ints)
    }

    @Test
    fun statusDecoding() {
        // Drops the trailing zero terminator, since SwisswayReplay.from takes the frame without
        // it.
        fun decode(frame: ByteArray) = SwisswayReplay.from(frame.copyOf(frame.size - 1))
        val beat = decode(statusFrame(*STATUS))!!
        assertEquals(12.34f, beat.voltage)
        // 0x05 sets bits 0 and 2, so s1 and s3 are true.
        assertEquals(listOf(true, false, true, false, false), beat.inputs!!.run { listOf(s1, s2, s3, s4, s5) })
        // Bit 0 of the low byte sets v1, and the high byte 0x0C sets led and pump.
        assertEquals(listOf(true, false, false, true, true), beat.valves!!.run { listOf(v1, v2, v10, led, pump) })
        // Each value is a percentage of 4096: 2048 gives 50, 1024 gives 25, 3072 gives 75, and 512
        // gives 12, with 12.5 cut down.
        assertEquals(listOf(50u, 25u, 75u, 12u), listOf(beat.analog, beat.calibrationMin, beat.calibrationMax, beat.calibrationZero))
        assertNull(beat.pasarelaType)
        // A 14th status byte of 2 adds the gangway type, and 13 bytes leave it null.
        assertEquals(PasarelaType.gangway, decode(statusFrame(*STATUS, 2))!!.pasarelaType)

        // Either CRC byte wrong rejects the frame; so does one too short to hold a CRC.
        for (i in listOf(13, 14)) {
            val bytes = withCrc(*STATUS).also { it[i] = it[i] xor 0x01 }
            assertNull("CRC byte $i", decode(cobs(*bytes)))
        }
        // Only 10 status bytes, even with a correct CRC, also decode to null.
        assertNull(decode(statusFrame(*STATUS.copyOf(10))))
    }

    @Test
    fun framing() {
        // The CRC of the nine-digit check string, as two bytes.
        assertEquals(listOf(0x31, 0xC3), CRC16.getCRCResult("123456789".map { it.code }.toIntArray(), 9).toList())
        val encoded = IntArray(5)
        // The return value does not count the terminator, which is why cobs allocates one more
        // byte.
        assertEquals(4, Cobs().encode(intArrayOf(0x11, 0x00, 0x22), 3, encoded).toInt())
        assertEquals(listOf(0x02, 0x11, 0x02, 0x22, 0x00), encoded.toList())
        val decoded = IntArray(4)
        assertEquals(3, Cobs().decode(byteArrayOf(0x02, 0x11, 0x02, 0x22), decoded).toInt())
        assertEquals(listOf(0x11, 0x00, 0x22), decoded.take(3))
        // A code byte that promises four more bytes when only one follows decodes to length 0,
        // meaning it is rejected.
        assertEquals(0, Cobs().decode(byteArrayOf(0x05, 0x11), IntArray(4)).toInt())
        assertEquals(listOf(0x07, 0x12, 0xAB, 0x01, 0x04, 0xC8, 0x17, 0x00),
            SwisswayControlMessage("NAVC12AB", SwisswayCommandType.CONTROL, 0x04).data.toList())
        assertEquals(listOf(0x03, 0x12, 0xAB, 0x01, 0x03, 0xBB, 0xA2, 0x00), SwisswayControlMessage("NAVC12AB").data.toList())
    }

    @Test
    fun technicianModeListsControllersAndSetsTheGangwayType() {
        bluetoothReady()
        val yachts = Robolectric.buildActivity(YachtsActivity::class.java).setup().get()
        val toolbar = yachts.findViewById<View>(R.id.toolbar)
        // Nine toolbar taps start nothing; the tenth opens the technician device list.
        repeat(9) { toolbar.performClick() }
        assertNull(shadowOf(yachts).nextStartedActivity)
        toolbar.performClick()
        val devices = Robolectric.buildActivity(TechnicianDevicesActivity::class.java, shadowOf(yachts).nextStartedActivity).setup().get()
        // Only names starting with NAVC are listed, and navc is listed once even though it
        // advertises twice, in the order first seen.
        listOf(navc, FakePeripheral.swissway("Phone", "11:22:33:44:55:66"), navc,
            FakePeripheral.swissway("NAVC0001", "22:33:44:55:66:77")).forEach { it.advertise() }
        idle()
        // The ListView is the content view's only child, since onCreate sets it as the whole
        // layout.
        val list = devices.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        val items = (0 until list.adapter.count).map { list.adapter.getItem(it) }
        assertEquals(listOf("NAVC12AB", "NAVC0001"), items)

        list.performItemClick(null, 0, 0)
        val open = shadowOf(devices).nextStartedActivity
        assertEquals("NAVC12AB", open.getStringExtra("deviceName"))
        val screen = Robolectric.buildActivity(TechnicianDeviceSettingsActivity::class.java, open).setup().get()
        val set = screen.findViewById<View>(R.id.setButton)
        val types = screen.findViewById<Spinner>(R.id.typesSpinner)
        // Both controls stay disabled until the link is up.
        assertFalse(set.isEnabled || types.isEnabled)
        navc.connect()
        assertTrue(set.isEnabled && types.isEnabled)

        navc.notify(statusFrame(*STATUS, 2))
        assertEquals(listOf("50%", "25%", "75%", "12%"),
            listOf(R.id.inclinationSensor, R.id.minCalibration, R.id.maxCalibration, R.id.zeroCalibration).map { screen.text(it) })
        val green = R.drawable.ic_dot_50_green
        val red = R.drawable.ic_dot_50_red
        // Green marks a set bit: s1 and s3 from the inputs, and v1, pump and led from the valves.
        assertEquals(listOf(green, red, green, red, red, green, red, red, green, green),
            listOf(R.id.s1, R.id.s2, R.id.s3, R.id.s4, R.id.s5, R.id.v1, R.id.v2, R.id.v10, R.id.pump, R.id.led).map { screen.drawable(it) })
        assertEquals("Current: Box gangway", screen.text(R.id.pasarelaTypeLabel))
        navc.notify(statusFrame(*STATUS))
        // A frame without the 14th byte resets the label to -.-.
        assertEquals("Current: -.-", screen.text(R.id.pasarelaTypeLabel))

        // Robolectric's spinner selection hands the listener no item view, as Android can.
        types.setSelection(PasarelaType.tenderLift.ordinal)
        idle()
        // Cancel writes nothing. Only the positive answer sends SERVICE with parameter 7 for the
        // tenderLift choice.
        for (button in listOf(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE)) {
            set.performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            idle()
        }
        assertEquals(listOf(status, command(SwisswayCommandType.SERVICE, 7)), navc.ints)
    }

    @Test
    fun technicianScreenDropsTheLinkInTheBackgroundAndReconnects() {
        bluetoothReady()
        val app = RuntimeEnvironment.getApplication()
        // Opens the settings screen directly with the deviceName extra, without going through the
        // device list.
        val controller = Robolectric.buildActivity(TechnicianDeviceSettingsActivity::class.java,
            Intent(app, TechnicianDeviceSettingsActivity::class.java).putExtra("deviceName", "NAVC12AB")).setup()
        val screen = controller.get()
        navc.connect()
        val lost = navc.gatt!!
        // Coming to the foreground while connected must not open a second GATT.
        screen.onApplicationEnteredForeground()
        assertTrue(navc.gatt === lost && shadowOf(navc.device).bluetoothGatts.size == 1)
        // Status 8 closes the lost GATT and shows Disconnected.
        navc.drop(8)
        assertTrue(shadowOf(lost).isClosed)
        assertEquals("Disconnected", screen.text(R.id.connectionText))
        // Once the link is lost, the next foreground event opens a new connection.
        screen.onApplicationEnteredForeground()
        navc.connect()
        val first = navc.gatt!!
        assertTrue(first !== lost)

        // Stopping closes the live GATT, shows Disconnected and disables the set button.
        controller.pause().stop()
        assertTrue(shadowOf(first).isClosed)
        assertEquals("Disconnected", screen.text(R.id.connectionText))
        assertFalse(screen.findViewById<View>(R.id.setButton).isEnabled)

        // Resuming connects again by itself, so gatt is already new before connect completes the
        // link. Each of the three connections wrote one status request.
        controller.restart().resume()
        assertTrue(navc.gatt !== first)
        navc.connect()
        assertEquals("Connected", screen.text(R.id.connectionText))
        assertEquals(listOf(status, status, status), navc.ints)
    }
}
