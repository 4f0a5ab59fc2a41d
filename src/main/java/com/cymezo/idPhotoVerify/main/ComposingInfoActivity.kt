/*
 * The presenter is built in initUI, asked for the order on every onStart and stopped in onStop, so
 * each return to the screen reloads the order. showPrintInfo stores the order that the copy button
 * and the getOrderNo and getPrintUrl getters read. After a tap, the save button stays disabled
 * until the presenter calls enableSaveButton.
 */
package com.cymezo.idPhotoVerify.main

import android.view.MenuItem
import com.bumptech.glide.Glide
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.model.bean.apiV2.InfoOrderPrint
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.photograph.R
import kotlinx.android.synthetic.main.activity_composing_info.*
import java.util.Locale

/**
 * One print order (extra orderIdPrint): the photo and its print sheet, saved to the gallery or
 * mailed, and the order number copied.
 */
class ComposingInfoActivity : BaseActivity(), ComposingInfoContract.IView {

    private lateinit var presenter: ComposingInfoPresenter
    /**
     * Null until showPrintInfo runs; before then, copy does nothing and both getters return an
     * empty string.
     */
    private var info: InfoOrderPrint? = null

    override fun setPresenter(presenter: ComposingInfoPresenter) {
        this.presenter = presenter
    }

    override fun getLayoutId(): Int = R.layout.activity_composing_info

    override fun initUI() {
        setPresenter(ComposingInfoPresenter(this))
    }

    override fun initEvent() {
        btn_info_copy.setOnClickListener { info?.let { presenter.copyCode("订单号已复制：", it.order_id) } }
        btn_info_save.setOnClickListener {
            btn_info_save.isEnabled = false
            presenter.saveIdPhoto()
        }
        // The address is trimmed before it is passed on.
        btn_info_email.setOnClickListener { presenter.sendEmail(et_info_email.text.toString().trim(), "", "", true) }
    }

    override fun onStart() {
        super.onStart()
        presenter.getOrderDetail()
    }

    override fun onStop() {
        super.onStop()
        presenter.unSubscribe()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow that BaseActivity installs arrives as android.R.id.home.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun getOrderNo(): String = info?.order_id ?: ""

    override fun getPrintUrl(): String = info?.url_print ?: ""

    override fun showPrintInfo(printOrderInfo: InfoOrderPrint) {
        info = printOrderInfo
        tv_info_order_no.text = getString(R.string.composing_order_no, printOrderInfo.order_id)
        // A null name or phone shows as empty text, with two spaces between the two.
        tv_info_consignee.text = "${printOrderInfo.consignee_name ?: ""}  ${printOrderInfo.consignee_phone ?: ""}"
        tv_info_address.text = printOrderInfo.consignee_addr
        // A delivery equal to "urgent" picks the urgent text; any other value, null included,
        // picks the normal one. total_fee, in cents, is appended as yuan: 1250 gives ¥12.50 and 5
        // gives ¥0.05.
        tv_info_detail.text = getString(R.string.composing_order_info, printOrderInfo.print_number,
            getString(if ("urgent" == printOrderInfo.delivery) R.string.composing_urgent else R.string.composing_normal)) +
            String.format(Locale.CHINA, "  ¥%d.%02d", printOrderInfo.total_fee / 100, printOrderInfo.total_fee % 100)
        Glide.with(this).load(printOrderInfo.url).into(iv_info_photo)
        Glide.with(this).load(printOrderInfo.url_print).into(iv_info_print)
    }

    override fun showProgressDialog() = showLoadingDialog()

    override fun hideProgressDialog() = dismissLoadingDialog()

    /**
     * Messages go into the loading dialog rather than a toast.
     */
    override fun showMessage(messageContent: String) = showProgressDialog(messageContent)

    // After a download, successful or not.
    override fun enableSaveButton() {
        btn_info_save.isEnabled = true
    }

    // Both pictures are in the gallery.
    override fun showSaved() {
        btn_info_save.setText(R.string.composing_saved)
        AppLogger.showToast(getString(R.string.composing_saved))
    }

    // A download failed (the presenter has told so).
    override fun showSaveFailed() {
        btn_info_save.setText(R.string.composing_save_again)
    }
}
