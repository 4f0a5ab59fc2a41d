// Stand-in for the custom CardView of com.bigman.wmzx.customcardview, not served by the registry.
package com.bigman.wmzx.customcardview.library

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout

/** A frame with a white rounded background and a shadow. */
class CardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        val d = resources.displayMetrics.density
        background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = 6 * d }
        elevation = 3 * d
        clipToOutline = true
    }
}
