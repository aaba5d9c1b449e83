/*
 * Listener for a communication layer whose handlers all default to doing nothing, so subclasses
 * override only what they need. It covers the active interface, connection and device state,
 * discoverability, signal strength and status replies carried as HeartBeat values. Each when
 * branch lists every enum value with an empty body.
 */
package com.torrizo.navcommeye.services

abstract class CommunicationCallback {
    open fun onDidChangeInterface(communicationInterface: CommunicationInterface) {
        when (communicationInterface) {
            CommunicationInterface.BLUETOOTH -> {}
        }
    }
    open fun onDidChangeConnectionState(state: ConnectionState) {
        when (state) {
            ConnectionState.CONNECTED -> {}
            ConnectionState.DISCONNECTED -> {}
            ConnectionState.CONNECTING -> {}
            ConnectionState.DISCONNECTING -> {}
        }
    }

    open fun onDidChangeDeviceState(state: DeviceState) {
        when (state) {
            DeviceState.RESETTING -> {}
            DeviceState.UNSUPPORTED -> {}
            DeviceState.UNAUTHORIZED -> {}
            DeviceState.POWERED_OFF -> {}
            DeviceState.POWERED_ON -> {}
            DeviceState.UNKNOWN -> {}
        }
    }


    open fun onDidChangeDiscoverability(state: DiscoverabilityState, forPeripheral : String) {
    }

    open fun onDidUpdateSignalStrengthForConnectedDevice(signal: SignalStrength) {
        when(signal) {
            SignalStrength.EXCELLENT -> {
            }
            SignalStrength.GOOD -> {
            }

            SignalStrength.MODERATE -> {
            }

            SignalStrength.POOR -> {
            }

            SignalStrength.NONE -> {
            }
        }
    }

    open fun onDidReceiveStatusReplay(status: HeartBeat) {
    }
}
