package com.torrizo.navcommeye.services

/**
 * Every hook defaults to doing nothing. The when blocks list each enum value, so adding a value to
 * ConnectionState, DeviceState or SignalStrength needs a matching branch here.
 */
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
            ConnectionState.UNKNOWN -> {}
        }
    }

    open fun onDidChangeDeviceState(state: DeviceState) {
        when (state) {
            DeviceState.IDLE -> {}
            DeviceState.MOVING -> {}
            DeviceState.UNKNOWN -> {}
        }
    }


    open fun onDidChangeDiscoverability(state: DiscoverabilityState, forPeripheral : String) {
    }

    /**
     * One callback per update, with one of the five SignalStrength levels.
     */
    open fun onDidUpdateSignalStrengthForConnectedDevice(signal: SignalStrength) {
        when(signal) {
            SignalStrength.GREAT_SIGNAL -> {
            }
            SignalStrength.GOOD_SIGNAL -> {
            }

            SignalStrength.MEDIUM_SIGNAL -> {
            }

            SignalStrength.LOW_SIGNAL -> {
            }

            SignalStrength.EMPTY_SIGNAL -> {
            }
        }
    }

    open fun onDidReceiveStatusReplay(status: HeartBeat) {
    }
}
