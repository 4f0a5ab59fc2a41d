// Stand-in for Android-PickerView's OptionsPickerView (obfuscated c.c.a.h.b_2), not served by the registry.
package c.c.a.h

import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import c.c.a.d.a_2

/** A bottom dialog with three linked wheels; "确定" reports the chosen indexes. */
class b_2(private val b: a_2) {
    private var l1: List<Any?> = emptyList()
    private var l2: List<List<Any?>> = emptyList()
    private var l3: List<List<List<Any?>>> = emptyList()
    private val ctx = b.context
    private val w1 = NumberPicker(ctx)
    private val w2 = NumberPicker(ctx)
    private val w3 = NumberPicker(ctx)
    /**
     * This stub always uses a Dialog, whereas the library by default adds its picker to the
     * activity window's decor view and uses a dialog only when asked.
     */
    private val dialog = Dialog(ctx)

    init {
        for (w in listOf(w1, w2, w3)) {
            w.wrapSelectorWheel = b.cyclic
            w.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            // The centre text colour takes effect only on Android 10 and up, where NumberPicker
            // gained setTextColor, whereas the library's own wheels apply textColorCenter on every
            // version.
            if (android.os.Build.VERSION.SDK_INT >= 29) w.textColor = b.textColorCenter
            w.translationX = b.offset * ctx.resources.displayMetrics.density
        }
        w1.setOnValueChangedListener { _, _, _ -> fill(w2, l2.getOrNull(w1.value), 0); fill(w3, sub3(), 0) }
        w2.setOnValueChangedListener { _, _, _ -> fill(w3, sub3(), 0) }
        fun text(s: String, color: Int, click: (() -> Unit)?) = TextView(ctx).apply {
            text = s; setTextColor(color); gravity = Gravity.CENTER; setPadding(32, 24, 32, 24)
            if (click != null) setOnClickListener { click() }
        }
        val title = LinearLayout(ctx).apply {
            setBackgroundColor(b.titleBgColor)
            addView(text("取消", b.cancelColor) { dialog.dismiss() })
            addView(text(b.title, b.titleColor, null).apply { textSize = b.titleSize.toFloat() },
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(text("确定", b.submitColor) { submit() })
        }
        val wheels = LinearLayout(ctx).apply {
            setBackgroundColor(b.bgColor)
            for (w in listOf(w1, w2, w3)) addView(w, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        dialog.setContentView(LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            addView(View(ctx).apply { setBackgroundColor(b.dividerColor) }, ViewGroup.LayoutParams.MATCH_PARENT, 1)
            addView(wheels)
        })
        dialog.setCanceledOnTouchOutside(b.outSideCancelable)
        dialog.window?.apply {
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawableResource(android.R.color.transparent)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            decorView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    private fun sub3() = l3.getOrNull(w1.value)?.getOrNull(w2.value)

    private fun fill(w: NumberPicker, items: List<Any?>?, select: Int) {
        val names = items.orEmpty().map { it?.toString() ?: "" }.ifEmpty { listOf("") }.toTypedArray()
        w.displayedValues = null
        w.minValue = 0
        w.maxValue = names.size - 1
        w.displayedValues = names
        w.value = select.coerceIn(0, names.size - 1)
    }

    /** setPicker: the second list is per first-level index, the third per first and second. */
    fun <T> b(options1: List<T>?, options2: List<List<T>>?, options3: List<List<List<T>>>?) {
        l1 = options1.orEmpty(); l2 = options2.orEmpty(); l3 = options3.orEmpty()
        fill(w1, l1, b.select1)
        fill(w2, l2.getOrNull(w1.value), b.select2)
        fill(w3, sub3(), b.select3)
    }

    /** show */
    fun l() = dialog.show()

    private fun submit() {
        // Wheels set from code do not fire the change listeners, so the indexes are kept in range here.
        val i1 = w1.value.coerceIn(0, maxOf(0, l1.size - 1))
        val i2 = w2.value.coerceIn(0, maxOf(0, (l2.getOrNull(i1)?.size ?: 1) - 1))
        val i3 = w3.value.coerceIn(0, maxOf(0, (l3.getOrNull(i1)?.getOrNull(i2)?.size ?: 1) - 1))
        dialog.dismiss()
        b.listener.onOptionsSelect(i1, i2, i3, w1)
    }
}
