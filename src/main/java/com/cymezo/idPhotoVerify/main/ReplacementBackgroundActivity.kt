/*
 * Takes a picture from the gallery, runs it through the presenter's face check and, on success,
 * has the presenter fill a zooming carousel tied to a RadioGroup of colours. onActivityResult
 * reads the picked image's bytes and hands them to the presenter; showSuccess builds the carousel
 * and enables crop and pay. The face module lives from initUI to onDestroy. A cancelled pick or an
 * unreadable picture closes the screen.
 */
package com.cymezo.idPhotoVerify.main

import android.content.Intent
import android.widget.RadioButton
import com.cymezo.idPhotoVerify.api.BOXING_CODE
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.idPhotoVerify.util.DensityTool
import com.cymezo.idPhotoVerify.view.recyclerview.ScrollZoomLayoutManager
import com.cymezo.photograph.R
import kotlinx.android.synthetic.main.activity_replacement_background.*

/**
 * 换背景: a gallery photo passes the local face check, the server makes it in six colours, shown in a
 * carousel kept in step with the six colour buttons; then crop it or pay for the chosen colour.
 */
class ReplacementBackgroundActivity : BaseActivity(), ReplacementBackgroundContract.IView {

    // initUI sets this field, and setPresenter accepts only this class because it casts.
    lateinit var presenter: ReplacementBackgroundPresenter

    override fun getLayoutId(): Int = R.layout.activity_replacement_background

    override fun initUI() {
        presenter = ReplacementBackgroundPresenter(this)
        presenter.initFaceModule(this)
        // DensityTool converts the 16dp spacing to pixels before it reaches the layout manager.
        replace_list.layoutManager = ScrollZoomLayoutManager(this, DensityTool(this).dip2px(16f), true)
        // Else a relayout brings the focused picture fully on screen, scrolling the carousel off centre.
        replace_list.preserveFocusAfterLayout = false
        // The pick starts as soon as the views are set up, and the screen waits for
        // onActivityResult.
        presenter.boxingPick(this)
    }

    override fun initEvent() {
        replace_crop.setOnClickListener { presenter.toCropPreview() }
        replace_pay.setOnClickListener { presenter.goPay() }
        // A chosen colour brings its picture to the centre. check() also reports the button it
        // unchecks, which is skipped.
        replace_colors.setOnCheckedChangeListener { group, id ->
            val button = group.findViewById<RadioButton>(id)
            // Button order in the group is the carousel order, so the third button maps to
            // position 2.
            val index = group.indexOfChild(button)
            val manager = replace_list.layoutManager as ScrollZoomLayoutManager
            // With no adapter there is no picture yet to scroll to; a position that is already
            // current needs no scroll.
            if (replace_list.adapter != null && button?.isChecked == true && manager.getCurrentPosition() != index) {
                replace_list.smoothScrollToPosition(index)
            }
        }
    }

    override fun setPresenter(presenter: ReplacementBackgroundContract.Presenter) {
        this.presenter = presenter as ReplacementBackgroundPresenter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != BOXING_CODE) return
        val bytes = try {
            // A missing intent, uri or stream throws here and becomes null, so a cancelled pick
            // ends the same way as a failed read.
            contentResolver.openInputStream(data!!.data!!)!!.use { it.readBytes() }
        } catch (e: Exception) {
            null
        }
        // Nothing picked: the screen has nothing to show.
        if (resultCode != RESULT_OK || bytes == null) return finish()
        // 1.2f is the same factor NewCameraActivity passes to its detector.
        presenter.detector(bytes, 1.2f, this)
    }

    override fun showSuccess() {
        presenter.initRVAdapter(replace_list, replace_colors)
        replace_crop.isEnabled = true
        replace_pay.isEnabled = true
    }

    override fun showError(message: String) = AppLogger.showToast(message)

    // Opens the gallery; the picture comes back on BOXING_CODE.
    override fun openGallery() {
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), BOXING_CODE)
    }

    override fun showProgress() = showProgressDialog("加载中...")

    override fun hideLoading() = dismissProgressDialog()

    override fun showProgressMessage(message: String) = showProgressDialog(message)

    override fun hideProgress() = dismissProgressDialog()

    override fun onDestroy() {
        presenter.releaseFaceModule()
        super.onDestroy()
    }
}
