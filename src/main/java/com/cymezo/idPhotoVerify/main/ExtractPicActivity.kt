/*
 * Shows the finished ID photos in a horizontally paged list and gives the user three ways to
 * export them: a download popup with an extraction code, a save-to-gallery popup and an email
 * popup. ExtractPicPresenter does the work and calls back through the ExtractPicContract.IView
 * methods here to fill the list, toggle the retake button, show progress and dialogs, hand over
 * the extraction code and open ShareActivity. Only one popup is meant to be open at a time: each
 * click closes any open one, dims the window and shows its own. Each popup's dismiss listener
 * restores full window alpha and clears its open flag. The presenter is created in initEvent and
 * unsubscribed in onStop.
 */
package com.cymezo.idPhotoVerify.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.cymezo.idPhotoVerify.adapter.ExtractPicAdapter
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.bean.apiV2.BitmapBean
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.idPhotoVerify.util.ScreenUtils
import com.cymezo.idPhotoVerify.view.dialog.CustomDialog
import com.cymezo.photograph.R
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI
import kotlinx.android.synthetic.main.activity_extract_pic.*
import java.util.regex.Pattern

class ExtractPicActivity : BaseActivity(), ExtractPicContract.IView {
    /**
     * Left empty; the activity builds its own presenter in initEvent instead of receiving one
     * here.
     */
    override fun setPresenter(presenter: ExtractPicPresenter) {

    }

    override fun getLayoutId(): Int = R.layout.activity_extract_pic

    private lateinit var extractPicPresenter: ExtractPicPresenter

    /**
     * Popups are created lazily on the first click of their button and reused afterwards.
     */
    private var downloadPop: DownloadPop? = null
    private var galleryPop: GalleryPop? = null
    private var emailPop: EmailPop? = null
    /**
     * Open flags are set true right after showAtLocation and reset only by each popup's dismiss
     * listener; dismissPop reads them to decide which popups to close.
     */
    private var isDownloadPopOpen: Boolean = false
    private var isGalleryPopOpen: Boolean = false
    private var isEmailPopOpen: Boolean = false

    /**
     * Filled in initUI and read with !! by the download and gallery click handlers, so initUI must
     * run before either button can be clicked.
     */
    private var metrics: DisplayMetrics? = null

    /**
     * Builds one BitmapBean per url entry, pairing url[i] with urlPrint[i] when isPrint is set, so
     * urlPrint must then be at least as long as url; for example, two urls and two print urls give
     * two beans, each holding both versions.
     */
    override fun showElectronicImage(url: ArrayList<String>, urlPrint: ArrayList<String>, isPrint: Boolean) {
        val list = ArrayList<BitmapBean>()
        for (i in 0 until url.size) {
            val bean = BitmapBean()
            bean.beautyPic = url[i]
            if (isPrint) bean.unBeautyPic = urlPrint[i]
            list.add(bean)
        }
        rv_extract.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_extract.adapter = ExtractPicAdapter(this, list, isPrint)
        // The snap helper makes each horizontal swipe stop on exactly one photo, giving pager-like
        // paging.
        PagerSnapHelper().attachToRecyclerView(rv_extract)
    }

    override fun go2Share(data: List<String>, message: String) {
        val intent = Intent(this, ShareActivity::class.java)
        // The cast needs the presenter to pass a real ArrayList, or it throws ClassCastException.
        intent.putStringArrayListExtra("data", data as ArrayList<String>)
        intent.putExtra("message", message)
        startActivity(intent)
    }

    @SuppressLint("InflateParams")
    override fun initEvent() {
        extractPicPresenter = ExtractPicPresenter(this)
        // Presenter is created here, so every later use of extractPicPresenter, including onStop,
        // depends on initEvent having run first.
        extractPicPresenter.loadExtractPhotoInfo()
        tv_re_take.setOnClickListener { extractPicPresenter.reTakePhoto() }

        extract_download.setOnClickListener {
            MobclickAgent.onEvent(this, CountClick.SaveLossLess.key)
            if (downloadPop == null)
                downloadPop = DownloadPop(LayoutInflater.from(this).inflate(R.layout.activity_extract_download, null),
                        metrics!!.widthPixels, ScreenUtils.dp2px(this, 200), true, this)
            // dismissPop comes before dimming because each popup's dismiss listener resets the
            // window alpha to 1; dimming afterwards keeps the new popup's dim in place.
            dismissPop()
            setBackgroundAlpha()
            // Anchored to the decor view; with Gravity.BOTTOM the popup sits at the bottom of the
            // screen, full screen width and 200dp tall.
            downloadPop!!.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
            isDownloadPopOpen = true
            // The presenter puts the extraction code into the popup.
            extractPicPresenter.initDownloadWindow()
        }
        extract_gallery.setOnClickListener {
            MobclickAgent.onEvent(this, CountClick.SaveAlbum.key)
            if (galleryPop == null)
                galleryPop = GalleryPop(LayoutInflater.from(this).inflate(R.layout.activity_extract_gallery, null),
                        metrics!!.widthPixels, ScreenUtils.dp2px(this, 130), true, this)
            dismissPop()
            setBackgroundAlpha()
            // The clicked view only supplies the window token; Gravity.BOTTOM places the 130dp
            // popup at the screen bottom.
            galleryPop!!.showAtLocation(it, Gravity.BOTTOM, 0, 0)
            isGalleryPopOpen = true
        }

        extract_email.setOnClickListener {
            MobclickAgent.onEvent(this, CountClick.SaveMailbox.key)
            if (emailPop == null)
                emailPop = EmailPop(LayoutInflater.from(this).inflate(R.layout.activity_extract_email, null), true, this)
            dismissPop()
            setBackgroundAlpha()
            emailPop!!.showAtLocation(it, Gravity.BOTTOM, 0, 0)
            isEmailPopOpen = true
        }
    }

    override fun initUI() {
        // The progress dialog cannot be cancelled normally; the key listener below is the only way
        // out of it.
        progressCancelable = false
        progressDialog.setOnKeyListener { _, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK ->
                    if (event.repeatCount == 0) {
                        dismissProgress()
                        dismissPop()
                        // Back while loading abandons the screen entirely: progress and any popup
                        // are closed before finishing.
                        finish()
                        true
                    } else false
                else -> false
            }
        }
        metrics = DisplayMetrics()
        // Fills metrics with the current display size; widthPixels later sizes the download and
        // gallery popups.
        window.windowManager.defaultDisplay.getMetrics(metrics)
    }

    override fun hideRetakeButton() {
        tv_re_take.visibility = View.GONE
    }

    override fun hideProgressDialog() {
        dismissProgress()
    }

    override fun showProgressDialog() {
        showProgress()
    }

    override fun showDownloadingDialog(text: String) {
        showMessage(text)
    }

    override fun showCustomDialog() {
        CustomDialog.newInstance("提示", "证件照已保存！ 请在手机「文件管理」下找到「专业证件照相机」的文件夹，查找证件照哦~",
                View.GONE, 0).show(supportFragmentManager, "save_tip")
    }

    override fun showRetakeButton() {
        tv_re_take.visibility = View.VISIBLE
    }

    /**
     * Relies on downloadPop already existing, which holds when the presenter calls this from
     * initDownloadWindow after the download button created it.
     */
    override fun showExtractCode(extractCode: String) {
        downloadPop!!.showCode(extractCode)
    }

    /**
     * Closes whichever popups are marked open; each dismiss triggers that popup's listener, which
     * restores alpha and clears its flag.
     */
    override fun dismissPop() {
        if (isEmailPopOpen) emailPop!!.dismiss()
        if (isGalleryPopOpen) galleryPop!!.dismiss()
        if (isDownloadPopOpen) downloadPop!!.dismiss()
    }

    /**
     * 将结果转交给友盟分享SDK
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Super runs first so fragments and the base class see the result before the share SDK
        // does.
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        super.onStateNotSaved()
        super.onBackPressed()
    }

    /**
     * Back opens LocalPicActivity, finishes this one and plays the custom transition; other keys
     * (volume and the like) get the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Back is consumed here and replaced by opening LocalPicActivity with the custom enter
            // and edit animations.
            KeyEvent.KEYCODE_BACK -> {
                startActivity(Intent(this, LocalPicActivity::class.java))
                finish()
                overridePendingTransition(R.anim.enter, R.anim.edit)
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // item!! throws if the framework passes null; the home button mirrors the Back key path
        // but still falls through to super.
        when (item!!.itemId) {
            android.R.id.home -> {
                startActivity(Intent(this, LocalPicActivity::class.java))
                finish()
                overridePendingTransition(R.anim.enter, R.anim.edit)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        // Releases the presenter's subscriptions whenever the screen leaves the foreground.
        extractPicPresenter.unSubscribe()
    }

    // 弹窗显示时压暗页面背景
    private fun setBackgroundAlpha() {
        val lp = window.attributes
        // Alpha 0.3 dims the whole activity window; each popup's dismiss listener sets it back to
        // 1.
        lp!!.alpha = 0.3f
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.attributes = lp
    }

    /**
     * Gallery popup whose save button asks the presenter to store the ID photo.
     */
    private inner class GalleryPop(contentView: View, width: Int, height: Int, focusable: Boolean,
                                   activity: Activity) : PopupWindow(contentView, width, height, focusable) {
        private val buttonSave: Button = contentView.findViewById(R.id.btn_save_gallery)

        init {
            // 实例化一个透明的ColorDrawable
            val dw = ColorDrawable(0x00000000)
            // 设置弹出窗体的背景
            setBackgroundDrawable(dw)
            buttonSave.setOnClickListener { extractPicPresenter.saveIdPhoto() }
            popOutShadow(this, activity)
        }

        private fun popOutShadow(window: PopupWindow, activity: Activity) {
            // Restores window alpha and clears isGalleryPopOpen however the popup closes: outside
            // tap, Back or dismissPop.
            window.setOnDismissListener {
                val lp = activity.window.attributes
                // 设置透明度
                lp.alpha = 1f
                activity.window.attributes = lp
                isGalleryPopOpen = false
            }
        }
    }

    private inner class DownloadPop(contentView: View, width: Int, height: Int, focusable: Boolean,
                                    activity: Activity) : PopupWindow(contentView, width, height, focusable) {
        private val buttonCopyCode: Button = contentView.findViewById(R.id.btn_copy_code)
        /**
         * Assigned in init after the dismiss listener is set; showCode writes the code from the
         * presenter into it.
         */
        private val code: TextView

        init {
            // 实例化一个透明的ColorDrawable
            val dw = ColorDrawable(0x00000000)
            // 设置弹出窗体的背景
            setBackgroundDrawable(dw)
            popOutShadow(this, activity)
            code = contentView.findViewById(R.id.tv_extract_code)
            // Copying goes through the presenter, which owns the extraction code and download
            // info.
            buttonCopyCode.setOnClickListener { extractPicPresenter.copyExtractInfo() }
        }

        private fun popOutShadow(window: PopupWindow, activity: Activity) {
            window.setOnDismissListener {
                val lp = activity.window.attributes
                // 设置透明度
                lp.alpha = 1f
                activity.window.attributes = lp
                isDownloadPopOpen = false
            }
        }

        internal fun showCode(string: String) {
            // An empty code shows a fixed "extraction code not obtained" text instead of a blank
            // field.
            if (TextUtils.isEmpty(string)) {
                code.text = "未获取提取码"
            } else {
                code.text = string
            }
        }
    }

    /**
     * Full-width, content-height popup that collects an address and, in send-to-others mode, a
     * subject and body.
     */
    private inner class EmailPop(contentView: View, focusable: Boolean, activity: Activity) : PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT, focusable), View.OnClickListener {
        private lateinit var sendEmailButton: Button
        private lateinit var sendMe: TextView
        private lateinit var sendOther: TextView
        /**
         * True means send-to-self mode, with subject, body, tip2 and tip3 hidden; sendOther's
         * click sets it false and shows them.
         */
        private var sendMeStatus = false
        private lateinit var emailAddress: EditText
        private lateinit var emailTheme: EditText
        private lateinit var emailMainBody: EditText
        private lateinit var tip2: TextView
        private lateinit var tip3: TextView
        private lateinit var tip4: TextView

        init {
            sendEmailButton = contentView.findViewById(R.id.send_email_button)
            sendMe = contentView.findViewById(R.id.send_me)
            sendOther = contentView.findViewById(R.id.send_other)
            // Starts in send-to-self mode, which decides what onClick passes to sendEmail.
            sendMeStatus = true
            emailAddress = contentView.findViewById(R.id.et_email_address)
            emailTheme = contentView.findViewById(R.id.et_email_theme)
            emailMainBody = contentView.findViewById(R.id.et_email_main_body)
            tip2 = contentView.findViewById(R.id.email_tip2)
            tip3 = contentView.findViewById(R.id.email_tip3)
            tip4 = contentView.findViewById(R.id.email_tip4)
            // 实例化一个透明的ColorDrawable
            val dw = ColorDrawable(0x00000000)
            // 设置弹出窗体的背景
            setBackgroundDrawable(dw)
            // ADJUST_RESIZE lets the soft keyboard shrink the popup so the input fields stay
            // visible while typing.
            this.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            popOutShadow(this, activity)
            // 仅 zuimei 和 yicun 渠道可以发送给他人
            if ("graph" == "zuimei" || "graph" == "yicun") {
                sendOther.visibility = View.VISIBLE
            } else {
                sendOther.visibility = View.INVISIBLE
            }
            sendMe.setOnClickListener {
                if ("graph" == "zuimei" || "graph" == "yicun") {
                    sendMe.background = resources.getDrawable(R.mipmap.text2)
                    sendOther.background = resources.getDrawable(R.color.white)
                    sendMeStatus = true
                    sendEmailButton.text = resources.getString(R.string.send_only_email)
                    emailTheme.visibility = View.GONE
                    emailMainBody.visibility = View.GONE
                    tip2.visibility = View.GONE
                    tip3.visibility = View.GONE
                    tip4.visibility = View.VISIBLE
                } else {
                    dismissPop()
                }
            }

            // Switches to send-to-others mode: shows subject, body and their tips, hides tip4 and
            // relabels the send button.
            sendOther.setOnClickListener {
                sendOther.background = resources.getDrawable(R.mipmap.text2)
                sendMe.background = resources.getDrawable(R.color.white)
                sendMeStatus = false
                sendEmailButton.text = resources.getString(R.string.send_other_email)
                emailTheme.visibility = View.VISIBLE
                emailMainBody.visibility = View.VISIBLE
                tip2.visibility = View.VISIBLE
                tip3.visibility = View.VISIBLE
                tip4.visibility = View.GONE
            }

            sendEmailButton.setOnClickListener(this)
        }

        /**
         * Validates in order: an empty address stops with a toast, then the address must pass the
         * email pattern; only then is the mail sent and the popup closed.
         */
        override fun onClick(v: View) {
            var emailAddressString: String = emailAddress.text.toString()
            var emailThemeString: String = emailTheme.text.toString()
            var emailMainBodyString: String = emailMainBody.text.toString()
            if (TextUtils.isEmpty(emailAddressString)) {
                AppLogger.showToast("请先输入您的邮箱地址")
                return
            }
            if (!sendMeStatus) {
                if (TextUtils.isEmpty(emailThemeString)) emailThemeString = ""
                if (TextUtils.isEmpty(emailMainBodyString)) emailMainBodyString = ""
            }
            // find() accepts a match anywhere in the input, so the address is rejected only if no
            // part of it matches, unless the pattern itself anchors start and end.
            val pattern = Pattern.compile(getString(R.string.email_pattern))
            if (!pattern.matcher(emailAddressString).find()) {
                AppLogger.showToast("请输入合法的邮箱号")
                return
            }
            // In send-to-self mode the hidden subject and body fields are still read and passed
            // with sendMeStatus true, leaving the presenter to decide their use.
            extractPicPresenter.sendEmail(emailAddressString, emailThemeString, emailMainBodyString, sendMeStatus)
            dismissPop()
        }

        private fun popOutShadow(window: PopupWindow, activity: Activity) {
            // Same restore as the other popups; clearing isEmailPopOpen keeps dismissPop from
            // acting on an already closed email popup.
            window.setOnDismissListener {
                val lp = activity.window.attributes
                // 设置透明度
                lp.alpha = 1f
                activity.window.attributes = lp
                isEmailPopOpen = false
            }
        }
    }

}
