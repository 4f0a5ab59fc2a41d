/*
 * Screen metrics read from the context's resources. dp2px hands the conversion to DensityTool.
 */
package com.cymezo.idPhotoVerify.util

import android.content.Context

object ScreenUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun dp2px(context: Context, dp: Int): Int = DensityTool(context).dip2px(dp.toFloat())
}
