/*
 * Shows an order's price and lets the user choose Alipay or WeChat; a PaymentPresenter makes the
 * requests and calls back through the IView methods. Money comes in fen and is split into yuan and
 * a two-digit fraction for display. WeChat's result arrives as a local broadcast on
 * ComposingPaymentActivity.PAYMENT_ACTION; initEvent registers the receiver and onDestroy
 * unregisters it. Leaving by the back key or the home button reports a failed payment to the
 * presenter before the screen closes with its own animation.
 */
package com.cymezo.idPhotoVerify.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.photograph.R
import kotlinx.android.synthetic.main.activity_payment.*
import java.util.Locale

/**
 * Pays for an electronic photo order with Alipay or WeChat; the server alone says when it is paid.
 */
class PaymentActivity : BaseActivity(), PaymentContract.IView {

    private lateinit var paymentPresenter: PaymentContract.Presenter
    private var wechatPayReceiver: WechatPayReceiver? = null

    override fun getLayoutId(): Int = R.layout.activity_payment

    override fun initUI() {
        // The promotion code is only sent when the server switch have_pay is on.
        ll_promotion.visibility = if (isPaymentEnabled()) View.VISIBLE else View.GONE
    }

    override fun initEvent() {
        // The presenter is built before the click listeners below, so every listener can reach it.
        paymentPresenter = PaymentPresenter(this)
        wechatPayReceiver = WechatPayReceiver()
        // The receiver is registered on the local broadcast manager, so only broadcasts sent
        // inside this app reach it.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(wechatPayReceiver!!, IntentFilter(ComposingPaymentActivity.PAYMENT_ACTION))
        payment_pay_btn.setOnClickListener { paymentPresenter.showPayRule() }
        ll_select_ali.setOnClickListener { paymentPresenter.finishPayment() }
        ll_select_wechat.setOnClickListener { paymentPresenter.showPaySuccess() }
    }

    override fun setPresenter(presenter: PaymentContract.Presenter) {
        paymentPresenter = presenter
    }

    override fun loadPaymentInfo() {
        showLoadingDialog()
    }

    override fun updatePrice(price: Int, priceSheet: Int) {
        selectPayType(price)
        payment_discount.visibility = View.VISIBLE
        // Shows the original price; for example, a priceSheet of 2500 reads 原价 25.00元.
        payment_discount.text = String.format(Locale.CHINA, "原价 %d.%02d元", priceSheet / 100, priceSheet % 100)
    }

    override fun updateOrderNo(orderId: String) {
        payment_order_no.text = orderId
    }

    override fun fetchOrderNo(): String = et_promotion_code.text.toString().trim()

    override fun selectPayType(paymentType: Int) {
        // Splits fen into yuan and fraction, so 1990 shows 19 and .90.
        payment_root_word.text = (paymentType / 100).toString()
        payment_suffix.text = String.format(Locale.CHINA, ".%02d", paymentType % 100)
    }

    override fun startPayment() {
        dismissLoadingDialog()
    }

    // Also called from the io thread of the Alipay request.
    override fun clearPaymentState() {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread { dismissLoadingDialog() }
    }

    override fun confirmPayment() {
        // The checked icon moves to WeChat; cancelPayment moves it back to Alipay.
        pay_checkbox_alipay.setBackgroundResource(R.mipmap.choicenormal_icon)
        pay_checkbox_wechat.setBackgroundResource(R.mipmap.choiced_icon)
    }

    override fun cancelPayment() {
        pay_checkbox_alipay.setBackgroundResource(R.mipmap.choiced_icon)
        pay_checkbox_wechat.setBackgroundResource(R.mipmap.choicenormal_icon)
    }

    override fun setPayUrl(url: String) {}

    override fun showPayMessage(msg: String) {
        dismissLoadingDialog()
        if (msg.isNotEmpty()) AppLogger.showToast(msg)
    }

    // The order stays unpaid on the server: the order list shows it with its current state.
    override fun refreshPayStatus() {
        startActivity(Intent(this, LocalPicActivity::class.java))
    }

    /**
     * This is the value MainPresenter.loadConfig copies from the server's have_pay; until that
     * request answers with 200, the earlier value stands.
     */
    override fun isPaymentEnabled(): Boolean = AppConfig.notificationsEnabled

    private fun leave() {
        paymentPresenter.showPayFailure()
        finish()
        overridePendingTransition(R.anim.enter, R.anim.edit)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Other keys keep their usual handling; back is consumed, so only leave() closes the
        // screen.
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event)
        leave()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) leave()
        return super.onOptionsItemSelected(item)
    }

    override fun onStop() {
        super.onStop()
        paymentPresenter.unSubscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering in onDestroy rather than onStop keeps the receiver live while another app
        // is in front during payment.
        wechatPayReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        wechatPayReceiver = null
    }

    /** WeChat's result, sent by WXPayEntryActivity: 0 paid (checked again on the server), -2 cancelled. */
    private inner class WechatPayReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // 100 is the fallback when the code extra is missing, and it falls into the else
            // branch.
            when (intent.getIntExtra("code", 100)) {
                0 -> paymentPresenter.hidePayProgress()
                -2 -> {
                    AppLogger.showToast("您取消的付款")
                    clearPaymentState()
                }
                else -> clearPaymentState()
            }
        }
    }
}
