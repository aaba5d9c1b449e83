/*
 * Tells a started activity that implements ApplicationLifecycleEvents when the app as a whole
 * moves between foreground and background. It counts only those activities, so each start must be
 * paired with a stop for the count to return to zero.
 */
package com.torrizo.navcommeye

import android.app.Activity
import android.app.Application
import android.os.Bundle

class AppLifecycleTracker() : Application.ActivityLifecycleCallbacks {
    private var numStarted = 0;

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {
        if (activity is ApplicationLifecycleEvents) {
            // Fires only on the 0→1 step; when one tracked activity starts before the previous one
            // stops, the app gets no foreground callback.
            if (numStarted == 0) {
                activity.onApplicationEnteredForeground()
            }
            numStarted++
        }
    }

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStopped(activity: Activity) {
        if (activity is ApplicationLifecycleEvents) {
            numStarted--
            if (numStarted == 0) {
                activity.onApplicationEnteredBackground()
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
}
