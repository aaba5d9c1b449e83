/*
 * Power and permission states a device can report, from unknown to powered on.
 */
package com.torrizo.navcommeye.services

enum class DeviceState {
  UNKNOWN,
  RESETTING,
  UNSUPPORTED,
  UNAUTHORIZED,
  POWERED_OFF,
  POWERED_ON
}
