package com.torrizo.navcommeye.services

/**
 * Every hook defaults to doing nothing, so subclasses override only the events they need. The when
 * blocks name each state.
 */
abstract class BluetoothServiceCallback {
    open fun onDidChangeConnectionState(state: ConnectionState) {
        when (state) {
            ConnectionState.CONNECTED -> {
            }
            ConnectionState.DISCONNECTED -> {
            }
            ConnectionState.CONNECTING -> {
            }
            ConnectionState.UNKNOWN -> {
            }
        }
    }

    open fun onDidChangeDeviceState(state: DeviceState) {
        when (state) {
            DeviceState.IDLE -> {
            }
            DeviceState.MOVING -> {
            }
            DeviceState.UNKNOWN -> {
            }
        }
    }

    open fun onDidReceiveHeartBeatReplay(value: HeartBeat) {
    }

    open fun onDidUpdateSignalStrengthForConnectedDevice(signal: SignalStrength) {
    }

    open fun onDidChangeDiscoverabilityState(state: DiscoverabilityState, forPeripheral: String) {
    }
}
