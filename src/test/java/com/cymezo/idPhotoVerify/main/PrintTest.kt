/*
 * Covers the print flow against ApiStandIn. ComposingActivity collects the count, delivery kind,
 * contact and address, sends the order and opens ComposingPaymentActivity. That screen waits for
 * the server's paid state before it shows success. ComposingInfoActivity copies, mails and saves a
 * paid order, and LocalPicComposingActivity lists and deletes orders. printOrder builds paid or
 * unpaid orders through improve_the_delivery_address; every opened activity is kept in opened and
 * destroyed afterwards, and private fields of ComposingActivity are read by reflection.
 */
package com.cymezo.idPhotoVerify.main

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.NumberPicker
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
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/** Print orders: the form, its payment, the order page and the order list, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class PrintTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test: ApiStandIn starts empty and the AppConfig values are fixed, with the
     * print popup off unless a test turns it on.
     */
    @Before
    fun setUp() {
        CameraKit.server()
        ApiStandIn.reset()
        AppConfig.maxUploadSize = 1500
        AppConfig.maxImageSize = 2500
        AppConfig.showPrintPopup = false
    }

    /** A print order of 2 normal sheets (3000 cents) on the stand-in: id to order_id. */
    private fun printOrder(paid: Boolean = false): Pair<String, String> {
        // Builds the order straight through the API, without the form. It has two normal sheets,
        // which is why the payment screen is opened with 3000.
        val o = OrdersKit.post("improve_the_delivery_address", """{"serial_number":"${OrdersKit.made()}","consignee_name":"张三",
            "consignee_phone":"13812345678","consignee_addr":"文一路1号","consignee_address_division":"330106","print_number":2,
            "delivery":"normal","is_fair":true,"back_number":0}""")
        // id is what the payment and order pages take as orderIdPrint and what markPaid receives.
        // order_id is the number the screens show to the user.
        return (o["id"].asString to o["order_id"].asString).also { if (paid) ApiStandIn.markPaid(it.first) }
    }

    /**
     * Reads the server's pay_state for one print order; a new unpaid order reads as waiting.
     */
    private fun state(id: String) = JsonParser.parseString(URL(CameraKit.server() + "print_order_state/$id").readText()).asJsonObject["pay_state"].asString

    private val opened = mutableListOf<ActivityController<*>>()

    /** Destroys what the test opened, so no pay receiver outlives it. */
    @After
    fun tearDown() = opened.forEach { it.destroy() }

    /**
     * Every controller goes into opened so tearDown can destroy it, including one a test later
     * recreates.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent.() -> Unit): T =
        Robolectric.buildActivity(type, Intent(app, type).apply(intent)).setup().also { opened.add(it) }.get()

    /**
     * Opens the form on two image addresses from the server. Tests that never submit keep the
     * default serial S1.
     */
    private fun form(serial: String = "S1") = open(ComposingActivity::class.java) {
        putExtra("specName", "一寸"); putExtra("serialNumber", serial); putExtra("isOn", true)
        putStringArrayListExtra("composingUrls", arrayListOf("${CameraKit.server()}a.jpg", "${CameraKit.server()}b.jpg"))
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.set(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.price() = text(R.id.payment_root_word) + text(R.id.payment_suffix)

    /**
     * Searches depth first in child order, so views of one type come back in layout order. A match
     * is returned without searching inside it.
     */
    private fun <T : View> views(v: View, type: Class<T>): List<T> = if (type.isInstance(v)) listOf(type.cast(v)!!)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), type) } } ?: listOf()

    /**
     * Reads the private composingPresenter field by name, so renaming that field breaks this
     * helper.
     */
    private fun presenter(a: ComposingActivity) = ComposingActivity::class.java.getDeclaredField("composingPresenter")
        .apply { isAccessible = true }.get(a) as ComposingPresenter

    /** Waits for a new picker (after [before]) and confirms its first province and city with the district at [district]. */
    private fun pick(before: android.app.Dialog?, district: Int) {
        // A dialog counts only if it is a different object from before and holds exactly three
        // pickers. This keeps a notice or an earlier picker from matching.
        waitFor { ShadowDialog.getLatestDialog().let { it !== before && it != null && views(it.window!!.decorView, NumberPicker::class.java).size == 3 } }
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        // Only the third picker moves and the first two keep their first entry, so index 2 picks
        // the third district of the first city.
        views(root, NumberPicker::class.java)[2].value = district
        views(root, TextView::class.java).first { it.text == "确定" }.performClick()
    }

    private fun wechatSays(code: Int) = Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get()
        .onResp(PayResp().apply { errCode = code })

    @Test
    fun formSendsOrderAndOpensPayment() {
        AppConfig.showPrintPopup = true
        val a = form(OrdersKit.made())
        assertEquals("一寸", a.text(R.id.composing_title))
        assertTrue(a.supportFragmentManager.findFragmentByTag("show_window") != null)
        a.set(R.id.composing_contact_name, "张三")
        a.set(R.id.composing_contact_photo, "13812345678")
        val notice = ShadowDialog.getLatestDialog()
        a.click(R.id.composing_address_edit_text)
        // The dialog already showing is passed as before, so pick waits for the address picker
        // rather than that dialog.
        pick(notice, 2)
        a.set(R.id.composing_address_detail, "东四环1号")
        a.click(R.id.ib_add)
        a.click(R.id.composing_tv_urgent)
        // One add click makes two sheets, and urgent costs 25.00 a sheet, so 2 × 25.00 = 50.00.
        // The payment screen gets the same total as 5000 cents.
        assertEquals("50.00", a.price())
        a.click(R.id.composing_pay_button)
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ComposingPaymentActivity::class.java.name, next.component!!.className)
        assertEquals(listOf(2, "urgent", 5000), listOf(next.getIntExtra("printNumber", 0), next.getStringExtra("printType"), next.getIntExtra("price", 0)))
        // The order exists on the server as soon as the payment screen opens, still waiting for
        // payment.
        assertEquals("waiting", state(next.getStringExtra("orderIdPrint")!!))
    }

    @Test
    fun paymentStaysUnpaidUntilServerSaysPaid() {
        val (id, orderNo) = printOrder()
        val a = open(ComposingPaymentActivity::class.java) {
            putExtra("orderIdPrint", id); putExtra("showOrderId", orderNo); putExtra("printNumber", 2)
            putExtra("printType", "normal"); putExtra("price", 3000); putExtra("fromWhere", "Composing")
        }
        // Two sheets show as 2版, and 3000 cents show as 30.00.
        assertEquals(listOf(orderNo, "2版", "30.00"), listOf(a.text(R.id.payment_serial_number), a.text(R.id.tv_page_number), a.price()))
        assertEquals(R.mipmap.choiced_icon, shadowOf(a.findViewById<View>(R.id.pay_checkbox_alipay).background).createdFromResId)
        a.click(R.id.ll_select_wechat)
        assertEquals(R.mipmap.choiced_icon, shadowOf(a.findViewById<View>(R.id.pay_checkbox_wechat).background).createdFromResId)
        a.click(R.id.payment_pay_btn)
        waitFor { a.progressDialog.isShowing }
        waitFor { !a.progressDialog.isShowing }

        a.showProgressDialog() // hidden again once the server has answered
        wechatSays(0) // WeChat's word alone leaves the order unpaid
        waitFor { !a.progressDialog.isShowing }
        // With the server still reporting unpaid, the pay button stays and nothing new starts.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.payment_pay_btn).visibility)
        assertNull(shadowOf(a).nextStartedActivity)

        // After markPaid, the same WeChat code leads to success: the success layout shows, the pay
        // button goes, and the order page opens with the same id.
        ApiStandIn.markPaid(id)
        wechatSays(0)
        waitFor { a.findViewById<View>(R.id.payment_on_success_layout).visibility == View.VISIBLE }
        assertEquals(View.GONE, a.findViewById<View>(R.id.payment_pay_btn).visibility)
        assertEquals("查看订单", a.text(R.id.payment_see_detail_btn))
        val next = shadowOf(a).nextStartedActivity
        assertEquals(ComposingInfoActivity::class.java.name, next.component!!.className)
        assertEquals(id, next.getStringExtra("orderIdPrint"))
        // Back on the paid screen opens the order list rather than returning to the form.
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null)
        assertEquals(LocalPicComposingActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun orderPageShowsCopiesAndMailsThePaidOrder() {
        // The order is already paid when the page opens. The order number fills in only after the
        // server answers, hence the wait.
        val (id, orderNo) = printOrder(paid = true)
        val a = open(ComposingInfoActivity::class.java) { putExtra("orderIdPrint", id); putExtra("fromWhere", "ComposingPay") }
        waitFor { a.text(R.id.tv_info_order_no) == "订单号：$orderNo" }
        a.click(R.id.btn_info_copy)
        // The copy button puts the bare order number on the clipboard, while the toast adds a
        // prefix.
        assertEquals(orderNo, (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals("订单号已复制：$orderNo", toast())
        a.set(R.id.et_info_email, "me@example.com")
        a.click(R.id.btn_info_email)
        waitFor { toast() == "发送成功~请到邮箱查看~" }
        // The mail sent for the order carries two files, and ApiStandIn has recorded only this one
        // mail.
        assertEquals(2, (ApiStandIn.mails.single()["files"] as List<*>).size)
        a.click(R.id.btn_info_save)
        waitFor { a.text(R.id.btn_info_save) == "已保存到相册" }
        // After saving, the button text changes but the button stays enabled.
        assertTrue(a.findViewById<View>(R.id.btn_info_save).isEnabled)
    }

    @Test
    fun orderListShowsStatesAndDeletesUnpaidOrder() {
        // The orders are created in this order, so the unpaid one is newer.
        val (paidId, _) = printOrder(paid = true)
        val (unpaidId, _) = printOrder()
        val a = open(LocalPicComposingActivity::class.java) {}
        val list = a.findViewById<ListView>(R.id.lv_composing_orders)
        // The list loads from the server after setup, so the test waits for both rows.
        waitFor { list.adapter.count == 2 }
        fun row(i: Int) = list.adapter.getView(i, null, list)
        fun rowText(i: Int, id: Int) = row(i).findViewById<TextView>(id)
        // newest first: the unpaid order can be paid or deleted, the paid one only opened
        assertEquals(listOf("待支付", "去支付", View.VISIBLE), rowText(0, R.id.item_composing_state).text.toString()
            .let { listOf(it, rowText(0, R.id.item_composing_action).text.toString(), rowText(0, R.id.item_composing_delete).visibility) })
        assertEquals(listOf("已支付", "查看订单", View.GONE), rowText(1, R.id.item_composing_state).text.toString()
            .let { listOf(it, rowText(1, R.id.item_composing_action).text.toString(), rowText(1, R.id.item_composing_delete).visibility) })
        // The paid row's action passes its server id. The unpaid row's action opens the payment
        // screen instead.
        rowText(1, R.id.item_composing_action).performClick()
        assertEquals(paidId, shadowOf(a).nextStartedActivity.getStringExtra("orderIdPrint"))
        rowText(0, R.id.item_composing_action).performClick()
        assertEquals(ComposingPaymentActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        rowText(0, R.id.item_composing_delete).performClick()
        // Runs the pending fragment transaction now, so the confirm dialog exists before it is
        // looked up.
        a.supportFragmentManager.executePendingTransactions()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.custom_dialog_commit).performClick()
        waitFor { list.adapter.count == 1 }
        assertEquals("已支付", rowText(0, R.id.item_composing_state).text.toString())
        // A plain fetch of the deleted order returns a body containing 404, so the order is gone
        // from the server as well as from the list.
        assertTrue(URL(CameraKit.server() + "print_order/$unpaidId").readText().contains("404"))
    }

    @Test
    fun countStaysWithin1To100AndTotalFollowsKind() {
        // The form starts at one normal sheet, priced 15.00.
        val a = form()
        val add = a.findViewById<View>(R.id.ib_add)
        val minus = a.findViewById<View>(R.id.ib_minus)
        assertEquals("15.00", a.price())
        minus.performClick()
        assertEquals("1", a.text(R.id.iv_page_number))
        // At one sheet, minus is disabled. 120 add clicks stop at 100 and disable add.
        assertFalse(minus.isClickable)
        repeat(120) { add.performClick() }
        assertEquals("100", a.text(R.id.iv_page_number))
        assertFalse(add.isClickable)
        // Totals are count × unit price: 100 × 15.00 = 1500.00 for normal and 100 × 25.00 =
        // 2500.00 for urgent. The bottom total matches the top one.
        assertEquals("1500.00", a.price())
        a.click(R.id.composing_tv_urgent)
        assertEquals("2500.00", a.price())
        assertEquals("2500.00", a.text(R.id.payment_root_word_bottom) + a.text(R.id.payment_suffix_bottom))
        minus.performClick()
        assertTrue(add.isClickable && minus.isClickable)
        // One minus from 100 re-enables add, and 99 × 25.00 = 2475.00. Switching back to normal
        // gives 99 × 15.00 = 1485.00.
        assertEquals("2475.00", a.price())
        a.click(R.id.composing_tv_normal)
        assertEquals("1485.00", a.price())
    }

    @Test
    fun payStopsAtFirstMissingOrWrongField() {
        val a = form()
        // Each entry's fix is applied only after its message is checked, so it clears the check
        // that the next click stops at. With all fields empty the phone is asked first, then the
        // five-digit phone is rejected, while the +86 form passes and the name is asked for next.
        val steps = listOf(
            (R.id.composing_contact_photo to "12345") to "请输入联系方式",
            (R.id.composing_contact_photo to "+8613812345678") to "请输入正确的手机号码",
            (R.id.composing_contact_name to "张三") to "请输入联系人姓名",
            (R.id.composing_address_edit_text to "北京市 市辖区 朝阳区") to "请选择省市区",
            (R.id.composing_address_detail to "东四环1号") to "请输入详细联系方式")
        for ((fix, message) in steps) {
            a.click(R.id.composing_pay_button)
            assertEquals(message, toast())
            a.set(fix.first, fix.second)
        }
        // The last fix is never followed by a click, so no activity has started.
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun pickerKeepsDistrictCodeAndReloadListsEachProvinceOnce() {
        val a = form()
        a.click(R.id.composing_address_edit_text)
        // Index 2 in the first province and city gives the district whose code 110105 is kept next
        // to the shown name.
        pick(null, 2)
        assertEquals("北京市 市辖区 朝阳区", a.text(R.id.composing_address_edit_text))
        assertEquals("110105", area(a))
        val shown = ShadowDialog.getLatestDialog()
        // Reloading the province data and picking again shows a new picker. options1Items still
        // holds three entries, so a reload does not append to the list.
        presenter(a).initProvinceData(1)
        pick(shown, 0)
        assertEquals(3, presenter(a).options1Items!!.size)
        assertEquals("北京市 市辖区 东城区", a.text(R.id.composing_address_edit_text))
        // recreated (as on rotation), the form keeps the district's code with its name
        val again = opened.last().recreate().get() as ComposingActivity
        assertEquals("北京市 市辖区 东城区", again.text(R.id.composing_address_edit_text))
        // area reads the private addressDetail field by name. After recreation it must hold the
        // same code as before.
        assertEquals(area(a), area(again))
    }

    private fun area(a: ComposingActivity) = ComposingActivity::class.java.getDeclaredField("addressDetail").apply { isAccessible = true }.get(a)
}
