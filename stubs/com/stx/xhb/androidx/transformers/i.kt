// Stand-in for one of XBanner's page transformers (obfuscated com.stx.xhb.androidx.transformers.i), not served by the registry.
package com.stx.xhb.androidx.transformers

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/** Zoom-fade: side pages shrink to 85% and fade to half. */
class i : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val f = 1f - minOf(abs(position), 1f)
        page.scaleX = 0.85f + 0.15f * f
        page.scaleY = page.scaleX
        page.alpha = 0.5f + 0.5f * f
    }
}
