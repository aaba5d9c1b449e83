/*
 * Edits or deletes the one stored yacht named by the "yachtID" intent extra. onCreate wires the
 * views, loads the yacht through read and sets the button handlers. update and delete each open
 * their own Realm on the "yacht.realm" file, change the record in a transaction and close that
 * Realm. read keeps its Realm open in the realm field, so the yacht it loads stays usable until
 * the next read or onDestroy. After a delete, control goes back to YachtsActivity.
 */
package com.torrizo.navcommeye.yachts

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.TextView

import com.torrizo.navcommeye.R
import com.torrizo.navcommeye.Extensions.afterTextChanged

import io.realm.Realm
import io.realm.RealmConfiguration

class YachtSettingsActivity : AppCompatActivity() {

    private lateinit var deleteButton: Button
    private lateinit var saveButton: Button
    private lateinit var yachtNameTextView: TextView
    private lateinit var yacht: Yacht
    private var realm: Realm? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_yacht_settings)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        deleteButton = findViewById(R.id.deleteButton)
        saveButton = findViewById(R.id.saveButton)
        yachtNameTextView = findViewById(R.id.yachtNameTextView)

        // Save is enabled only while the typed name differs from the name of the yacht loaded by
        // read.
        yachtNameTextView?.afterTextChanged {
            saveButton?.isEnabled = it != yacht.name
        }

        // getLongExtra's fallback of 0 is never used here, because the key is checked first.
        if (intent.hasExtra("yachtID")) {
            val yachtID = intent.getLongExtra("yachtID", 0)
            read(yachtID)

        }

        deleteButton?.setOnClickListener {

            val dialogBuilder = AlertDialog.Builder(this)
            dialogBuilder.setTitle("Warning")
            dialogBuilder.setMessage("Do you really want to delete yacht?")
            // Deletion runs only after YES confirms it; Cancel just dismisses the dialog.
            dialogBuilder.setPositiveButton("YES") { _, _ ->
                deleteButtonClick()

            }
            dialogBuilder.setNeutralButton("Cancel") { _, _ ->

            }
            val b = dialogBuilder.create()
            b.show()

        }

        findViewById<Button>(R.id.saveButton).setOnClickListener { view ->
            update(yacht.id, yachtNameTextView.text.toString())
        }
    }

    override fun onDestroy() {
        // Releases the instance that read kept open; the managed yacht cannot be read after this.
        realm?.close()
        super.onDestroy()
    }

    internal fun deleteButtonClick() {
        delete(yacht.id)
    }


    private fun read(yachtID: Long) {
        val realmConfig = RealmConfiguration.Builder()
                .name("yacht.realm")
                .deleteRealmIfMigrationNeeded()
                .build()
        val realm = Realm.getInstance(realmConfig)

        // findFirst returns null when no yacht has this id, and the !! turns that into a
        // NullPointerException.
        yacht = realm.where(Yacht::class.java).equalTo("id", yachtID).findFirst()!!
        print(yacht)

        yachtNameTextView.text = yacht.name
        this.title = "Edit " + yacht.name
        // The objects read here stay in use: this instance stays open, the one before is closed.
        this.realm?.close()
        this.realm = realm

    }


    private fun update(yachtID: Long, name: String) {
        // Obtain a Realm instance
        val realmConfig = RealmConfiguration.Builder()
                .name("yacht.realm")
                .deleteRealmIfMigrationNeeded()
                .build()
        val realm = Realm.getInstance(realmConfig)

        // The lookup and the name change sit inside the transaction because Realm allows writes to
        // managed objects only there; if no yacht matches, nothing changes but the commit still
        // runs.
        realm.beginTransaction()
        val replaceYacht = realm.where(Yacht::class.java).equalTo("id", yachtID).findFirst()
        replaceYacht?.name = name

        realm.commitTransaction()
        realm.close()
        // Reloading refreshes the text field, the title and the held yacht object from the
        // committed data.
        read(yachtID)
    }


    private fun delete(yachtID: Long) {
        // Obtain a Realm instance
        val realmConfig = RealmConfiguration.Builder()
                .name("yacht.realm")
                .deleteRealmIfMigrationNeeded()
                .build()
        val realm = Realm.getInstance(realmConfig)

        realm.beginTransaction()
        val replaceYacht = realm.where(Yacht::class.java).equalTo("id", yachtID).findFirst()

        // A missing yacht is skipped, and the commit still runs so the open transaction is closed.
        replaceYacht?.deleteFromRealm()
        realm.commitTransaction()
        realm.close()

        val intent = Intent(this, YachtsActivity::class.java)
                .apply {
                    // If a YachtsActivity is already in the task, CLEAR_TOP finishes every screen
                    // above it, including this one, so Back cannot return to the deleted yacht.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

                }
        startActivity(intent)
    }
}
