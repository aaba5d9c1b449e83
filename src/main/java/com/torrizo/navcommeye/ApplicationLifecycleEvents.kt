/*
 * Callbacks that AppLifecycleTracker calls on a started or stopped activity implementing this
 * interface.
 */
package com.torrizo.navcommeye

interface ApplicationLifecycleEvents {
    fun onApplicationEnteredForeground()
    fun onApplicationEnteredBackground()
}
