/*
 * Shows a fixed two-option prompt that takes no arguments and has no text to fill in. Both options
 * dismiss it, and only the commit option then calls commit() on the listener given to
 * setClickListener.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.photograph.R

class DeleteTipDialog : DialogFragment() {
    /**
     * Assigned in onCreateView; reading either field before the view is created throws.
     */
    private lateinit var cancel: TextView
    private lateinit var commit: TextView
    private var customDialogListener: CustomDialogListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        AppLogger.debug("onCreateView")
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.delete_tip_dialog_layout, container, false)
        cancel = view.findViewById<View>(R.id.custom_dialog_cancel) as TextView
        commit = view.findViewById<View>(R.id.custom_dialog_commit) as TextView
        // This tap only dismisses; the listener's cancel() is never called from this class.
        cancel.setOnClickListener {
            dismiss()
        }
        commit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // dismiss happens first, then the optional listener is told.
                dismiss()
                if (customDialogListener != null) customDialogListener!!.commit()
            }
        })
        return view
    }

    interface CustomDialogListener {
        fun cancel()
        fun commit()
    }

    fun setClickListener(customDialogListener: CustomDialogListener) {
        this.customDialogListener = customDialogListener
    }

    companion object {
        fun newInstance(): DeleteTipDialog {
            // The Bundle stays empty, since nothing in this class reads arguments.
            val bundle = Bundle()
            val dialog = DeleteTipDialog()
            dialog.arguments = bundle
            return dialog
        }
    }
}
