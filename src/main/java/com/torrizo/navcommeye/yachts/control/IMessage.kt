/*
 * Gives each outgoing message its wire frame as an IntArray of values.
 */
package com.torrizo.navcommeye.yachts.control

interface IMessage {
    val data: IntArray
}
