/*
 * Stages of a connection, including the connecting and disconnecting steps in between.
 */
package com.torrizo.navcommeye.services

enum class ConnectionState {
  DISCONNECTED,
  CONNECTING,
  CONNECTED,
  DISCONNECTING
}
