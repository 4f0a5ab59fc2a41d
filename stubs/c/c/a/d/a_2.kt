// Stand-in for Android-PickerView's OptionsPickerBuilder (obfuscated c.c.a.d.a_2), not served by the registry.
package c.c.a.d

import android.content.Context
import android.graphics.Color
import c.c.a.f.e_2
import c.c.a.h.b_2

/** Collects the picker settings; each comment gives the PickerView name. */
class a_2(val context: Context, val listener: e_2) {
    var title = ""
    var titleSize = 18
    var dividerColor = Color.LTGRAY
    var select1 = 0
    var select2 = 0
    var select3 = 0
    var titleBgColor = Color.WHITE
    var bgColor = Color.WHITE
    var titleColor = Color.BLACK
    var submitColor = Color.BLUE
    var cancelColor = Color.BLUE
    var textColorCenter = Color.BLACK
    var outSideCancelable = true
    var cyclic = false
    var offset = 0

    /** setTitleText */
    fun c(text: String) = apply { title = text }
    /** setTitleSize */
    fun d(size: Int) = apply { titleSize = size }
    /** setDividerColor */
    fun e(color: Int) = apply { dividerColor = color }
    /** setSelectOptions(option1, option2) */
    fun a(option1: Int, option2: Int) = apply { select1 = option1; select2 = option2 }
    /** setTitleBgColor */
    fun b(color: Int) = apply { titleBgColor = color }
    /** setBgColor */
    fun l(color: Int) = apply { bgColor = color }
    /** setTitleColor */
    fun m(color: Int) = apply { titleColor = color }
    /** setSubmitColor */
    fun c(color: Int) = apply { submitColor = color }
    /** setCancelColor */
    fun i(color: Int) = apply { cancelColor = color }
    /** setTextColorCenter */
    fun j(color: Int) = apply { textColorCenter = color }
    /** setOutSideCancelable */
    fun c(cancelable: Boolean) = apply { outSideCancelable = cancelable }
    /** setCyclic */
    fun a(cyclic: Boolean) = apply { this.cyclic = cyclic }
    /** setTextXOffset: horizontal offset of the wheel texts in dp */
    fun f(offset: Int) = apply { this.offset = offset }
    /** build */
    fun a(): b_2 = b_2(this)
}
