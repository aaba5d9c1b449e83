/*
 * Forwards connection, sending and discovery calls to the Communication service that is currently
 * selected, and steps through the configured interfaces while it looks for devices. Assigning
 * interfaces restarts the cycle at the first entry and tells the callback about the new interface.
 * Each discover call passes the names to every service. Two seconds later it either reports names
 * missing from discoverability as not discoverable, once every interface has been tried, or moves
 * to the next interface and discovers again while not connected. The status properties read false
 * whenever no service is selected.
 */
package com.torrizo.navcommeye.services

import android.os.Handler

import com.torrizo.navcommeye.yachts.control.IMessage

class CommunicationService: Communication {
  /**
   * Must not be empty, because the setter makes initializeInterface read index 0 right away.
   */
  var interfaces: Array<CommunicationInterface> = arrayOf(CommunicationInterface.BLUETOOTH)
    set(value) {
      field = value
      this.interfaceIndex = 0
      this.initializeInterface()
    }

  var communicationCallback: CommunicationCallback? = null

  private var services: Array<Communication> = arrayOf()
  private var connectionService: Communication? = null
  private var communicationInterface: CommunicationInterface? = null
  private var discoverability = mapOf<String, Communication>()
  private var didDiscover = false
  private var interfaceIndex = 0
  private var deviceNames: Set<String> = setOf()
  private var didTryAllInterfaces = false

  override val isConnected get(): Boolean {
    return this.connectionService?.isConnected ?: false
  }

  override val isSupported get(): Boolean {
    return this.connectionService?.isSupported ?: false
  }

  override val isEnabled get(): Boolean {
    return this.connectionService?.isEnabled ?: false
  }

  override fun connect(deviceName: String, communicationType: CommunicationType) {
    // The previous service is released before a new one is chosen, even when the same service ends
    // up being picked again.
    this.connectionService?.disconnect()

    // Devices that were never discovered fall back to the first service, if there is one.
    this.connectionService = this.discoverability[deviceName]
        ?: this.services.firstOrNull()

    this.connectionService?.connect(deviceName, communicationType)
  }

  override fun send(message: IMessage) {
    this.connectionService?.send(message)
  }

  override fun startSending(message: IMessage) {
    this.connectionService?.startSending(message)
  }

  override fun stopSending(message: IMessage) {
    this.connectionService?.stopSending(message)
  }

  override fun discover(deviceNames: Set<String>) {
    this.deviceNames = deviceNames

    this.services.forEach {
      it.discover(this.deviceNames)
    }

    // The no-argument Handler posts to the calling thread's Looper, so discover must run on a
    // thread that has one.
    Handler().postDelayed(
        {
          if (this.didTryAllInterfaces) {
            this.deviceNames
                .filterNot {
                  this.discoverability.keys.contains(it)
                }
                .forEach { deviceName ->
                  this.communicationCallback
                      ?.onDidChangeDiscoverability(
                          DiscoverabilityState.NOT_DISCOVERABLE,
                          deviceName
                      )
                }
          } else if (!this.isConnected) {
            this.initializeInterface()
            this.discover(this.deviceNames)
          }
        },
        2_000
    )
  }

  override fun disconnect() {
    // Clearing this flag lets the next delayed discovery check move to another interface instead
    // of reporting devices as not discoverable.
    this.didTryAllInterfaces = false
    this.connectionService?.disconnect()
  }

  private fun initializeInterface() {
    val communicationInterface = this.interfaces[this.interfaceIndex]
    this.communicationInterface = communicationInterface
    this.interfaceIndex++

    if (this.interfaceIndex >= this.interfaces.size) {
      this.interfaceIndex = 0
      this.didTryAllInterfaces = true
    }

    when (communicationInterface) {
      CommunicationInterface.BLUETOOTH -> {
        // No services are provided for this interface
        this.services = arrayOf()
      }
      else -> {}
    }

    this.communicationCallback?.onDidChangeInterface(communicationInterface)
  }
}
