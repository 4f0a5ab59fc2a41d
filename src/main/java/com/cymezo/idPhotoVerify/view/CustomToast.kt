/*
 * Shows a toast with two lines of text: the constructor inflates a custom layout, fills its two
 * text views and attaches the layout to a new Toast. makeText only forwards to the constructor.
 * Nothing appears until show is called.
 */
package com.cymezo.idPhotoVerify.view

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.cymezo.photograph.R

class CustomToast(context: Context, firstLine: CharSequence, secondLine: CharSequence, duration: Int) {

    private var toast: Toast

    companion object {
        fun makeText(context: Context, firstLine: CharSequence, secondLine: CharSequence, duration: Int): CustomToast {
            return CustomToast(context, firstLine, secondLine, duration)
        }
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_toast_layout, null)
        val firstLineTv = view.findViewById<View>(R.id.custom_toast_first_line_tv) as TextView
        val secondLineTv = view.findViewById<View>(R.id.custom_toast_second_line_tv) as TextView
        firstLineTv.text = firstLine
        secondLineTv.text = secondLine
        toast = Toast(context)
        toast.duration = duration
        toast.view = view

        // Centers the toast both ways with no offset, so it sits in the middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0)
    }

    fun show() {
        toast.show()
    }
}
