/*
 * Shows one yacht's controls as cards in a single-column RecyclerView, loaded from Realm by the
 * yachtID extra each time the activity starts. Tapping a card opens LightingActivity for
 * lighting-type controls or ControlActivity for all others, passing the control id. The floating
 * button starts a QR scan. Its result comes back through onActivityResult to parseJson, which
 * saves each valid JSON entry as a new Control on the yacht and then reloads the list through
 * read. One Realm instance stays open so the displayed objects remain usable; read replaces it and
 * onDestroy closes it.
 */
package com.torrizo.navcommeye.yachts.control

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.google.zxing.integration.android.IntentIntegrator
import com.torrizo.navcommeye.R
import com.torrizo.navcommeye.yachts.Yacht
import com.torrizo.navcommeye.yachts.YachtSettingsActivity

import io.realm.Realm

class ControlsActivity : BluetoothDiscoveryActivity() {
    private lateinit var recyclerView: RecyclerView
    /**
     * This is the same list instance the adapter holds, so read clears and refills it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private lateinit var controlsList: ArrayList<Control>
    private lateinit var adapter: ControlsAdapter
    /**
     * Set only by a successful read; the settings menu item and parseJson use it, so they throw
     * UninitializedPropertyAccessException if no yacht was loaded.
     */
    private lateinit var yacht: Yacht
    /**
     * The Realm backing the objects in controlsList and yacht; null until the first successful
     * read.
     */
    private var realm: Realm? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_controls)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        recyclerView = findViewById(R.id.recycler_view)

        controlsList = ArrayList()
        adapter = ControlsAdapter(this, controlsList) {
            System.out.print(it.toString())

            // Lighting control types open the lighting screen, all others the generic control screen
            if(it.type != ControlType.PalomaLighting.value &&
                it.type != ControlType.LagunaLighting.value &&
                it.type != ControlType.DobriDuponLighting.value &&
                it.type != ControlType.NoahLighting.value &&
                it.type != ControlType.LoveLighting.value &&
                it.type != ControlType.FelicitaLighting.value &&
                it.type != ControlType.VictoriaLighting.value &&
                it.type != ControlType.RoadLighting.value &&
                it.type != ControlType.DefaultLighting.value &&
                it.type != ControlType.DefaultColorLighting.value &&
                it.type != ControlType.Almaha.value &&
                it.type != ControlType.craneControl.value &&
                it.type != ControlType.LadyLiUpDown.value &&
                it.type != ControlType.DeltaOneUpDown.value &&
                it.type != ControlType.LadyLi.value &&
                it.type != ControlType.DeltaOne.value &&
                it.type != ControlType.LadyLiAll.value &&
                it.type != ControlType.DeltaOneAll.value &&
                it.type != ControlType.gz.value &&
                it.type != ControlType.gzUpDown.value &&
                it.type != ControlType.gzAll.value &&
                it.type != ControlType.blueGame.value &&
                it.type != ControlType.blueGameAll.value &&
                it.type != ControlType.blueGameUpDown.value &&
                it.type != ControlType.navcomm2Way.value &&
                it.type != ControlType.navcomm4Way.value &&
                it.type != ControlType.navcomm6Way.value &&
                it.type != ControlType.wally2Way.value &&
                it.type != ControlType.wally4Way.value &&
                it.type != ControlType.wally6Way.value &&
                it.type != ControlType.chelonia6Way.value &&
                it.type != ControlType.chelonia.value &&
                it.type != ControlType.galactica.value &&
                it.type != ControlType.galactica4Way.value &&
                it.type != ControlType.swissway2Way.value &&
                it.type != ControlType.swissway4Way.value &&
                it.type != ControlType.swissway6Way.value &&
                it.type != ControlType.felicita2Way.value &&
                it.type != ControlType.felicita4Way.value &&
                it.type != ControlType.love2Way.value &&
                it.type != ControlType.love4Way.value &&
                it.type != ControlType.feebe2Way.value &&
                it.type != ControlType.feebe4Way.value &&
                it.type != ControlType.feebe6Way.value &&
                it.type != ControlType.love6Way.value &&
                it.type != ControlType.alba2Way.value &&
                it.type != ControlType.alba4Way.value &&
                it.type != ControlType.albaLight.value &&
                it.type != ControlType.galactica6Way.value &&
                it.type != ControlType.rgbLightingDark.value &&
                it.type != ControlType.galacticaLighting.value &&
                it.type != ControlType.jcraft.value &&
                it.type != ControlType.feebe.value &&
                it.type != ControlType.rgbLighting.value) {

                // Only the id travels, under the key "controlID"; for example, a control whose
                // type matches none of the listed values, such as a plain relay type, lands here.
                val intent = Intent(this, ControlActivity::class.java)
                intent.putExtra("controlID", it.id)
                startActivity(intent)
            } else {
                val intent = Intent(this, LightingActivity::class.java)
                intent.putExtra("controlID", it.id)
                startActivity(intent)
            }
        }

        // With a span count of 1 the grid behaves as a vertical list.
        var mLayoutManager = GridLayoutManager(this, 1)
        recyclerView.layoutManager = mLayoutManager

        var spanCount = 1
        // Converts 5 dp to pixels, e.g. 10 px at a display density of 2.0.
        var spacing = dpToPx(5)
        var includeEdge = true
        recyclerView.addItemDecoration(GridSpacingItemDecoration(spanCount, spacing, includeEdge))
        recyclerView.itemAnimator = DefaultItemAnimator()

        recyclerView.adapter = adapter

        // The ZXing scanner runs as a separate activity, and its answer arrives in
        // onActivityResult.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { view ->
            val scanIntegrator = IntentIntegrator(this)
            scanIntegrator.setDesiredBarcodeFormats("QR_CODE")
            scanIntegrator.setBeepEnabled(true)
            scanIntegrator.setPrompt("Please center the code.")
            scanIntegrator.initiateScan()
        }
    }

    override fun onStart() {
        super.onStart()

        // Reading in onStart rather than onCreate reloads the yacht on every return to this
        // screen, e.g. after settings; without the extra nothing is loaded.
        if (intent.hasExtra("yachtID"))
            read(intent.getLongExtra("yachtID", 0))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_yachts, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_settings -> {
                val intent = Intent(this, YachtSettingsActivity::class.java)
                // Requires yacht to have been read.
                intent.putExtra("yachtID", yacht.id)
                startActivity(intent)
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow acts like back, returning to whatever screen launched this one.
        onBackPressed()
        return true
    }

    /**
     * Looks up the first Yacht with this id in a new default Realm instance and, on success, makes
     * that instance the activity's open one.
     */
    private fun read(id: Long) {
        val realm = Realm.getDefaultInstance()

        val _yacht = realm.where(Yacht::class.java)
            .equalTo("id", id)
            .findFirst()
        // On a miss only the new instance is closed; the previous yacht, list and Realm stay as
        // they were.
        if (_yacht == null) {
            Toast.makeText(this, "Couldn't read yacht data!", Toast.LENGTH_LONG).show()
            realm.close()
            return
        }

        System.out.print(_yacht)
        yacht = _yacht
        title = _yacht.name

        controlsList.clear()
        // These are live Realm objects, so they stay valid only while the instance kept below is
        // open.
        controlsList.addAll(_yacht.controls)
        adapter.notifyDataSetChanged()
        // The objects read here stay in use: this instance stays open, the one before is closed.
        this.realm?.close()
        this.realm = realm
    }

    override fun onDestroy() {
        realm?.close()
        super.onDestroy()
    }

    /**
     * Expects a JSON array of ControlData objects and appends each valid one to the current yacht.
     */
    private fun parseJson(json: String) {
        val gson = Gson()

        try {
            val typeToken = object : TypeToken<List<ControlData>>() {}.type
            val _controlsList = gson.fromJson<List<ControlData>>(json, typeToken)
            val realm = Realm.getDefaultInstance()

            // The next id is the largest existing Control id plus one, or 1 when max returns null
            // because no Control exists; e.g. with max 7 the new controls get 8, 9 and so on.
            var uid = realm.where(Control::class.java).max("id")?.toLong()?.plus(1) ?: 1L

            for (controlData in _controlsList) {
                val control = Control(controlData)

                // Swissway controls skip the relay-count check; a mismatched entry is reported and
                // skipped while the rest are still imported.
                if(!control.isSwissway && !control.requiredNumberOfRelays.contains(control.relays.count())) {
                    Toast.makeText(this, "Could not create Control from JSON. Number of relays missmatch", Toast.LENGTH_LONG).show()
                    continue
                }

                // Each control is committed in its own transaction, so controls saved earlier stay
                // saved even when later entries are skipped.
                realm.beginTransaction()
                // A missing name falls back to the description.
                if (control.name == null)
                    control.name = control.description
                // uid advances only for saved controls, so skipped entries use no id.
                control.id = uid++
                val _control = realm.copyToRealm(control)
                _control.yacht = yacht
                yacht.controls.add(_control)
                realm.commitTransaction()
            }

            // The write instance is closed, and read then opens a fresh one so the list shows the
            // new controls.
            realm.close()
            read(yacht.id)
        } catch (e: JsonSyntaxException) {
            Toast.makeText(this, "Failed parsing QR code ${e.localizedMessage}", Toast.LENGTH_LONG).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Any non-OK result, including a cancelled scan, only shows a toast.
        if (resultCode == Activity.RESULT_OK) {
            // Returns null when the request code is not the scanner's, which hands the result to
            // the superclass.
            val scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent)
            if (scanningResult != null) {
                if(scanningResult.contents == null) {
                    Toast.makeText(this, "QR code is empty", Toast.LENGTH_LONG).show()
                    return
                }
                parseJson(scanningResult.contents)
            } else {
                super.onActivityResult(requestCode, resultCode, intent)
            }
        } else {
            Toast.makeText(this, "Result code is not ok", Toast.LENGTH_LONG).show()
        }
    }

    inner class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Every item gets a fixed 2-pixel inset on all four sides; the constructor arguments
            // do not affect the result.
            outRect.set(2, 2, 2, 2)
        }
    }

    private fun dpToPx(dp: Int): Int {
        val r = resources
        // Scales by the display density and rounds to the nearest whole pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), r.displayMetrics))
    }
}
