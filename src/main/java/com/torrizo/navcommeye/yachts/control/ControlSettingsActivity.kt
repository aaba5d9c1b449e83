/*
 * Edits or deletes one Control record stored in the Realm database named yacht.realm. When a
 * controlID extra is present, onCreate calls read, which loads the record, shows its name and
 * keeps its Realm instance open. Save calls update, which renames the record in a transaction and
 * then calls read again to refresh the screen. Delete asks for confirmation first, then removes
 * the record and goes back to YachtsActivity.
 */
package com.torrizo.navcommeye.yachts.control

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.TextView

import com.torrizo.navcommeye.Extensions.afterTextChanged
import com.torrizo.navcommeye.R
import com.torrizo.navcommeye.yachts.YachtsActivity

import io.realm.Realm
import io.realm.RealmConfiguration

class ControlSettingsActivity : AppCompatActivity() {

    private lateinit var deleteButton: Button
    private lateinit var saveButton: Button
    private lateinit var controlNameTextView: TextView
    private lateinit var control: Control
    private var realm: Realm? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_control_settings)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        deleteButton = findViewById(R.id.deleteButton)
        saveButton = findViewById(R.id.saveButton)
        controlNameTextView = findViewById(R.id.controlNameTextView)
        controlNameTextView.afterTextChanged {
            // Save is enabled only while the typed text differs from the loaded name; after a
            // save, read sets the text back to the stored name, so the strings match and Save is
            // disabled again.
            saveButton.isEnabled = it != control.name
        }
        if (intent.hasExtra("controlID")) {
            // The default 0 is never used, because hasExtra is checked first.
            read(intent.getLongExtra("controlID", 0))
        }

        deleteButton.setOnClickListener {
            val builder = android.support.v7.app.AlertDialog.Builder(this)
            builder.setTitle("Warning")
            builder.setMessage("Do you really want to delete control?")

            builder.setPositiveButton("YES") { _, _ ->
                deleteButtonClick()
            }

            builder.setNeutralButton("Cancel") { _, _ ->
            }
            val alertDialog: android.support.v7.app.AlertDialog = builder.create()
            alertDialog.show()
        }

        val button : Button = findViewById(R.id.saveButton)
        button.setOnClickListener {
            update(control.id, controlNameTextView.text.toString())
        }
    }

    override fun onDestroy() {
        // Closes the instance that read kept open; it is null when no record was loaded.
        realm?.close()
        super.onDestroy()
    }

    fun deleteButtonClick() {
        delete(control.id)
    }

    private fun read(id: Long) {
        val config = RealmConfiguration.Builder()
            .name("yacht.realm")
            .deleteRealmIfMigrationNeeded()
            .build()
        val realm = Realm.getInstance(config)
        // The !! makes an id with no matching record throw, rather than leave control unset.
        control = realm.where(Control::class.java).equalTo("id", id).findFirst()!!
        System.out.print(control)
        controlNameTextView.text = control.name
        title = "Edit ${control.name}"
        // The objects read here stay in use: this instance stays open, the one before is closed.
        this.realm?.close()
        this.realm = realm
    }

    private fun update(id: Long, name: String) {
        val config = RealmConfiguration.Builder()
            .name("yacht.realm")
            .deleteRealmIfMigrationNeeded()
            .build()
        val realm = Realm.getInstance(config)
        realm.beginTransaction()
        val control: Control? = realm.where(Control::class.java).equalTo("id", id).findFirst()
        // If the record no longer exists, control is null and the transaction commits with no
        // change.
        control?.name = name
        realm.commitTransaction()
        realm.close()
        // Reloads through read, so control, the text field and the title show the new name from an
        // open instance.
        read(id)
    }

    private fun delete(id: Long) {
        val config = RealmConfiguration.Builder()
            .name("yacht.realm")
            .deleteRealmIfMigrationNeeded()
            .build()
        val realm = Realm.getInstance(config)
        realm.beginTransaction()
        val control = realm.where(Control::class.java).equalTo("id", id).findFirst()
        control?.deleteFromRealm()
        realm.commitTransaction()
        realm.close()
        val intent = Intent(this, YachtsActivity::class.java)
        // When YachtsActivity is already in the task, CLEAR_TOP finishes the activities above it,
        // this one included, instead of stacking a new copy.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }
}
