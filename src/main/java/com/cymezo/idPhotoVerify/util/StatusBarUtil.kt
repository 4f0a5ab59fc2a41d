package com.cymezo.idPhotoVerify.util

import android.app.Activity
import android.os.Build
import android.view.View

object StatusBarUtil {
    // A translucent status bar that content can be laid out behind.
    fun isSupported(activity: Activity): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

    // Pads the view down by the status bar height.
    fun setStatusBarPadding(view: View) {
        val res = view.resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) res.getDimensionPixelSize(id) else 0
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }
}
