/*
 * A DialogFragment with confirm and cancel buttons that report to an optional listener.
 * newInstance reuses one shared instance held in the companion. When the view is created, the
 * cancel button is hidden if ActivityStringHelper.cancelFlag() returns 0. A cancel click is
 * recorded through that helper before the listener is told.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.cymezo.idPhotoVerify.util.ActivityStringHelper
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.photograph.R

class TipDialog : DialogFragment() {



    interface CustomDialogListener{
        fun commit()
        fun cancel()
    }

    private var customDialogListener:CustomDialogListener?=null

    private lateinit var commit:TextView
    private lateinit var cancel:TextView

    companion object{
        var fragment:DialogFragment?=null
        fun newInstance():TipDialog{
            val bundle = Bundle()
            // Only the first call creates a TipDialog; later calls return the same object with a
            // fresh empty Bundle.
            if(fragment==null){
                fragment = TipDialog()
            }
            fragment!!.arguments=bundle
            return fragment as TipDialog
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AppLogger.debug("onCreateView")
        // This runs before the content view is set on the dialog, which is when window features
        // can still be requested.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView: View = inflater.inflate(R.layout.tip_dialog_layout,container,false)

        val stringHelper = ActivityStringHelper(context!!)
        cancel = contentView.findViewById<View>(R.id.custom_dialog_cancel) as TextView
        if(stringHelper.cancelFlag() == 0){
            cancel.visibility = View.GONE
        }
        commit = contentView.findViewById<View>(R.id.custom_dialog_commit) as TextView
        cancel.setOnClickListener {
            dismiss()
            stringHelper.recordCancel()
            customDialogListener?.cancel()
        }
        // Both branches dismiss; commit is delivered only when a listener was set.
        commit.setOnClickListener {
            if(customDialogListener!=null){
                dismiss()
                customDialogListener?.commit()
            }else{
                dismiss()
            }
        }
        return contentView
    }

    fun setClickListener(customDialogListener: CustomDialogListener){
        this.customDialogListener=customDialogListener
    }
}
