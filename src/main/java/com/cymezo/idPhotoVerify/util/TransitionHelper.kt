/*
 * Delegates to ActivityTracker.finishAbove. When no camera screen is in the stack, only the top
 * screen closes.
 */
package com.cymezo.idPhotoVerify.util

import com.cymezo.idPhotoVerify.main.NewCameraActivity

/**
 * Back navigation for "retake": leaves the screens above the camera (the touch-up screen too).
 */
object TransitionHelper {
    fun goBack() = ActivityTracker.finishAbove(NewCameraActivity::class.java)
}
