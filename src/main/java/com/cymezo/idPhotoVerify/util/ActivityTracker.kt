/*
 * Keeps a list of live activities in creation order, adding each one in onActivityCreated and
 * dropping it in onActivityDestroyed. It finishes activities from the top of that list on request,
 * and holds a reference to every activity until it is destroyed.
 */
package com.cymezo.idPhotoVerify.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * The stack of live activities, filled by IDApplication's lifecycle callbacks.
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks {

    private val activities = ArrayList<Activity>()

    // Leaves the screen on top; the caller applies its own transition.
    fun finishTransition() {
        // finish only asks the system to close the activity; its entry leaves the list later, in
        // onActivityDestroyed. An empty list does nothing.
        activities.lastOrNull()?.finish()
    }

    // Leaves every screen above the newest one of type cls (only the top one when there is none).
    fun finishAbove(cls: Class<*>) {
        // Example: with the stack Main, Camera, Edit, Preview and cls Camera, this finishes Edit
        // and Preview. If the top is itself a cls, the result is empty and nothing finishes.
        val above = activities.takeLastWhile { !cls.isInstance(it) }
        (if (above.size < activities.size) above else activities.takeLast(1)).forEach { it.finish() }
    }

    fun finishAll() {
        // Loops over a copy so that removals made by onActivityDestroyed cannot change the list
        // while it is being walked.
        for (activity in ArrayList(activities)) activity.finish()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
