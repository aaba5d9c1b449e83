/*
 * At process start, installs the foreground and background tracker and sets as the default a Realm
 * named yacht.realm, which is deleted rather than migrated when its schema changes.
 */
package com.torrizo.navcommeye

import android.app.Application
import io.realm.Realm
import io.realm.RealmConfiguration

class NavcommEyeApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(
            AppLifecycleTracker()
        )
        Realm.init(this);
        val config = RealmConfiguration.Builder()
            .name("yacht.realm")
            .deleteRealmIfMigrationNeeded()
            .build()
        Realm.setDefaultConfiguration(config)
    }
}
