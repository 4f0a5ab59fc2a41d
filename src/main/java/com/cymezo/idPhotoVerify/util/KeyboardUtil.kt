/*
 * Registers a global layout listener on the window's decor view. It reports only changes between
 * shown and hidden, never repeated layouts in the same state.
 */
package com.cymezo.idPhotoVerify.util

import android.app.Activity
import android.graphics.Rect

/**
 * Tells when the soft keyboard opens or closes, from the visible height of the window.
 */
object KeyboardUtil {

    interface OnKeyboardListener {
        fun onKeyboardShown(keyboardHeight: Int)
        fun onKeyboardHidden(keyboardHeight: Int)
    }

    fun setKeyboardListener(activity: Activity, listener: OnKeyboardListener) {
        val root = activity.window.decorView
        var shown = false
        // shown is captured per call and starts false, so no hidden callback fires until the
        // keyboard has first been shown. Each call adds another listener.
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect()
            root.getWindowVisibleDisplayFrame(visible)
            // Example: a 2000 px root with its visible bottom at 1200 gives 800, which is above
            // 500, so it counts as shown.
            val keyboardHeight = root.rootView.height - visible.bottom
            // More than a quarter of the screen covered counts as the keyboard.
            val nowShown = keyboardHeight > root.rootView.height / 4
            if (nowShown != shown) {
                shown = nowShown
                if (nowShown) listener.onKeyboardShown(keyboardHeight) else listener.onKeyboardHidden(keyboardHeight)
            }
        }
    }
}
