/*
 * Signal levels numbered 0 to 4; from throws NoSuchElementException when no level has the given
 * number.
 */
package com.torrizo.navcommeye.services

enum class SignalStrength(val value: Int) {
  NONE(0),
  POOR(1),
  MODERATE(2),
  GOOD(3),
  EXCELLENT(4);

  companion object {
    fun from(findValue: Int): SignalStrength = SignalStrength.values().first { it.value == findValue }
  }
}
