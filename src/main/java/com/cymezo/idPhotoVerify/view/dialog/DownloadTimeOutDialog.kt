/*
 * Shows a non-cancelable dialog with a transparent window background, whose close button and close
 * icon both send taps through CloseButtonListener to the given OnCloseClickListener.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.widget.Button
import android.widget.ImageView

import com.cymezo.photograph.R

class DownloadTimeOutDialog(context: Context, clickListener: OnCloseClickListener) : Dialog(context) {

    interface OnCloseClickListener {
        fun onClick() {}
    }

    private val closeButton: Button
    private val closeIcon: ImageView

    init {
        // Alpha 0 makes the window background transparent, so only the layout's own shapes show.
        // setContentView must run before the findViewById calls below.
        window!!.setBackgroundDrawable(ColorDrawable(0))
        setContentView(R.layout.dialog_download)
        closeButton = findViewById(R.id.dialog_close_button)
        closeIcon = findViewById(R.id.close_icon)
        // listeners
        closeButton.setOnClickListener(CloseButtonListener(clickListener))
        closeIcon.setOnClickListener(CloseButtonListener(clickListener))

        this.setCancelable(false)
    }
}
