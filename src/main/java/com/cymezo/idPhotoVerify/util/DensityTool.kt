/*
 * Converts display units from the context's display metrics: the companion derives a
 * height-to-width ratio, and dip2px turns dp into pixels.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context
import android.graphics.Point

class DensityTool(private val context: Context) {
  companion object {
    /**
     * 屏幕长宽，
     * 注意，这里获取的屏幕长宽指去掉了导航栏的部分
     * x为宽度，y为高度
     */
    private fun getScreenSize(context: Context): Point {
      val dm = context.resources.displayMetrics
      val width = dm.widthPixels
      val height = dm.heightPixels
      return Point(width, height)
    }

    /**
     * 屏幕纵横比，即height / width
     */
    fun getScreenAspectRatio(context: Context): Float {
      val p = getScreenSize(context)
      // For example, 2340 by 1080 pixels gives about 2.17.
      return p.y / p.x.toFloat()
    }
  }

  // density 转 px
  fun dip2px(dpValue: Float): Int {
    val scale: Float = context.resources.displayMetrics.density
    // Adding 0.5 rounds positive values: 10 dp at density 2.75 gives 28.
    return (dpValue * scale + 0.5f).toInt()
  }
}
