/*
 * A single Robolectric test checks three things. The running application is NavcommEyeApplication,
 * and data written through the default Realm configuration can be read through one named
 * yacht.realm. The activity the manifest marks as launcher also shows the stored yacht in its
 * RecyclerView.
 */
package com.torrizo.navcommeye

import android.app.Activity
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.torrizo.navcommeye.yachts.Yacht
import io.realm.Realm
import io.realm.RealmConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherShowsTheYachtsKeptInYachtRealm() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is NavcommEyeApplication)

        // What the default configuration stores is what the screens that open yacht.realm read.
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        realm.createObject(Yacht::class.java, 1).name = "Sea Breeze"
        realm.commitTransaction()
        // A second configuration that sets only the file name finds the same yacht, so both
        // configurations point at one file.
        val byName = Realm.getInstance(RealmConfiguration.Builder().name("yacht.realm").build())
        assertEquals("Sea Breeze", byName.where(Yacht::class.java).equalTo("id", 1L).findFirst()!!.name)

        // The launcher is resolved from the package manager rather than named, so the test follows
        // whichever activity the manifest declares.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        // Runs the work posted to the main looper, such as list loading, before the list is read.
        shadowOf(Looper.getMainLooper()).idle()

        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Exactly one card, and the first laid-out child shows the stored name.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Sea Breeze", list.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())
    }
}
