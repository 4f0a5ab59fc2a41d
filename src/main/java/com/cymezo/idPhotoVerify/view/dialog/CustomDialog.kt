/*
 * Shows a two-button prompt whose title, message, cancel-button visibility and button styling come
 * from fragment arguments. newInstance packs four values into a Bundle, onCreate copies them into
 * fields, and onCreateView inflates the layout and applies them, so the arguments must be set
 * before the fragment is created. Either button first dismisses the dialog and then calls the
 * matching method on the listener given to setClickListener, if there is one.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cymezo.photograph.R

class CustomDialog : DialogFragment() {
    private var cancel: Button? = null
    private var commit: Button? = null
    private var llTitle: LinearLayout? = null
    private var title: String? = null
    private var message: String? = null
    /**
     * Picks a button styling preset in onCreateView; only 0 to 3 are handled, and any other value
     * leaves the buttons as the layout defines them.
     */
    private var status = 0
    /**
     * Compared only against View.GONE, which hides the cancel button and shrinks the message text;
     * any other value, including the default 0, keeps cancel visible.
     */
    private var visible = 0
    private var customDialogListener: CustomDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This throws if the fragment was built without arguments, for example through the plain
        // constructor instead of newInstance; a missing key gives a null string or an int of 0.
        arguments!!.let {
            title = it.getString("title")
            message = it.getString("message")
            visible = it.getInt("visible")
            status = it.getInt("status")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Must run before the dialog window is shown, so that only the inflated layout appears,
        // with no system title bar.
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.custom_dialog_layout, container, false)
        cancel = view.findViewById<View>(R.id.custom_dialog_cancel) as Button
        commit = view.findViewById<View>(R.id.custom_dialog_commit) as Button
        llTitle = view.findViewById<View>(R.id.customer_rl_container) as LinearLayout
        if (visible == View.GONE) {
            cancel!!.visibility = View.GONE
        } else cancel!!.visibility = View.VISIBLE
        // Commit and cancel each get their own styling lambda, so a preset can restyle one button
        // and relabel it without touching the other.
        val applyCommitStyle: (String) -> Unit = {
            commit!!.background = resources.getDrawable(R.drawable.dialog_button_theme)
            commit!!.setTextColor(Color.parseColor("#FFFFFFFF"))
            commit!!.text = it
        }

        val applyCancelStyle: (String) -> Unit = {
            cancel!!.background = resources.getDrawable(R.drawable.dialog_button_gary)
            cancel!!.setTextColor(Color.parseColor("#FF222222"))
            cancel!!.text = it

        }

        // Example: status 3 hides the title row and gives both buttons filled styles and new
        // labels; status 1 or 2 relabels only commit, leaving cancel as laid out.
        when (status) {
            0 -> {
                commit!!.background = resources.getDrawable(R.drawable.dialog_button_white)
                cancel!!.background = resources.getDrawable(R.drawable.dialog_button_white)
            }
            1 -> {
                applyCommitStyle("确定")
            }

            2 -> {
                applyCommitStyle("我知道了")

            }
            3 -> {
                llTitle!!.visibility = View.GONE
                applyCommitStyle("去拍摄")
                applyCancelStyle("换背景")
            }
        }


        val textTitle = view.findViewById<View>(R.id.custom_dialog_tv_tip) as TextView
        textTitle.text = title
        val textMessage = view.findViewById<View>(R.id.custom_dialog_message) as TextView

        // Only applies when the cancel button is hidden, so single-button prompts use 12sp message
        // text.
        if (visible == View.GONE) textMessage.textSize = 12f
        textMessage.text = message
        // dismiss runs before the callback, so the listener is called while the dialog is already
        // closing.
        cancel!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
                if (customDialogListener != null) customDialogListener!!.cancel()
            }
        })
        commit!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {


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

    /**
     * The listener is kept only in a field and is not written to the arguments Bundle.
     */
    fun setClickListener(customDialogListener: CustomDialogListener) {
        this.customDialogListener = customDialogListener
    }

    companion object {
        /**
         * visible should be a View visibility constant and status one of the presets handled in
         * onCreateView.
         */
        fun newInstance(
            title: String,
            message: String,
            visible: Int,
            status: Int
        ): CustomDialog {
            val dialog = CustomDialog()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("message", message)
            bundle.putInt("visible", visible)
            bundle.putInt("status", status)
            dialog.arguments = bundle
            return dialog
        }
    }
}
