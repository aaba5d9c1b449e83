/*
 * Unpacks the low six bits of value into flags; for example, 0x05 sets s1 and s3.
 */
package com.torrizo.navcommeye.services

class Inputs(value: Int) {
  var s1 = 0x01 and value != 0
  var s2 = 0x02 and value != 0
  var s3 = 0x04 and value != 0
  var s4 = 0x08 and value != 0
  var s5 = 0x10 and value != 0
  var s = 0x20 and value != 0
}
