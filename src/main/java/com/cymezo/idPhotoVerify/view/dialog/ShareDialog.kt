/*
 * Builds a share dialog with a transparent window background. Its single button forwards clicks to
 * the caller's listener through ShareClickForwarder.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.widget.LinearLayout

import com.cymezo.photograph.R

/**
 * 分享对话框，点击分享按钮时回调 [OnShareClickListener.onClick]
 */
class ShareDialog(context: Context, clickListener: OnShareClickListener)
    : Dialog(context) {

    private val dialogShareBtn: LinearLayout//分享

    init {
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        window!!.setBackgroundDrawable(ColorDrawable(0))
        setContentView(R.layout.dialog_share)


        dialogShareBtn = findViewById(R.id.dialog_share_btn)


        val forwarder = ShareClickForwarder(clickListener)


        dialogShareBtn.setOnClickListener(forwarder)

    }

    interface OnShareClickListener {
        fun onClick()
    }
}
