/*
 * Keeps a weak reference to the application context for code with no context of its own, and
 * registers ActivityTracker so it sees every activity's lifecycle.
 */
package com.cymezo.idPhotoVerify

import android.app.Application
import android.content.Context
import com.cymezo.idPhotoVerify.util.ActivityTracker
import java.lang.ref.WeakReference

/**
 * The application: holds the app context for code without one, and keeps the activity stack
 * (ActivityTracker) through lifecycle callbacks.
 */
class IDApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = WeakReference(applicationContext)
        registerActivityLifecycleCallbacks(ActivityTracker)
    }

    companion object {
        /**
         * Holds null until onCreate runs, so a get() before then returns null.
         */
        var appContext: WeakReference<Context> = WeakReference<Context>(null)
    }
}
