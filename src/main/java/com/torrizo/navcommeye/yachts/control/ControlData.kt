/*
 * Plain data holder grouping a device udid with relays, type, keyboard and name.
 */
package com.torrizo.navcommeye.yachts.control

data class ControlData(var udid: String, var relays: ByteArray?, var type: Int, var keyboard: Int?, var name: String?)
