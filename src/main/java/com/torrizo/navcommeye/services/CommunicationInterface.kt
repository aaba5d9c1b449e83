/*
 * Lists the transports a connection can use; Bluetooth is the only one.
 */
package com.torrizo.navcommeye.services

enum class CommunicationInterface {
    BLUETOOTH
}
