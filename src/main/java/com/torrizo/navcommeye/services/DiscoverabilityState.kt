/*
 * Whether a device was found; discovery reports NOT_DISCOVERABLE for names it never found.
 */
package com.torrizo.navcommeye.services

enum class DiscoverabilityState {
  DISCOVERABLE,
  NOT_DISCOVERABLE
}
