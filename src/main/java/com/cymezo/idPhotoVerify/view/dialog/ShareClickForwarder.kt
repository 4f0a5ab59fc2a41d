/*
 * Adapts a View click into a no-argument share callback, discarding the clicked view.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.view.View

internal class ShareClickForwarder(private val listener: ShareDialog.OnShareClickListener) : View.OnClickListener {
    override fun onClick(view: View?) {
        listener.onClick()
    }
}
