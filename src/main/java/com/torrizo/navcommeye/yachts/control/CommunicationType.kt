/*
 * Names two kinds of communication: Lighting and Control.
 */
package com.torrizo.navcommeye.yachts.control

enum class CommunicationType { Lighting, Control }
