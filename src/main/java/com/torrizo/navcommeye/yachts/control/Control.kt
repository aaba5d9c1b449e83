/*
 * Realm record of one yacht device, whose behaviour all follows from the integer type. Each
 * derived property finds the ControlType whose value equals type and switches on it, and is worked
 * out again on every read. A type value that matches no ControlType gives null. That null leads to
 * no Swissway commands, an empty relay list, an empty description, the navcomm image and a plain
 * BaseFragment. The secondary constructor fills a record from imported ControlData and leaves id
 * and yacht for the caller to set.
 */
package com.torrizo.navcommeye.yachts.control

import com.torrizo.navcommeye.R
import com.torrizo.navcommeye.yachts.Yacht
import com.torrizo.navcommeye.yachts.control.ControlType.*
import com.torrizo.navcommeye.yachts.control.Fragments.*
import com.torrizo.navcommeye.yachts.control.Fragments.FelicitaLighting
import com.torrizo.navcommeye.yachts.control.Fragments.LoveLighting
import com.torrizo.navcommeye.yachts.control.SwisswayCommandParameter.*
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

/**
 * One device of a yacht. type is a ControlType value and decides the panel, the relay counts a
 * non-Swissway import may carry and, for Swissway types, the command of each panel button.
 */
@RealmClass
open class Control() : RealmObject() {

    /**
     * Primary key. ControlsActivity assigns the current max id + 1.
     */
    @PrimaryKey
    var id: Long = 0
    var udid: String = ""
    var name: String? = null
    var type: Int = 0
    /**
     * Never null: it defaults to an empty array, and the ControlData constructor also turns a null
     * relays into an empty array.
     */
    var relays: ByteArray = ByteArray(0)
    var keyboard: Int? = null
    /**
     * Back link to the owning yacht; the tests set it and also add the control to yacht.controls.
     */
    var yacht: Yacht? = null

    /**
     * Leaves id at 0 and yacht null. The caller must give a unique id before copying into Realm,
     * because Realm rejects a duplicate primary key and cannot change one on a managed object.
     */
    constructor(data: ControlData) : this() {
        udid = data.udid
        relays = data.relays ?: ByteArray(0)
        type = data.type
        keyboard = data.keyboard
        name = data.name
    }

    /**
     * A linear search over every ControlType on each read. It returns the first one whose value
     * equals type, or null when none does.
     */
    private val controlType: ControlType?
        get() = ControlType.values().firstOrNull { it.value == type }

    /**
     * Swissway-driven types, including the J Craft doors (a Swissway gangway type).
     */
    val isSwissway: Boolean
        get() = controlType in listOf(swissway2Way, swissway4Way, swissway6Way, jcraft)

    /**
     * The command of each panel button, in the panel's button order; empty for non-Swissway types.
     */
    val swisswayCommands: List<SwisswayCommandParameter>
        get() = when (controlType) {
            // Three buttons for a 2-way panel, so light is at index 2.
            swissway2Way -> listOf(up, down, light)
            // jcraft shares the 4-way command set, and the tests see the panel's first two buttons
            // tagged up and down.
            swissway4Way, jcraft -> listOf(up, down, left, right, light)
            // Seven entries, ending with light like the other two lists.
            swissway6Way -> listOf(up, down, left, right, ccw, cw, light)
            else -> listOf()
        }

    /**
     * The relay counts the type's panel is written for: its button count, and one fewer where the
     * panel hides its light button when short.
     */
    val requiredNumberOfRelays: List<Int>
        get() = when (controlType) {
            // Either count is accepted. For example, the tests store a Stair with relays 13 and 2,
            // and its panel shows the light button as GONE.
            Stair, Table, Garage, TenderLift -> listOf(2, 3)
            Tv, GangwayVertical -> listOf(4, 5)
            Gangway, GangwayRotating -> listOf(6, 7)
            // A single relay, with no short variant.
            Network, Monitoring -> listOf(1)
            albaLight -> listOf(2)
            chelonia, galactica, DeltaOneUpDown, LadyLiUpDown, gzUpDown, blueGameUpDown, navcomm2Way,
            wally2Way, swissway2Way, felicita2Way, love2Way, feebe2Way, alba2Way -> listOf(3)
            alba4Way -> listOf(6)
            DeltaOneAll, LadyLiAll, gzAll, blueGameAll, navcomm6Way, wally6Way, chelonia6Way,
            swissway6Way, feebe6Way, love6Way, galactica6Way, rgbLighting, rgbLightingDark -> listOf(7)
            Almaha, craneControl -> listOf(8)
            // Listed before else so that an unknown type gets an empty list, not the default of 5
            // that the else branch gives.
            null -> listOf()
            else -> listOf(5)
        }

    /**
     * The type's name, used when an imported control has no name.
     */
    val description: String
        get() = controlType?.name ?: ""

    /**
     * The drawable the controls list shows: the brand image of the type's panel header.
     */
    val imageId: Int
        get() = when (controlType) {
            // The types of each family share one image. Any type not listed, including Stair and
            // an unknown type, falls to navcomm.
            LadyLiUpDown, LadyLi, LadyLiAll -> R.drawable.lady_li
            blueGameUpDown, blueGame, blueGameAll -> R.drawable.bluegame
            DeltaOneUpDown, DeltaOne, DeltaOneAll -> R.drawable.delta_one
            gzUpDown, gz, gzAll -> R.drawable.gz
            wally2Way, wally4Way, wally6Way -> R.drawable.wally
            chelonia, chelonia6Way -> R.drawable.chelonia
            // craneControl uses the Swissway image even though its panel is AlmahaFragment.
            swissway2Way, swissway4Way, swissway6Way, craneControl -> R.drawable.swissway
            feebe2Way, feebe4Way, feebe6Way -> R.drawable.feebe
            love2Way, love4Way, love6Way -> R.drawable.love
            galactica, galactica4Way, galactica6Way -> R.drawable.galctica
            felicita2Way, felicita4Way -> R.drawable.felicita
            alba2Way, alba4Way -> R.drawable.alba
            else -> R.drawable.navcomm
        }

    /**
     * A new panel for the type.
     */
    val fragment: BaseFragment
        get() = when (controlType) {
            // Relay-driven panels get only the relays array, and the button tags come from its
            // bytes in order.
            Stair -> StairsFragment.newInstance(relays)
            Table -> TableFragment.newInstance(relays)
            Tv -> TvFragment.newInstance(relays)
            Garage -> GarageFragment.newInstance(relays)
            TenderLift -> TenderLiftFragment.newInstance(relays)
            Gangway -> GangwayFragment.newInstance(relays)
            GangwayRotating -> RotatingGangwayFragment.newInstance(relays)
            GangwayVertical -> VerticalGangwayFragment.newInstance(relays)
            PalomaLighting -> PalomaFragment.newInstance(relays)
            DobriDuponLighting -> DobriDupinFragment.newInstance(relays)
            LagunaLighting -> LagunaFragment.newInstance(relays)
            NoahLighting -> NoahFragment.newInstance(relays)
            VictoriaLighting -> VictoriaFragment.newInstance(relays)
            RoadLighting -> RoadFragment.newInstance(relays)
            DefaultLighting -> DefaultLightingFragment.newInstance(relays)
            DefaultColorLighting -> DefaultColorLightingFragment.newInstance(relays)
            // Qualified because the explicit Fragments.FelicitaLighting and Fragments.LoveLighting
            // imports take precedence over ControlType.*. Unqualified, these names would mean the
            // fragment classes.
            ControlType.FelicitaLighting -> FelicitaLighting.newInstance(relays)
            ControlType.LoveLighting -> LoveLighting.newInstance(relays)
            galacticaLighting -> GalacticaLighting.newInstance(relays)
            Almaha -> AlmahaFragment.newInstance(relays)
            // The crane reuses the Almaha panel, with the extra true argument as the only
            // difference.
            craneControl -> AlmahaFragment.newInstance(relays, true)
            // chelonia and galactica share one panel, so type is passed along to tell them apart.
            chelonia, galactica -> CheloniaFragment.newInstance(relays, type)
            // From here on, panels get the whole Control rather than its relays. Swissway types
            // among them can read swisswayCommands from it.
            DeltaOneUpDown, LadyLiUpDown, gzUpDown, blueGameUpDown, navcomm2Way, wally2Way,
            swissway2Way, felicita2Way, love2Way, feebe2Way, alba2Way -> ControlUpDownFragment.newInstance(this)
            DeltaOne, LadyLi, gz, blueGame, navcomm4Way, wally4Way, galactica4Way, swissway4Way,
            felicita4Way, love4Way, feebe4Way -> ControlFourWayFragment.newInstance(this)
            DeltaOneAll, LadyLiAll, gzAll, blueGameAll, navcomm6Way, wally6Way, chelonia6Way,
            swissway6Way, feebe6Way, love6Way, galactica6Way -> ControlAllWaysFragment.newInstance(this)
            alba4Way -> Alba4WayFragment.newInstance(this)
            albaLight -> AlbaLightFragment.newInstance(this)
            feebe -> FeebeFragment.newInstance(this)
            jcraft -> JcraftFragment.newInstance(this)
            rgbLighting -> RgbLighting.newInstance(this)
            rgbLightingDark -> RgbLightingDark.newInstance(this)
            else -> BaseFragment.newInstance(relays)
        }
}
