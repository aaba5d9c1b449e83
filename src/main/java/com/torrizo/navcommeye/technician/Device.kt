/*
 * Holds a device's name, discoverability state and signal strength as read-only values that are
 * set once through the secondary constructor.
 */
package com.torrizo.navcommeye.technician

import com.torrizo.navcommeye.services.DiscoverabilityState
import com.torrizo.navcommeye.services.SignalStrength

class Device {

    val name: String
    val state: DiscoverabilityState
    val signalStrength: SignalStrength

    constructor(
        name: String,
        state: DiscoverabilityState,
        signalStrength: SignalStrength
    ) {
        this.name = name
        this.state = state
        this.signalStrength = signalStrength
    }

}
