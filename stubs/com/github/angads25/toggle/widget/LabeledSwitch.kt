// Stand-in for the toggle switch of com.github.angads25:toggle (LabeledSwitch), not served by the registry.
package com.github.angads25.toggle.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** An ON/OFF switch: a tap flips it and tells the listener; setting isOn from code does not. */
class LabeledSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun interface OnToggledListener {
        fun onSwitched(toggleableView: LabeledSwitch, isOn: Boolean)
    }

    private var listener: OnToggledListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var isOn = false
        set(value) { field = value; invalidate() }

    init {
        isClickable = true
        setOnClickListener {
            // A tap flips the state and redraws the thumb at its new end at once, while the
            // library's switch slides it across with an animation.
            isOn = !isOn
            listener?.onSwitched(this, isOn)
        }
    }

    fun setOnToggledListener(l: OnToggledListener?) { listener = l }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat(); val h = height.toFloat(); val r = h / 2
        paint.color = if (isOn) 0xFF2E7D32.toInt() else 0xFF9E9E9E.toInt()
        canvas.drawRoundRect(RectF(0f, 0f, w, h), r, r, paint)
        paint.color = Color.WHITE
        canvas.drawCircle(if (isOn) w - r else r, r, r * 0.8f, paint)
        paint.textSize = h * 0.4f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(if (isOn) "ON" else "OFF", if (isOn) (w - h) / 2 else w - (w - h) / 2 , r + paint.textSize / 3, paint)
    }
}
