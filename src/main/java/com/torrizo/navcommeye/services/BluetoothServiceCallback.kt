/*
 * Receives BluetoothService events through do-nothing defaults, so a subclass overrides only the
 * events it needs. BluetoothService reports connection state, discovered devices, heartbeat
 * replies and signal strength here.
 */
package com.torrizo.navcommeye.services

abstract class BluetoothServiceCallback {
    open fun onDidChangeConnectionState(state: ConnectionState) {
        when (state) {
            ConnectionState.CONNECTED -> {
            }
            ConnectionState.DISCONNECTED -> {
            }
            ConnectionState.CONNECTING -> {
            }
            ConnectionState.DISCONNECTING -> {
            }
        }
    }

    /**
     * The when branches list every device state and do nothing in each.
     */
    open fun onDidChangeDeviceState(state: DeviceState) {
        when (state) {
            DeviceState.RESETTING -> {
            }
            DeviceState.UNSUPPORTED -> {
            }
            DeviceState.UNAUTHORIZED -> {
            }
            DeviceState.POWERED_OFF -> {
            }
            DeviceState.POWERED_ON -> {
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
