/*
 * Realm-stored yacht record keyed by a unique id, holding an optional name and an ordered list of
 * its Control entries.
 */
package com.torrizo.navcommeye.yachts

import com.torrizo.navcommeye.yachts.control.Control
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass

@RealmClass
open class Yacht: RealmObject() {

    @PrimaryKey
    var id: Long = 0
    var name: String? = null
    var controls = RealmList<Control>()
}
