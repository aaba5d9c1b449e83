/*
 * Robolectric tests for the yacht list, a yacht's controls, QR import, the control panels and the
 * settings screens. storeYacht writes straight into the default Realm, and the tests then drive
 * screens through their views. follow opens the activity a screen started, using the recorded
 * intent, so extras such as yachtID and controlID arrive as they would on a device. idle(50) after
 * every open and dialog answer lets posted work finish. Objects returned from Realm are managed,
 * so later reads of them show changes the screens made.
 */
package com.torrizo.navcommeye.yachts

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.torrizo.navcommeye.R
import com.torrizo.navcommeye.services.FakePeripheral
import com.torrizo.navcommeye.services.bluetoothReady
import com.torrizo.navcommeye.services.idle
import com.torrizo.navcommeye.yachts.control.Control
import com.torrizo.navcommeye.yachts.control.ControlActivity
import com.torrizo.navcommeye.yachts.control.ControlData
import com.torrizo.navcommeye.yachts.control.ControlSettingsActivity
import com.torrizo.navcommeye.yachts.control.ControlType
import com.torrizo.navcommeye.yachts.control.ControlsActivity
import com.torrizo.navcommeye.yachts.control.ControlsAdapter
import com.torrizo.navcommeye.yachts.control.Fragments.ControlFourWayFragment
import com.torrizo.navcommeye.yachts.control.Fragments.LagunaFragment
import com.torrizo.navcommeye.yachts.control.Fragments.StairsFragment
import com.torrizo.navcommeye.yachts.control.LightingActivity
import com.torrizo.navcommeye.yachts.control.SwisswayCommandParameter
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class YachtsAndControlsTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T {
        // Uses a plain intent for the class when none is given.
        val activity = Robolectric.buildActivity(type, intent ?: Intent(app, type)).setup().get()
        idle(50)
        return activity
    }

    /** Opens the screen that the activity just started, as Android would. */
    private fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        // Consumes the started intent, checks its target class and opens it, so the new screen
        // receives that intent's extras.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return open(type, intent)
    }

    private fun storeYacht(name: String, vararg controls: ControlData): Yacht {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        // Ids follow the max + 1 scheme. An empty table has no max, so the first yacht gets id 1.
        val yacht = realm.createObject(Yacht::class.java, (realm.where(Yacht::class.java).max("id")?.toLong() ?: 0) + 1)
        yacht.name = name
        for (data in controls) {
            // Unmanaged, with id 0. The id must be set before copyToRealm because a managed
            // primary key cannot change.
            val control = Control(data)
            // Earlier controls are already copied in, so ids run 1, 2 and so on across every
            // yacht.
            control.id = (realm.where(Control::class.java).max("id")?.toLong() ?: 0) + 1
            realm.copyToRealm(control).yacht = yacht
            yacht.controls.add(control)
        }
        realm.commitTransaction()
        return yacht
    }

    private fun controlById(id: Long) = Realm.getDefaultInstance().where(Control::class.java).equalTo("id", id).findFirst()

    /**
     * Only the children laid out at the time, not every adapter item.
     */
    private fun cards(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recycler_view).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.imageRes(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    /** Answers the latest dialog; its buttons act through the main looper. */
    private fun answer(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idle(50)
    }

    /**
     * Depth-first search that returns the first EditText found in the dialog's view tree.
     */
    private fun editText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { editText(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    private fun openControls(yacht: Yacht): ControlsActivity {
        val yachts = open(YachtsActivity::class.java)
        // Card index is id - 1, which holds only while yachts were stored with ids 1, 2 and so on
        // in list order.
        cards(yachts)[(yacht.id - 1).toInt()].performClick()
        // Only peeks, so follow can still take the intent.
        val intent = shadowOf(yachts).peekNextStartedActivity()
        assertEquals(yacht.id, intent.getLongExtra("yachtID", 0))
        return follow(yachts, ControlsActivity::class.java)
    }

    private fun panel(activity: FragmentActivity) = activity.supportFragmentManager.findFragmentById(R.id.mainFragmentFrame)!!

    @Test
    fun addYachtSavesNumberedCardsAndCancelAddsNothing() {
        val yachts = open(YachtsActivity::class.java)
        for ((name, button) in listOf("Alpha" to DialogInterface.BUTTON_POSITIVE, "Beta" to DialogInterface.BUTTON_POSITIVE,
                "Gamma" to DialogInterface.BUTTON_NEGATIVE)) {
            yachts.findViewById<View>(R.id.fab).performClick()
            idle(50)
            editText(ShadowDialog.getLatestDialog().window!!.decorView)!!.setText(name)
            answer(button)
        }

        val stored = Realm.getDefaultInstance().where(Yacht::class.java).findAll()
        assertEquals(listOf(1L to "Alpha", 2L to "Beta"), stored.map { it.id to it.name })
        val cards = cards(yachts)
        assertEquals(listOf("Alpha", "Beta"), cards.map { it.text(R.id.title) })
        // The card image alternates by position, plain then filled.
        assertEquals(listOf(R.drawable.yacht, R.drawable.yacht_filled), cards.map { it.imageRes(R.id.yacht_photo) })
    }

    @Test
    fun openYachtListsItsControlsAndUpGoesBack() {
        val yacht = storeYacht("Alpha",
            ControlData("NAVC0001", byteArrayOf(1, 2, 3), ControlType.Stair.value, null, "Aft stairs"),
            ControlData("NAVC12AB", null, ControlType.swissway4Way.value, null, "Gate"))
        val controls = openControls(yacht)

        assertEquals("Alpha", controls.title)
        val cards = cards(controls)
        assertEquals(listOf("Aft stairs", "Gate"), cards.map { it.text(R.id.title) })
        assertEquals(listOf(R.drawable.navcomm, R.drawable.swissway), cards.map { it.imageRes(R.id.yacht_photo) })
        // The label shows only on the Swissway control.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), cards.map { it.findViewById<View>(R.id.swisswayLabel).visibility })
        // The relay control's row, recycled for the Swissway control, shows the label again.
        val list = controls.findViewById<RecyclerView>(R.id.recycler_view)
        (list.adapter as ControlsAdapter).onBindViewHolder(list.getChildViewHolder(cards[0]) as ControlsAdapter.ControlsViewHolder, 1)
        assertEquals(View.VISIBLE, cards[0].findViewById<View>(R.id.swisswayLabel).visibility)

        shadowOf(controls).clickMenuItem(android.R.id.home)
        assertTrue(controls.isFinishing)
    }

    /**
     * Save is enabled only while the name differs from the stored one; Delete asks first, Cancel
     * keeps, YES deletes and returns to the yacht list.
     */
    private fun renameThenDelete(settings: Activity, nameId: Int, stored: String, renamed: String) {
        val name = settings.findViewById<EditText>(nameId)
        val save = settings.findViewById<View>(R.id.saveButton)
        assertEquals(stored, name.text.toString())
        assertFalse(save.isEnabled)
        name.setText(renamed)
        assertTrue(save.isEnabled)
        save.performClick()
        assertFalse(save.isEnabled)
        assertEquals("Edit $renamed", settings.title)

        settings.findViewById<View>(R.id.deleteButton).performClick()
        // NEUTRAL cancels, and no navigation to the yacht list is queued.
        answer(DialogInterface.BUTTON_NEUTRAL)
        assertNotEquals(YachtsActivity::class.java.name, shadowOf(settings).peekNextStartedActivity()?.component?.className)
        settings.findViewById<View>(R.id.deleteButton).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        val back = shadowOf(settings).nextStartedActivity
        assertEquals(YachtsActivity::class.java.name, back.component!!.className)
        // The flags are exactly CLEAR_TOP and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.flags)
    }

    @Test
    fun yachtSettingsRenamesAndDeletesAfterYes() {
        val yacht = storeYacht("Alpha")
        val controls = openControls(yacht)
        shadowOf(controls).clickMenuItem(R.id.action_settings)
        val settings = follow(controls, YachtSettingsActivity::class.java)
        renameThenDelete(settings, R.id.yachtNameTextView, "Alpha", "Bravo")
        assertEquals("Bravo", yacht.name)
        assertNull(Realm.getDefaultInstance().where(Yacht::class.java).equalTo("id", yacht.id).findFirst())
    }

    private fun scan(controls: ControlsActivity, result: Intent?, resultCode: Int = Activity.RESULT_OK) {
        controls.findViewById<View>(R.id.fab).performClick()
        val request = shadowOf(controls).nextStartedActivityForResult
        // The request is the ZXing scan intent limited to QR codes. The result is fed back as if
        // the scanner had returned it.
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.action)
        assertEquals("QR_CODE", request.intent.getStringExtra("SCAN_FORMATS"))
        shadowOf(controls).receiveResult(request.intent, resultCode, result)
        idle(50)
    }

    @Test
    fun qrImportAddsControlsWithNewIdsAndSkipsWrongRelayCounts() {
        val yacht = storeYacht("Alpha", ControlData("NAVC0001", byteArrayOf(1, 2), ControlType.Table.value, null, "Table"))
        val controls = openControls(yacht)
        // A Stair with three relays is accepted, since it allows 2 or 3. Type 6 with three relays
        // is rejected with the toast. Type 44 has no relays and no name, so it is named from its
        // description.
        val json = """[{"udid":"NAVC0002","relays":[1,2,3],"type":1,"name":"Aft stairs"},
            {"udid":"NAVC0003","relays":[1,2,3],"type":6},
            {"udid":"NAVC12AB","type":44}]"""
        scan(controls, Intent().putExtra("SCAN_RESULT", json))

        assertEquals("Could not create Control from JSON. Number of relays missmatch", ShadowToast.getTextOfLatestToast())
        // The rejected entry uses no id, so the two accepted controls get 2 and 3.
        assertEquals(listOf(1L, 2L, 3L), yacht.controls.map { it.id })
        assertEquals(listOf("Aft stairs", "swissway4Way"), yacht.controls.drop(1).map { it.name })
        assertTrue(yacht.controls.all { it.yacht === yacht })
        assertEquals(listOf("Table", "Aft stairs", "swissway4Way"), cards(controls).map { it.text(R.id.title) })
    }

    @Test
    fun qrImportReportsBadEmptyAndCancelledScans() {
        val yacht = storeYacht("Alpha")
        val controls = openControls(yacht)

        // Truncated JSON fails to parse, an intent with no SCAN_RESULT is empty, and a cancelled
        // scan is reported by its result code. None of these adds a control.
        scan(controls, Intent().putExtra("SCAN_RESULT", "[{\"udid\":"))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed parsing QR code"))
        scan(controls, Intent())
        assertEquals("QR code is empty", ShadowToast.getTextOfLatestToast())
        scan(controls, null, Activity.RESULT_CANCELED)
        assertEquals("Result code is not ok", ShadowToast.getTextOfLatestToast())
        assertTrue(yacht.controls.isEmpty())
    }

    @Test
    fun openControlShowsThePanelOfItsType() {
        // Bluetooth on and location granted, as on a phone that has used the app before.
        bluetoothReady()
        // Answers when the lighting screen connects to NAVC0002.
        val lighting = FakePeripheral.relay("NAVC0002")
        val yacht = storeYacht("Alpha",
            ControlData("NAVC0001", byteArrayOf(13, 2), ControlType.Stair.value, null, "Aft stairs"),
            ControlData("NAVC0002", byteArrayOf(1, 2, 3, 4, 5), ControlType.LagunaLighting.value, null, "Deck"),
            ControlData("NAVC12AB", null, ControlType.swissway4Way.value, null, "Gate"))
        val controls = openControls(yacht)

        cards(controls)[0].performClick()
        val stairs = follow(controls, ControlActivity::class.java)
        assertEquals("Aft stairs", stairs.title)
        assertEquals("NAVC0001", stairs.window.decorView.text(R.id.controlTitleTextView))
        val stairsPanel = panel(stairs) as StairsFragment
        // The buttons are tagged with the relay bytes in order. Two relays suit the short Stair
        // panel, so the light button is GONE.
        assertEquals(listOf<Any>(13.toByte(), 2.toByte()), stairsPanel.buttons.take(2).map { it.tag })
        assertEquals(View.GONE, stairsPanel.view!!.findViewById<View>(R.id.lightButton).visibility)

        cards(controls)[1].performClick()
        val deck = follow(controls, LightingActivity::class.java)
        assertEquals("Control lighting", deck.title)
        // One button per relay for Laguna's five relays.
        assertEquals(listOf<Any>(1.toByte(), 2.toByte(), 3.toByte(), 4.toByte(), 5.toByte()), (panel(deck) as LagunaFragment).buttons.map { it.tag })
        // The lighting header names the device once the link reports its state.
        lighting.connect()
        assertEquals("NAVC0002", deck.window.decorView.text(R.id.deviceName))

        cards(controls)[2].performClick()
        val gate = follow(controls, LightingActivity::class.java)
        // The tags follow swisswayCommands for swissway4Way, starting with up and down.
        assertEquals(listOf(SwisswayCommandParameter.up, SwisswayCommandParameter.down),
            (panel(gate) as ControlFourWayFragment).buttons.take(2).map { it.tag })
    }

    @Test
    fun controlSettingsRenamesAndDeletesAfterYes() {
        val yacht = storeYacht("Alpha",
            ControlData("NAVC0001", byteArrayOf(1, 2), ControlType.Stair.value, null, "Aft stairs"),
            ControlData("NAVC0002", byteArrayOf(1, 2, 3, 4, 5), ControlType.LagunaLighting.value, null, "Deck"))
        val controls = openControls(yacht)
        cards(controls)[1].performClick()
        val deck = follow(controls, LightingActivity::class.java)
        panel(deck).view!!.findViewById<View>(R.id.settingsButton).performClick()
        // The panel's settings button passes the control's own id, here 2.
        assertEquals(2L, shadowOf(deck).peekNextStartedActivity().getLongExtra("controlID", 0))
        follow(deck, ControlSettingsActivity::class.java)

        cards(controls)[0].performClick()
        val stairs = follow(controls, ControlActivity::class.java)
        shadowOf(stairs).clickMenuItem(R.id.action_settings)
        val settings = follow(stairs, ControlSettingsActivity::class.java)
        // Read before deletion so the rename can be checked on the managed object.
        val stored = controlById(1)!!
        renameThenDelete(settings, R.id.controlNameTextView, "Aft stairs", "Bow stairs")
        assertEquals("Bow stairs", stored.name)
        assertNull(controlById(1))
        // Deleting the control also removes it from the yacht's list, leaving only Deck.
        assertEquals(listOf("Deck"), yacht.controls.map { it.name })
    }
}
