/*
 * Status exposed by a heartbeat; every field may be null except voltage, which is always present.
 */
package com.torrizo.navcommeye.services

import com.torrizo.navcommeye.yachts.control.PasarelaType

import kotlin.UInt

interface HeartBeat {
  val analog: UInt?
  val calibrationMax: UInt?
  val calibrationMin: UInt?
  val calibrationZero: UInt?
  val inputs: Inputs?
  val keyboardStatus: Int?
  val lightStatus: Int?
  val pasarelaType: PasarelaType?
  val valves: Valves?
  val voltage: Float
}
