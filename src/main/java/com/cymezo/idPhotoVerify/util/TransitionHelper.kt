package com.cymezo.idPhotoVerify.util

/**
 * Back navigation: leaves the screen on top of ActivityTracker's stack.
 */
object TransitionHelper {
    fun goBack() = ActivityTracker.finishTransition()
}
