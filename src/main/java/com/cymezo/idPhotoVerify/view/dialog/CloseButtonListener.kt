/*
 * Adapts the dialog's no-argument OnCloseClickListener to View.OnClickListener, so one listener
 * can serve several close views.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.view.View

import com.cymezo.idPhotoVerify.view.dialog.DownloadTimeOutDialog.OnCloseClickListener

/**
 * Forwards any click to the shared listener and ignores which view was clicked.
 */
internal class CloseButtonListener(private val listener: OnCloseClickListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener.onClick()
    }
}
