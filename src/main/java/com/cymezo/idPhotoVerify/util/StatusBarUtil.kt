/*
 * Changes an activity window's status bar according to the API level. Translucent or transparent
 * bars let content draw behind the bar, and setStatusBarPadding then moves a view below it. Both
 * apply methods pick their branch from Build.VERSION.SDK_INT, so the same call does different
 * things on different devices and should be made before content that depends on it is laid out.
 */
package com.cymezo.idPhotoVerify.util

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.cymezo.photograph.R

/**
 * Status bar helpers: a translucent or transparent bar, and padding below it.
 */
object StatusBarUtil {
    // A translucent status bar that content can be laid out behind.
    fun isSupported(activity: Activity): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

    // Pads the view down by the status bar height.
    fun setStatusBarPadding(view: View) {
        val res = view.resources
        // The height comes from the framework's status_bar_height dimen. An id of 0 means the
        // dimen was not found, and the height is then 0, which leaves the padding unchanged.
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) res.getDimensionPixelSize(id) else 0
        // Adds to the current top padding, so each further call pads the view again. Call it once
        // per view.
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    /**
     * 加亮状态栏图标和字体颜色
     * Setting up the status bar background and text/icon color is only possible in
     * Android 4.4 (API version 19) and above. You also need to change the content of the status bar.
     * So your content goes behind the status bar
     */
    @SuppressLint("ObsoleteSdkInt")
    fun applyTranslucentStatusBar(activity: Activity) {
        // Logs the level first; each branch below then logs which range it matched.
        AppLogger.debug("SDK_INT:" + Build.VERSION.SDK_INT)
        // Only API 19 and 20 get the translucent flag, because Window.statusBarColor does not
        // exist before API 21.
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {//4.4以上-5.0以下
            AppLogger.debug("KITKAT：SDK_INT:" + Build.VERSION.SDK_INT)
            val window = activity.window
            // On API 19 and 20 this flag draws content under a translucent bar, so views at the
            // top need setStatusBarPadding to stay visible.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT && Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {//5.0以上-6.0以下
            AppLogger.debug("LOLLIPOP：SDK_INT:" + Build.VERSION.SDK_INT)
            if("graph" == "zuimei"){
                val window = activity.window
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.themeColor)
            }
        } else if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT && Build.VERSION_CODES.P >= Build.VERSION.SDK_INT) {//6.0以上-9.0以下
            AppLogger.debug("M：SDK_INT:" + Build.VERSION.SDK_INT)
            if("graph" == "zuimei"){
                activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
                activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.themeColor)
            }
        } else {
            // API levels below 19 and above 28 only log here; the window is not changed.
            AppLogger.debug("else：SDK_INT:" + Build.VERSION.SDK_INT)
        }
    }


    /**
     * 背景为浅色，字体设为深色
     * Setting up the status bar background and text/icon color is only possible in
     * Android 4.4 (API version 19) and above. You also need to change the content of the status bar.
     * So your content goes behind the status bar
     */
    @SuppressLint("ObsoleteSdkInt")
    fun applyTransparentStatusBar(activity: Activity) {
        // These checks are separate ifs, but their SDK ranges do not overlap, so at most one of
        // them runs per call.
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT) {
            // API 19 and 20 cannot set a bar colour, so the translucent flag is the closest they
            // get to a transparent bar.
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT && Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
            val window = activity.window
            // The translucent flag must be cleared and DRAWS_SYSTEM_BAR_BACKGROUNDS added, or
            // statusBarColor has no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN lays the content out behind the status bar and
            // keeps the insets stable when the bars show or hide.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // A transparent colour lets the content drawn behind the bar show through.
            activity.window.statusBarColor = Color.TRANSPARENT
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Assigning replaces every earlier systemUiVisibility flag, such as LAYOUT_FULLSCREEN.
            // On M and above only the icons turn dark; the bar colour is left as the theme sets
            // it.
            activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

}
