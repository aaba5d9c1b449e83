/*
 * Transport contract that BluetoothService implements: connection queries, connect and discover by
 * name, one-off or repeated sending, and disconnect.
 */
package com.torrizo.navcommeye.services

import com.torrizo.navcommeye.yachts.control.IMessage

interface Communication {
    val isConnected: Boolean
    val isSupported: Boolean
    val isEnabled: Boolean
    fun connect(deviceName: String, communicationType: CommunicationType)
    fun send(message: IMessage)
    fun startSending(message: IMessage)
    fun stopSending(message: IMessage)
    fun disconnect()
    fun discover(deviceNames: Set<String>)

}
