/*
 * Draws a row of small circles, one per color entry, each filled with a vertical gradient and
 * outlined by a thin gray ring. setLists stores the entries and invalidates the view so that
 * onDraw repaints. Until a non-empty list is set, only the base image view content is drawn. Each
 * entry's integer start and end colors become hex strings that are parsed into the gradient's two
 * colors. Radius and spacing are fixed dp values, converted to pixels on each draw.
 */
package com.cymezo.idPhotoVerify.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecColorBean
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.idPhotoVerify.util.DensityTool

class LittleCircleView : androidx.appcompat.widget.AppCompatImageView {
    private var paint: Paint? = null
    private var circlePaint: Paint? = null
    private var mDensityUtil: DensityTool? = null
    /**
     * Stroke color of the one-pixel outline drawn around every circle.
     */
    private val roundColor = Color.parseColor("#d3d7da")
    private var lists: List<SpecColorBean>? = null

    companion object {
        /**
         * Both values are in dp and go through dip2px in onDraw to get the pixel radius and gap.
         */
        private val DEFAULT_RADIUS_DP = 7
        private val DEFAULT_SPACE = 7
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        paint = Paint()
        paint!!.isAntiAlias = true
        mDensityUtil = DensityTool(context)
        circlePaint = Paint()
        circlePaint!!.isAntiAlias = true
        circlePaint!!.color = roundColor
        circlePaint!!.style = Paint.Style.STROKE
        circlePaint!!.strokeWidth = 1f
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A null or empty list skips all circle drawing, leaving just the image view's own
        // content.
        if (lists != null && !lists!!.isEmpty()) {
            val radius = mDensityUtil!!.dip2px(DEFAULT_RADIUS_DP.toFloat())
            val space = mDensityUtil!!.dip2px(DEFAULT_SPACE.toFloat())

            for (i in lists!!.indices) {
                val colorBean = lists!![i]
                val startColor = colorBean.start_color
                // Integer.toHexString drops leading zeros, so shorter strings get left-padded to
                // six digits; for example, 0xFF gives "ff", which becomes "#0000ff". Strings of
                // six or more digits are used as they are; eight-digit ones are read by parseColor
                // as #AARRGGBB.
                val startHex = "#" + (if (Integer.toHexString(startColor!!).length < 6) {
                    var j = 0
                    val startPadCount = 6 - Integer.toHexString(startColor).length
                    val startPadding = StringBuilder()
                    while (j < startPadCount) {
                        startPadding.append("0")
                        j++
                    }
                    startPadding
                } else {
                    ""
                }) + Integer.toHexString(startColor)
                // The end color comes from enc_color and is padded the same way as the start
                // color.
                val endColor = colorBean.enc_color
                val endHex = ("#" + (if (Integer.toHexString(endColor!!).length < 6) {
                    var k = 0
                    val endPadCount = 6 - Integer.toHexString(endColor).length
                    val endPadding = StringBuilder()
                    while (k < endPadCount) {
                        endPadding.append("0")
                        k++
                    }
                    endPadding
                } else {
                    ""
                }) + Integer.toHexString(endColor))
                AppLogger.debug("startColor: $startHex endColor: $endHex")
                val startArgb = Color.parseColor(startHex.trim { it <= ' ' })
                val endArgb = Color.parseColor(endHex.trim { it <= ' ' })

                // Both points share one x, so the shading runs vertically from y 0 to 2 *
                // radius, which is the circle's full height.
                val gradient = LinearGradient((radius * 0.5 + radius * i + space * i).toInt().toFloat(), 0f, (radius * 0.5 + radius * i + space * i).toInt().toFloat(), (2 * radius).toFloat(), startArgb, endArgb, Shader.TileMode.MIRROR)
                paint!!.shader = gradient
                // Each step is 2 * radius + space. With 14 px each, centers fall at x 14, 56 and 98, at y 14.
                canvas.drawCircle((2 * radius * i + space * i + radius).toFloat(), radius.toFloat(), radius.toFloat(), paint!!)
                // Draws over the gradient fill at the same center and radius, using the stroke
                // paint to add the outline.
                canvas.drawCircle((2 * radius * i + space * i + radius).toFloat(), radius.toFloat(), radius.toFloat(), circlePaint!!)
            }
        }
    }

    fun setLists(lists: List<SpecColorBean>) {
        // invalidate schedules a redraw, so the new colors appear on the next onDraw.
        this.lists = lists
        invalidate()
    }
}
