/*
 * Shows a non-cancelable privacy-consent fragment dialog. Its text colors the two bracketed
 * agreement titles and makes each one open a bundled HTML page through WebPageLauncher. get()
 * hands out one shared instance held in the companion object. Callers register a
 * LaunchDialogListerner with setOnLaunchDialogListerner, and the pass and back buttons forward
 * their taps to it.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.cymezo.idPhotoVerify.util.WebPageLauncher
import com.cymezo.photograph.R

class LaunchDialog : DialogFragment() {
    companion object {
        private var instance: LaunchDialog? = null
        /**
         * Creates the dialog on the first call and returns that same object on every later call,
         * so a listener set earlier stays attached across shows.
         */
        fun get(): LaunchDialog {
            if (instance == null) {
                instance = LaunchDialog()
            }
            return instance!!
        }
    }

    private var mLaunchDialogListerner: LaunchDialogListerner? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.dialog_launch, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The Dialog exists by this point, and disabling cancel means back presses and outside
        // taps don't close it, so the user has to pick one of the two buttons.
        dialog!!.setCancelable(false)

        var content = "欢迎使用专业证件照相机！专业证件照相机非常重视您的隐私和个人信息保护。所以在您使用专业证件照相机前，请认真的阅读我们的《隐私协议》及《用户协议》，您同意并接受全部条款后方可开始使用专业证件照相机。"
        // Length of the text before the first 《, which is the offset where 《隐私协议》 begins. Every
        // span range below is measured from it.
        val firstTitleStart = content.split("《").toTypedArray()[0].length

        var result = SpannableStringBuilder(content);
        // Each bracketed title is 6 chars. From firstTitleStart, 0..6 is the first title, 6 is "及",
        // and 7..13 is the second. Editing the text shifts these offsets.
        result.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), firstTitleStart, firstTitleStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        result.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), firstTitleStart + 7, firstTitleStart + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val textView: TextView = this.view!!.findViewById(R.id.tv_content)

        // ClickableSpans only receive taps when the TextView uses LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance())
        // Uses the same range as the first color span, so the colored text and the tap area match
        // exactly.
        result.setSpan(TextClick(), firstTitleStart, firstTitleStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        result.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebPageLauncher.openWebPage("file:///android_asset/user/index.html", widget.context)
            }

            // Not calling super keeps the ForegroundColorSpan color instead of the link color and
            // removes the default underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, firstTitleStart + 7, firstTitleStart + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        textView.setText(result)

        this.view!!.findViewById<TextView>(R.id.tv_pass).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Taps made before a listener is registered do nothing.
                if (mLaunchDialogListerner != null) mLaunchDialogListerner!!.goClick()
            }
        })
        this.view!!.findViewById<TextView>(R.id.tv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mLaunchDialogListerner != null) mLaunchDialogListerner!!.cancelClick()
            }
        })
    }

    class TextClick : ClickableSpan() {
        override fun onClick(widget: View) {
            when ("huawei") {
                "huawei" ->   WebPageLauncher.openWebPage("file:///android_asset/dist_yiguang/index.html", widget.context)
                else -> WebPageLauncher.openWebPage("file:///android_asset/privacy/index.html", widget.context)
            }

        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    fun setOnLaunchDialogListerner(listerner: LaunchDialog.LaunchDialogListerner) {
        mLaunchDialogListerner = listerner
    }

    interface LaunchDialogListerner {
        fun goClick()
        fun cancelClick()
    }
}
