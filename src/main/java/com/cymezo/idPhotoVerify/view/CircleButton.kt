/*
 * Draws a round button entirely in onDraw: a stroked ring, a filled disc inside it and an optional
 * icon centred on the disc. All three are sized from the smaller side of the view and centred, so
 * a non-square view still gets a circle. The setters only change paint or drawable state and call
 * invalidate, so each change shows on the next draw. With more than one colour set, the disc's
 * gradient shader is built again on every draw.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

/**
 * A round colour button: an inner disc (one colour, or a top-to-bottom gradient of several), an
 * outer ring, and optionally an icon on the disc.
 */
class CircleButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val inPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val outPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private var inColors = intArrayOf(Color.WHITE)
    private var inSrc: Drawable? = null

    init {
        // Setting isClickable makes the view take touch events as clicks from the start.
        isClickable = true
        outPaint.color = Color.LTGRAY
    }

    // 0 removes the icon.
    fun setInSrc(resId: Int) {
        inSrc = if (resId == 0) null else ContextCompat.getDrawable(context, resId)
        invalidate()
    }

    fun setInCircleColor(vararg colors: Int) {
        // With no colours the disc falls back to white, so onDraw always finds at least one
        // colour.
        inColors = if (colors.isEmpty()) intArrayOf(Color.WHITE) else colors.copyOf()
        invalidate()
    }

    fun setOutCircleColor(color: Int) {
        outPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = minOf(width, height).toFloat()
        if (size <= 0f) return
        val cx = width / 2f
        val cy = height / 2f
        // For a 120 px view the ring is 10 px wide and is stroked at radius 55, so it fills radii
        // 50 to 60 and stays inside the bounds. The disc gets radius 45, which leaves a 5 px gap
        // to the ring, and the icon is drawn in a 44 px square.
        val ring = size / 12f
        outPaint.strokeWidth = ring
        canvas.drawCircle(cx, cy, size / 2f - ring / 2f, outPaint)
        val radius = size / 2f - ring * 1.5f
        if (inColors.size == 1) {
            inPaint.shader = null
            inPaint.color = inColors[0]
        } else {
            inPaint.shader = LinearGradient(cx, cy - radius, cx, cy + radius, inColors, null, Shader.TileMode.CLAMP)
        }
        canvas.drawCircle(cx, cy, radius, inPaint)
        inSrc?.let {
            val half = (radius / 2f).toInt()
            it.setBounds(cx.toInt() - half, cy.toInt() - half, cx.toInt() + half, cy.toInt() + half)
            it.draw(canvas)
        }
    }
}
