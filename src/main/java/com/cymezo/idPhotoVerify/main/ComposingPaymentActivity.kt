/*
 * Shows the payment screen for a composed photo order, and the presenter drives it through the
 * IView callbacks. initEvent registers a local broadcast receiver for PAYMENT_ACTION and builds
 * the presenter, and onDestroy unregisters the receiver. Clicking pay marks the screen as paid and
 * starts payment. The broadcast's result code then either confirms the order or just dismisses the
 * progress dialog. cheatResult swaps the selection controls for the success layout.
 */
package com.cymezo.idPhotoVerify.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.photograph.R
import kotlinx.android.synthetic.main.activity_composing_payment.*
import java.util.Locale

class ComposingPaymentActivity : BaseActivity(), ComposingPaymentContract.IView {

    /**
     * Set once the pay button is pressed; from then on, leaving the screen opens
     * LocalPicComposingActivity before finishing.
     */
    private var isPay = false
    private var wechatPayReceiver: WechatPayReceiver? = null

    //presenter
    private lateinit var composingPaymentPresenter: ComposingPaymentPresenter


    override fun showSerialNumber(number: String) {
        payment_serial_number.text = number
    }

    override fun displayWechat() {
        pay_checkbox_alipay.setBackgroundResource(NORMAL_ICON)
        pay_checkbox_wechat.setBackgroundResource(SELECTED_ICON)
    }

    /**
     * Requests the order detail right away, then hides the payment controls and shows the success
     * layout; the button text depends on whether fromWhere equals "merge".
     */
    override fun cheatResult(fromWhere: String?) {
        composingPaymentPresenter.seeOrderDetail()
        payment_pay_btn.visibility = View.GONE
        payment_see_detail_btn.visibility = View.VISIBLE
        if (!TextUtils.isEmpty(fromWhere) && "merge" == fromWhere) {
            payment_see_detail_btn.text = "返回首页"
        } else {
            payment_see_detail_btn.text = resources.getString(R.string.composing_order_to_see)
        }
        payment_select_layout.visibility = View.GONE
        payment_select_title.visibility = View.GONE
        payment_on_success_layout.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()

        if (wechatPayReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatPayReceiver!!)
            wechatPayReceiver = null
        }
    }

    /**
     * Returns true for every key code, so no key reaches default handling; only back navigates
     * away.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPay) {
                startActivity(Intent(this, LocalPicComposingActivity::class.java))
            }
            finish()
            overridePendingTransition(R.anim.enter, R.anim.edit)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == android.R.id.home) {
            if (isPay) {
                startActivity(Intent(this, LocalPicComposingActivity::class.java))
            }
            finish()
            overridePendingTransition(R.anim.enter, R.anim.edit)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        // Releases the presenter's subscriptions whenever the screen stops.
        composingPaymentPresenter.unSubscribe()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_composing_payment
    }

    override fun initUI() {

    }

    override fun initEvent() {

        // The receiver's onReceive calls into the presenter, which is assigned a few lines later
        // in this same method.
        wechatPayReceiver = WechatPayReceiver()
        LocalBroadcastManager.getInstance(this).run {
            registerReceiver(wechatPayReceiver!!, IntentFilter(PAYMENT_ACTION))
        }

        composingPaymentPresenter = ComposingPaymentPresenter(this)

        payment_pay_btn.setOnClickListener {
            isPay = true
            composingPaymentPresenter.payment()
        }

        payment_see_detail_btn.setOnClickListener {
            composingPaymentPresenter.seeOrderDetail()
        }

        ll_select_ali.setOnClickListener {
            composingPaymentPresenter.selectAli()
        }

        ll_select_wechat.setOnClickListener {
            composingPaymentPresenter.selectWechat()
        }
    }

    /**
     * Price is in cents and is split into whole and fractional parts, e.g. 1205 gives "12" and
     * ".05".
     */
    override fun setPrice(price: Int) {
        payment_root_word.text = (price / 100).toString()
        payment_suffix.text = String.format(Locale.CHINA, ".%02d", price % 100)
    }

    override fun showPageNumber(number: Int) {
        // Appends the character 版 after the count, e.g. 3 gives "3版".
        tv_page_number.text = String.format(Locale.getDefault(), "%d版", number)
    }

    override fun displayAliPay() {
        pay_checkbox_alipay.setBackgroundResource(SELECTED_ICON)
        pay_checkbox_wechat.setBackgroundResource(NORMAL_ICON)
    }

    override fun hideProgressDialog() {
        dismissLoadingDialog()
    }

    /**
     * Left empty; the presenter is instead created in initEvent.
     */
    override fun setPresenter(presenter: ComposingPaymentPresenter) {
    }

    override fun showProgressDialog() {
        showLoadingDialog()
    }

    private inner class WechatPayReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // The extra defaults to 100 when missing, which takes the else branch; 0 confirms the
            // order and -2 shows a cancellation toast.
            when (intent.getIntExtra("code", 100)) {
                0 -> composingPaymentPresenter.confirmOrder()
                -2 -> {
                    AppLogger.showToast("您取消的付款")
                    hideProgressDialog()
                }
                else -> hideProgressDialog()
            }
        }
    }

    companion object {
        /**
         * The sender must broadcast this exact action for the receiver to get payment results.
         */
        const val PAYMENT_ACTION = "wechat_payment_action"

        private val NORMAL_ICON = R.mipmap.choicenormal_icon
        private val SELECTED_ICON = R.mipmap.choiced_icon

        const val PAY_TYPE_ONE = "1"
        const val PAY_TYPE_TWO = "2"
    }

}
