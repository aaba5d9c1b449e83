/*
 * Lists every stored yacht in a single-column RecyclerView and lets the user add one by name.
 * Realm is initialised in onCreate. read reloads the whole list from the default Realm on each
 * onStart and after each create, refilling the yachtList that the adapter shares. The Realm opened
 * by read stays in the realm field until the next read or onDestroy, because the listed yachts are
 * live managed objects. Tapping a yacht opens ControlsActivity with its id, and ten toolbar taps
 * open TechnicianDevicesActivity.
 */
package com.torrizo.navcommeye.yachts

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.View
import android.widget.EditText

import com.torrizo.navcommeye.R
import com.torrizo.navcommeye.technician.TechnicianDevicesActivity
import com.torrizo.navcommeye.yachts.control.ControlsActivity

import io.realm.Realm

import java.util.ArrayList

class YachtsActivity : AppCompatActivity() {

    /**
     * This is the same list instance the adapter holds, so read changes it in place instead of
     * building a new adapter.
     */
    private lateinit var yachtList: ArrayList<Yacht>
    private lateinit var adapter: YachtsAdapter
    private lateinit var recyclerView: RecyclerView
    /**
     * Counts toolbar taps since the technician screen last opened; it is kept for as long as this
     * activity instance lives.
     */
    private var clickedTimes: Int = 0
    private var realm: Realm? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_yachts)
        setSupportActionBar(findViewById(R.id.toolbar))

        // Must run before any Realm.getDefaultInstance call, and read makes one in onStart.
        Realm.init(this)

        recyclerView = findViewById(R.id.recycler_view)

        yachtList = ArrayList()
        adapter =  YachtsAdapter(this, yachtList) {
            print(it.toString())
            // Launch second activity, pass Yacht ID
            val intent = Intent(this, ControlsActivity::class.java)
            intent.putExtra("yachtID", it.id)
            startActivity(intent)
        }

        // single-column grid layout manager
        val mLayoutManager = GridLayoutManager(this, 1)
        recyclerView.layoutManager = mLayoutManager

        // space between items
        val spacing = dpToPx(5)


        // A spanCount of 1 matches the one-column layout manager, so every item is in column 0 and
        // gets the full spacing on both sides.
        recyclerView.addItemDecoration(GridSpacingItemDecoration(1, spacing, true))
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { _ ->
            val textField = EditText(this)
            AlertDialog.Builder(this)
                    .setTitle("Add yacht")
                    .setMessage("Enter yacht name")
                    .setView(textField)
                    .setPositiveButton("Save") { _, _ ->
                        val newYacht = textField.text.toString()
                        create(newYacht)
                    }
                    .setNegativeButton("Cancel", null)
                    .create()
                    .show()
        }

        findViewById<Toolbar>(R.id.toolbar).setOnClickListener{
            clickedTimes+=1
            // Example: the tenth tap reaches 10, resets the count to 0 and opens the screen, and
            // the next tap starts again at 1.
            if (clickedTimes >= 10) {
                clickedTimes = 0
                val intent = Intent(this, TechnicianDevicesActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onDestroy() {
        realm?.close()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        read()
    }

    internal fun create(name: String) {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        // max returns null on an empty table, so the first yacht gets id 1; otherwise the new id
        // is the largest id plus one, so ids 3 and 6 lead to 7.
        val lastYacht = realm.where(Yacht::class.java).max("id")
        val id = (lastYacht?.toInt() ?: 0) + 1
        // The primary key must be given when the object is created, and it is computed inside the
        // same write transaction.
        val replaceYacht = realm.createObject(Yacht::class.java, id)
        replaceYacht.name = name
        realm.commitTransaction()
        realm.close()

        // Reloads the list so the new yacht appears.
        read()
    }


    // READ
    private fun read() {

        val realm = Realm.getDefaultInstance()

        val yachts = realm.where(Yacht::class.java).findAll()
        this.yachtList.clear()
        this.yachtList.addAll(yachts)
        this.adapter.notifyDataSetChanged()
        // The objects read here stay in use: this instance stays open, the one before is closed.
        this.realm?.close()
        this.realm = realm

        // Print Yacht, Controls
        for (yacht in yachts) {
            // Reading controls needs the Realm to be open, and it is, because the realm field now
            // holds this instance.
            val controls = yacht.controls
            print(controls)
        }
    }

    private fun dpToPx(dp: Int): Int {
        val r = resources
        // applyDimension scales dp by the screen density, so 5 dp at density 2.0 gives 10 px;
        // Math.round makes the result whole pixels.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), r.displayMetrics))
    }


    /**
     * Shares the spacing out so that every column keeps the same width; includeEdge also adds the
     * spacing on the outer edges.
     */
    inner class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view) // item position
            val column = position % spanCount // item column

            if (includeEdge) {
                // Example with spanCount 3, spacing 30 and column 1: left is 30 - 10 = 20 and
                // right is 20; the integer division can drop a pixel when spacing is not a
                // multiple of spanCount.
                outRect.left = spacing - column * spacing / spanCount // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top margin; each later row is spaced by the bottom
                // margin of the row above it.
                if (position < spanCount) { // top edge
                    outRect.top = spacing
                }
                outRect.bottom = spacing // item bottom
            } else {
                // Without edges, the first column gets left 0 and the last column gets right 0;
                // for example, with spanCount 3, spacing 30 and column 0, left is 0 and right is
                // 20.
                outRect.left = column * spacing / spanCount // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing // item top
                }
            }
        }
    }
}
