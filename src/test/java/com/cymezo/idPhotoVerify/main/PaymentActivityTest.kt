/*
 * Drives PaymentActivity for a made photo set against ApiStandIn. It opens the screen with a fee
 * of 990, switches between Alipay and WeChat, and feeds pay results through WXPayEntryActivity.
 * The tests check that a WeChat success alone never finishes the screen. Only after ApiStandIn
 * marks the order paid does the next success open ExtractPicActivity. Server state is read back
 * over HTTP from multi_back_ele_order, and the controller kept in c is destroyed after each test.
 */
package com.cymezo.idPhotoVerify.main

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.main.CameraKit.toast
import com.cymezo.idPhotoVerify.main.CameraKit.waitFor
import com.cymezo.photograph.R
import com.cymezo.photograph.wxapi.WXPayEntryActivity
import com.cymezo.stub.api.ApiStandIn
import com.google.gson.JsonParser
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PaymentActivityTest {

    /**
     * ApiStandIn starts empty for every test, which the later single() calls on orders() depend
     * on.
     */
    @Before
    fun setUp() {
        CameraKit.server()
        ApiStandIn.reset()
        AppConfig.notificationsEnabled = false
    }

    private lateinit var c: ActivityController<PaymentActivity>

    @After
    fun tearDown() {
        c.destroy()
        AppConfig.notificationsEnabled = false
    }

    /**
     * Stores the controller in c before setup so tearDown can destroy it. The fee extra 990 shows
     * as 9.90, so the fee is in cents.
     */
    private fun open(serial: String): PaymentActivity = Robolectric.buildActivity(PaymentActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PaymentActivity::class.java).putExtra("fromWhere", "Preview")
            .putExtra("serialNumber", serial).putExtra("fee", 990).putExtra("specId", 1)).also { c = it }.setup().get()

    private fun text(a: PaymentActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * The resource a checkbox background was created from is how the selected icon is told apart
     * from the normal one.
     */
    private fun icon(a: PaymentActivity, id: Int) = shadowOf(a.findViewById<View>(id).background).createdFromResId

    /** WeChat path: the third prepay reply goes to the SDK, then the progress dialog closes. */
    private fun payByWechat(a: PaymentActivity) {
        a.findViewById<View>(R.id.ll_select_wechat).performClick()
        a.findViewById<View>(R.id.payment_pay_btn).performClick()
        // Waiting for the dialog to open and then close means the prepay request has had its reply
        // before the test goes on.
        waitFor { a.progressDialog.isShowing }
        waitFor { !a.progressDialog.isShowing }
    }

    /**
     * Lists every order ApiStandIn holds. The tests call single() on the result, so exactly one
     * order must exist at that point.
     */
    private fun orders() = JsonParser.parseString(URL(CameraKit.server() + "multi_back_ele_order").readText())
        .asJsonObject["result"].asJsonArray.map { it.asJsonObject }

    /** What WXPayEntryActivity hands on when WeChat reports. */
    private fun wechatSays(code: Int) = Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get()
        .onResp(PayResp().apply { errCode = code })

    @Test
    fun orderStaysUnpaidUntilServerSaysPaidThenOpensPhotos() {
        val serial = OrdersKit.made()
        val a = open(serial)
        assertEquals(serial, text(a, R.id.payment_order_no))
        assertEquals("9.90", text(a, R.id.payment_root_word) + text(a, R.id.payment_suffix))
        assertEquals(R.mipmap.choiced_icon, icon(a, R.id.pay_checkbox_alipay))
        payByWechat(a)
        assertEquals(R.mipmap.choiced_icon, icon(a, R.id.pay_checkbox_wechat))
        assertEquals(R.mipmap.choicenormal_icon, icon(a, R.id.pay_checkbox_alipay))
        a.findViewById<View>(R.id.ll_select_ali).performClick()
        assertEquals(R.mipmap.choiced_icon, icon(a, R.id.pay_checkbox_alipay))
        // The order id is taken from the server, because the screen shows the serial number
        // instead.
        val id = orders().single()["order_id"].asString

        wechatSays(0) // WeChat's word alone is not enough: the server still says unpaid
        waitFor { toast() == "订单未支付" }
        // A cancel code gives its own toast and, like the unpaid success, leaves the screen open
        // with nothing started.
        wechatSays(-2)
        waitFor { toast() == "您取消的付款" }
        assertFalse(a.isFinishing)
        assertNull(shadowOf(a).nextStartedActivity)

        // Only once the server reports paid does the same success code finish the screen and open
        // the photo page with the order id, spec 1 and the page name.
        ApiStandIn.markPaid(id)
        wechatSays(0)
        waitFor { a.isFinishing }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ExtractPicActivity::class.java.name, next.component!!.className)
        assertEquals(listOf(id, 1, "Payment"), listOf(next.getStringExtra("order_id"), next.getIntExtra("spec_id", 0), next.getStringExtra("page")))
    }

    @Test
    fun freePromotionCodeShowsPricesButOrderStillGoesToPayment() {
        AppConfig.notificationsEnabled = true
        // A FREE code worth 100 brings the 9.90 total to 0.00. The code is typed in lower case,
        // and the test expects it to match anyway.
        ApiStandIn.settings.promotionCodes["FREE"] = 100
        val a = open(OrdersKit.made())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.ll_promotion).visibility)
        a.findViewById<EditText>(R.id.et_promotion_code).setText("free")
        a.findViewById<View>(R.id.payment_pay_btn).performClick()
        waitFor { text(a, R.id.payment_discount) == "原价 9.90元" }
        assertEquals("0.00", text(a, R.id.payment_root_word) + text(a, R.id.payment_suffix))
        // The server stores the discounted fee of 0 on the order.
        assertEquals(0, orders().single()["fee"].asInt)

        payByWechat(a)
        // Even at zero fee, the order changes only through payment, so after the WeChat flow it is
        // still unpaid and the screen stays open.
        assertFalse(orders().single()["order_state"].asBoolean)
        assertNull(shadowOf(a).nextStartedActivity)
        assertFalse(a.isFinishing)
    }
}
