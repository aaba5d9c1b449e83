/*
 * The kind of link that connect asks the chosen service to open.
 */
package com.torrizo.navcommeye.services

enum class CommunicationType {
  LIGHTNING,
  CONTROL
}
