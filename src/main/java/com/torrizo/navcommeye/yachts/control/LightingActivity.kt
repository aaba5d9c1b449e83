/*
 * Shows the lighting screen for one stored Control and passes connection events to that control's
 * fragment. onCreate loads the control from the yacht.realm database, using the id in the intent,
 * and starts a scan for its udid. onStart loads it again and swaps in its fragment a second time.
 * Each callback runs on the UI thread and casts the fragment to BaseLightingFragment, so the
 * control's fragment must be of that type.
 */
package com.torrizo.navcommeye.yachts.control

import android.os.Bundle
import android.widget.FrameLayout

import com.torrizo.navcommeye.R
import com.torrizo.navcommeye.services.ConnectionState
import com.torrizo.navcommeye.services.HeartBeat
import com.torrizo.navcommeye.services.SignalStrength
import com.torrizo.navcommeye.yachts.control.Fragments.BaseFragment
import com.torrizo.navcommeye.yachts.control.Fragments.BaseLightingFragment

import io.realm.Realm
import io.realm.RealmConfiguration

class LightingActivity : ControlActivity() {
    private var mainFrameLayout: FrameLayout? = null
    private lateinit var controlFragment: BaseFragment


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lighting)

        // The callbacks below read control and controlFragment, so they depend on this branch
        // having run.
        if (intent.hasExtra("controlID")) {
            read(intent.getLongExtra("controlID", 0))
            startScan(listOf(control.udid))
        }
    }

    override fun onStart() {
        super.onStart()

        if (intent.hasExtra("controlID")) {
            read(intent.getLongExtra("controlID", 0))
        }
    }

    private fun read(id: Long) {
        val realm = Realm.getInstance(
            RealmConfiguration.Builder()
                .name("yacht.realm")
                .deleteRealmIfMigrationNeeded()
                .build()
        )

        // The !! throws when no Control has this id, so the intent must carry an id that exists in
        // the database.
        control = realm.where(Control::class.java).equalTo("id", id).findFirst()!!


        title = "Control lighting"
        controlFragment = control.fragment


        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.mainFragmentFrame, controlFragment)
        ft.commit()
        // The objects read here stay in use: this instance stays open, the one before is closed.
        this.realm?.close()
        this.realm = realm
    }

    /**
     * Connection callbacks can arrive off the main thread, so the fragment update is posted to the
     * UI thread.
     */
    override fun signalStrengthChanged(signalStrength: SignalStrength) {
        runOnUiThread {
            (controlFragment as BaseLightingFragment).signalStrengthChanged(signalStrength)
        }
    }

    override fun receivedHeartBeat(value: HeartBeat) {
        runOnUiThread {
            (controlFragment as BaseLightingFragment).receivedHeartBeat(value)
        }
    }

    override fun connectionChanged(state: ConnectionState) {
        val connected = state == ConnectionState.CONNECTED

        // A new connection reports EXCELLENT signal at once, before the touch and label updates
        // below are posted.
        if (connected) {
            signalStrengthChanged(SignalStrength.EXCELLENT)
        }

        runOnUiThread {
            // A Realm object that was deleted, or whose Realm has been closed, is no longer valid,
            // so the label falls back to "Device".
            val controlLabel = if (control.isValid) control.udid else "Device"

            controlFragment.setAcceptsTouch(connected)
            (controlFragment as BaseLightingFragment).connectionChanged(state)
            (controlFragment as BaseLightingFragment).setDeviceName(controlLabel)
        }
    }
}
