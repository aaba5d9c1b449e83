package com.torrizo.navcommeye.yachts.control

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattDescriptor
import android.content.pm.PackageManager
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_UP
import android.view.View
import com.torrizo.navcommeye.R
import com.torrizo.navcommeye.services.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.UUID

/** Relay controls over Bluetooth LE, the test playing the relay module. */
@RunWith(RobolectricTestRunner::class)
class RelayControlTest {

    /**
     * The exact heartbeat frame the app is expected to write, framed like every written frame.
     */
    private val hb = "\u000BSERV0211975\u000C"
    /**
     * rel("10100000") gives the relay frame that carries that bit string.
     */
    private fun rel(bits: String) = "\u000BREL=$bits\u000C"
    /**
     * Recreated before each test, so each test starts with a fresh peripheral and an empty list of
     * written texts.
     */
    private lateinit var relay: FakePeripheral

    @Before
    fun device() {
        relay = FakePeripheral.relay("NAVC12AB")
    }

    /**
     * Stores a Stair control for NAVC12AB with relays 13 and 2 and opens ControlActivity on it.
     */
    private fun openStairs() = openControl<ControlActivity>(storeControl(ControlType.Stair, "NAVC12AB", byteArrayOf(13, 2)))

    @Test
    fun connectsToTheControlsDeviceAndShowsItsStatus() {
        bluetoothReady()
        // A second module with another name and address; its advertising must open no GATT, so the
        // screen connects only to its own device.
        val stranger = FakePeripheral.relay("NAVC0000", "11:22:33:44:55:66")
        val screen = openStairs().get()
        val left = screen.findViewById<View>(R.id.leftButton)
        assertEquals("Connecting", screen.text(R.id.connectionText))
        assertFalse(left.isEnabled)

        stranger.advertise()
        assertTrue(shadowOf(stranger.device).bluetoothGatts.isEmpty())
        relay.connect()
        // Connecting turns on notifications by writing ENABLE_NOTIFICATION_VALUE to the CCC
        // descriptor, which is how replies reach the app.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, relay.characteristic.getDescriptor(UUID.fromString(CCC)).value)
        assertEquals("Connected", screen.text(R.id.connectionText))
        assertEquals(R.drawable.ic_bluetooth_connected, screen.drawable(R.id.bluetoothStatusImageView))
        assertEquals(R.drawable.ic_signal_3, screen.drawable(R.id.signalStrength))
        assertTrue(left.isEnabled)

        // A heartbeat reply of voltage, keyboard status and light status shows the voltage with a
        // V suffix: 12.5 becomes "12.5V".
        relay.reply("\u000B12.5,3,1\u000C")
        assertEquals("12.5V", screen.text(R.id.volts))
    }

    @Test
    fun heartbeatFollowsTheDescriptorWriteAndEachCompleteReply() {
        bluetoothReady()
        val screen = openStairs().get()
        relay.connect()
        // The first heartbeat is due 1000 ms after the descriptor write: nothing at 900 ms, one
        // frame at 1000 ms.
        idle(900)
        assertEquals(listOf<String>(), relay.texts)
        idle(100)
        assertEquals(listOf(hb), relay.texts)

        relay.reply("\u000B12.")
        idle(1000)
        assertEquals(listOf(hb), relay.texts)
        relay.reply("5,3,1\u000C")
        assertEquals("12.5V", screen.text(R.id.volts))
        idle(1000)
        assertEquals(listOf(hb, hb), relay.texts)
    }

    @Test
    fun holdingAButtonRepeatsItsRelaysAndReleasingSendsAllZeroOnce() {
        bluetoothReady()
        // A wally4Way control with five relays opens on LightingActivity, where the direction
        // buttons live.
        val screen = openControl<LightingActivity>(storeControl(ControlType.wally4Way, "NAVC12AB", byteArrayOf(13, 2, 3, 4, 5))).get()
        relay.connect()
        idle(1000)
        relay.reply("12.5,3,1")
        val up = screen.findViewById<View>(R.id.buttonUp)

        touch(up, ACTION_DOWN)
        afterSendTimer()
        idle(1000) // the heartbeat due now stays silent while the button is held
        relay.reply("REL=10100000")
        touch(up, ACTION_UP)
        // By the release, two relay frames with bits 10100000 have gone out and no heartbeat has
        // joined them.
        assertEquals(listOf(hb, rel("10100000"), rel("10100000")), relay.texts)
        relay.reply("REL=10100000")
        relay.reply("REL=00000000")
        idle(1000)
        // After the replies to the held frames, the all-zero stop frame appears once and the
        // heartbeat resumes, giving five frames in all.
        assertEquals(listOf(hb, rel("10100000"), rel("10100000"), rel("00000000"), hb), relay.texts)

        // Released within 100 ms: the press never goes out, only the stop frame after the reply.
        touch(up, ACTION_DOWN)
        touch(up, ACTION_UP)
        afterSendTimer()
        relay.reply("12.5,3,1")
        // drop(5) skips the five frames above, leaving only the stop frame from this short press.
        assertEquals(listOf(rel("00000000")), relay.texts.drop(5))
    }

    @Test
    fun leavingDropsTheLinkAndReturningReconnects() {
        bluetoothReady()
        val control = openStairs()
        val screen = control.get()
        relay.connect()
        // The first GATT is kept so that a later reconnect can be told apart by identity.
        val first = relay.gatt!!

        // The settings screen does not count for AppLifecycleTracker: the control screen was the
        // last counted one to stop, so the app is in the background.
        shadowOf(screen).clickMenuItem(R.id.action_settings)
        control.pause()
        val settings = Robolectric.buildActivity(ControlSettingsActivity::class.java, shadowOf(screen).nextStartedActivity).setup()
        control.stop()
        // Stopping the last counted screen disconnects and closes the GATT, and the status reads
        // Disconnected.
        assertFalse(shadowOf(first).isConnected)
        assertTrue(shadowOf(first).isClosed)
        assertEquals("Disconnected", screen.text(R.id.connectionText))

        // The return follows Android's order: settings pauses, the control screen restarts and
        // resumes, then settings stops. This yields a new GATT.
        settings.pause()
        control.restart().resume()
        settings.stop()
        assertTrue(relay.gatt !== first)
        relay.connect()
        assertEquals("Connected", screen.text(R.id.connectionText))
    }

    @Test
    fun aLinkLostWithAnErrorIsShownAndTheForegroundReconnects() {
        bluetoothReady()
        val screen = openStairs().get()
        relay.connect()
        val first = relay.gatt!!
        // Entering the foreground while connected keeps the same GATT and opens no second one.
        screen.onApplicationEnteredForeground()
        assertTrue(relay.gatt === first && shadowOf(relay.device).bluetoothGatts.size == 1)

        // The link drops with an error status, which closes the GATT and disables the buttons.
        relay.drop(8)
        assertEquals("Disconnected", screen.text(R.id.connectionText))
        assertTrue(shadowOf(first).isClosed)
        assertFalse(screen.findViewById<View>(R.id.leftButton).isEnabled)
        // After a loss with an error, entering the foreground builds a new GATT.
        screen.onApplicationEnteredForeground()
        assertTrue(relay.gatt !== first)
        relay.connect()
        assertEquals("Connected", screen.text(R.id.connectionText))
    }

    @Test
    fun bluetoothReadinessComesBeforeTheScan() {
        val app = RuntimeEnvironment.getApplication()
        val id = storeControl(ControlType.Stair, "NAVC12AB", byteArrayOf(1, 2))
        // Each flow opens the screen with Bluetooth off, answers the enable request, then closes it.
        fun openWithBluetoothOff(result: Int, then: (Activity) -> Unit) {
            shadowOf(adapter).setEnabled(false)
            shadowOf(adapter).setBleScanAlwaysAvailable(false) // off as on a phone: no LE scanner
            val control = openControl<ControlActivity>(id)
            val request = shadowOf(control.get()).nextStartedActivityForResult
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
            assertEquals("Enabling Bluetooth!", ShadowToast.getTextOfLatestToast())
            // The adapter's state is set to match the result before the result is delivered, so
            // the screen sees Bluetooth on only when the user accepted.
            shadowOf(adapter).setEnabled(result == Activity.RESULT_OK)
            shadowOf(control.get()).receiveResult(request.intent, result, null)
            then(control.get())
            control.pause().stop().destroy()
        }

        // A refused request gives an error toast and no permission request, and no scan starts
        // even after 1000 ms.
        openWithBluetoothOff(Activity.RESULT_CANCELED) {
            assertEquals("An error occurred while attempting to enable Bluetooth", ShadowToast.getTextOfLatestToast())
            idle(1000)
            assertNull(shadowOf(it).lastRequestedPermission)
            assertTrue(scans().isEmpty())
        }
        // Once Bluetooth is on, fine location is requested. The scan starts 200 ms after the
        // permission result, with nothing at 199 ms, and only when the permission is granted.
        for (grant in listOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)) {
            openWithBluetoothOff(Activity.RESULT_OK) { screen ->
                assertEquals("Bluetooth has been enabled", ShadowToast.getTextOfLatestToast())
                assertEquals(ACCESS_FINE_LOCATION, shadowOf(screen).lastRequestedPermission.requestedPermissions[0])
                // The grant is recorded before the callback, so that a check of the permission
                // agrees with the grant array passed in.
                if (grant == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
                screen.onRequestPermissionsResult(BluetoothDiscoveryActivity.LOCATION_PERMISSION_REQUEST_CODE,
                    arrayOf(ACCESS_FINE_LOCATION), intArrayOf(grant))
                idle(199)
                assertTrue(scans().isEmpty())
                idle(1)
                assertEquals(grant == PackageManager.PERMISSION_GRANTED, scans().isNotEmpty())
            }
        }
    }

    @Test
    fun communicationServiceReportsUndiscoveredNamesOnceEveryInterfaceWasTried() {
        val reported = mutableListOf<String>()
        val service = CommunicationService()
        service.communicationCallback = object : CommunicationCallback() {
            override fun onDidChangeDiscoverability(state: DiscoverabilityState, forPeripheral: String) {
                reported += "$state $forPeripheral"
            }
        }
        // This service has no interface that gives a service yet, so the connect fails.
        service.connect("NAVC0001", com.torrizo.navcommeye.services.CommunicationType.CONTROL) // no interface gives a service yet
        assertFalse(service.isConnected)
        // Nothing is reported in the first 2000 ms. After 14000 ms, each name gets one
        // NOT_DISCOVERABLE report, in the order given.
        service.discover(setOf("NAVC0001", "NAVC0002"))
        idle(2000)
        assertEquals(listOf<String>(), reported)
        idle(2000)
        idle(10000)
        assertEquals(listOf("NOT_DISCOVERABLE NAVC0001", "NOT_DISCOVERABLE NAVC0002"), reported)
    }

    @Test
    fun replyParsers() {
        // A heartbeat reply is three comma-separated fields: a float voltage and two integers.
        val beat = HeartBeatReplay.from("12.5,3,1".toByteArray())!!
        assertEquals(listOf(12.5f, 3, 1), listOf(beat.voltage, beat.keyboardStatus, beat.lightStatus))
        // Too few fields, a non-numeric field or relay text each give null; the bad text doubles
        // as the failure message.
        for (bad in listOf("12.5,3", "12.5,x,1", "REL=10100000")) {
            assertNull(bad, HeartBeatReplay.from(bad.toByteArray()))
        }
        // The REL= bit string becomes one integer per character, so 10100000 gives eight values.
        assertEquals(listOf(1, 0, 1, 0, 0, 0, 0, 0), ControlReplay.from("REL=10100000".toByteArray())!!.data)
        assertNull(ControlReplay.from("12.5,3,1".toByteArray()))
    }
}
