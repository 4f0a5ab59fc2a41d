/*
 * Covers the order list LocalPicActivity and the menu screen that opens it, against ApiStandIn,
 * which setUp restarts and resets. Orders are made with OrdersKit before the list opens, and open
 * waits until the adapter reports the expected count. Rows are built from the adapter's getView
 * and found by their state text, so clicks act on fresh views. The tests cover select-all, copying
 * an order id, paying, extracting, and cancelling through a confirm dialog when the server fails
 * and succeeds. They also cover two cancels in a row and printing with one or several backgrounds.
 */
package com.cymezo.idPhotoVerify.main

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.adapter.LocalPicAdapter
import com.cymezo.idPhotoVerify.api.ApiAddress
import com.cymezo.idPhotoVerify.main.CameraKit.toast
import com.cymezo.idPhotoVerify.main.CameraKit.waitFor
import com.cymezo.idPhotoVerify.model.bean.apiV2.InfoOrderEle
import com.cymezo.idPhotoVerify.view.dialog.PrintDialog
import com.cymezo.photograph.R
import com.cymezo.stub.api.ApiStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OrderListTest {

    @Before
    fun setUp() {
        CameraKit.server()
        ApiStandIn.reset()
    }

    @Test
    fun orderMenuOpensOrderListAndPrintPortal() {
        val a = Robolectric.buildActivity(IDPhotoSelectActivity::class.java).setup().get()
        a.findViewById<View>(R.id.rl_photo).performClick()
        assertEquals(LocalPicActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.findViewById<View>(R.id.rl_photo_composing).performClick()
        val web = shadowOf(a).nextStartedActivity
        assertEquals(ComposingWebPageActivity::class.java.name, web.component!!.className)
        // Only the prefix of the order portal URL is checked, since a token follows it.
        assertTrue(web.getStringExtra("url")!!.startsWith("https://orders-portal.example/ipd/?route_to=order&token="))
        a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(a.isFinishing)
    }

    private lateinit var a: LocalPicActivity
    private lateinit var list: ListView

    /**
     * Replaces a and list on every call. count must match what the server holds, or waitFor fails
     * after 15 s.
     */
    private fun open(count: Int) {
        a = Robolectric.buildActivity(LocalPicActivity::class.java).setup().get()
        list = a.findViewById(R.id.lv_local_pic)
        waitFor { list.adapter.count == count }
    }

    /** The row of the order in the given state ("待付款" or "已付款"). */
    private fun row(state: String) = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        .first { it.findViewById<TextView>(R.id.tv_composing_state).text == state }

    private fun click(row: View, id: Int) = row.findViewById<View>(id).performClick()

    private fun next() = shadowOf(a).nextStartedActivity

    @Test
    fun paidAndUnpaidRowsOfferTheirOwnActions() {
        val unpaid = OrdersKit.order()
        val paid = OrdersKit.order(paid = true)
        open(2)
        a.findViewById<View>(R.id.cb_local_all).performClick()
        // Compared as sets, so the order of selectOrders does not matter.
        assertEquals(setOf(paid, unpaid), (list.adapter as LocalPicAdapter).selectOrders.toSet())
        // A long press on the number copies the unpaid order's id to the clipboard.
        row("待付款").findViewById<View>(R.id.item_local_pic_num).performLongClick()
        assertEquals(unpaid, (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)

        click(row("待付款"), R.id.tv_item_commit)
        next().let { assertEquals(listOf(PaymentActivity::class.java.name, unpaid, 990, "Local"),
            listOf(it.component!!.className, it.getStringExtra("orderId"), it.getIntExtra("fee", 0), it.getStringExtra("fromWhere"))) }
        // On a paid row this button opens ExtractPicActivity rather than cancelling.
        click(row("已付款"), R.id.tv_item_cancel)
        next().let { assertEquals(listOf(ExtractPicActivity::class.java.name, paid, "Local"),
            listOf(it.component!!.className, it.getStringExtra("order_id"), it.getStringExtra("page"))) }
    }

    private fun cancelUnpaid(row: View = row("待付款")) {
        click(row, R.id.tv_item_cancel)
        // Makes the deleteDialog fragment and its view exist before the confirm button is clicked.
        a.supportFragmentManager.executePendingTransactions()
        a.supportFragmentManager.findFragmentByTag("deleteDialog")!!.requireView().findViewById<View>(R.id.custom_dialog_commit).performClick()
    }

    @Test
    fun cancellingAnUnpaidOrderRemovesItsRowOrSaysWhyNot() {
        OrdersKit.order()
        open(1)
        // The delete request fails here, so a toast must appear and the row must stay.
        // CameraKit.server() then restores the address for a second, successful attempt.
        ApiAddress.base = "http://127.0.0.1:1/api/V2/" // nothing listens there
        cancelUnpaid()
        waitFor { toast() == "订单删除失败，请稍后再试~~" }
        assertEquals(1, list.adapter.count)
        CameraKit.server()
        cancelUnpaid()
        waitFor { list.adapter.count == 0 }
    }

    @Test
    fun twoCancelsInTurnEachRemoveTheirOwnOrder() {
        repeat(3) { OrdersKit.order() }
        open(3)
        val ids = (0 until 3).map { (list.adapter.getItem(it) as InfoOrderEle).order_id }
        val rows = (0..1).map { list.adapter.getView(it, null, list) }
        // Starts from an idle main looper, so the wait below sees only each cancel's reply.
        val main = shadowOf(Looper.getMainLooper()).apply { idle() }
        for (row in rows) {
            cancelUnpaid(row)
            // the reply is queued, unhandled, before the next cancel is sent
            val end = System.currentTimeMillis() + 15000
            // Spins without draining the looper until the reply is queued, so the second cancel
            // goes out while the first reply is still unhandled. Both must still remove their own
            // row, leaving only the third order.
            while (main.isIdle) { check(System.currentTimeMillis() < end); Thread.sleep(5) }
        }
        waitFor { list.adapter.count == 1 }
        assertEquals(ids[2], (list.adapter.getItem(0) as InfoOrderEle).order_id)
    }

    @Test
    fun printingAskWhichBackgroundOnlyForSeveral() {
        OrdersKit.order(paid = true)
        open(1)
        click(row("已付款"), R.id.tv_item_commit)
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        // A single-background order goes straight to the print page with back_number 0.
        next().let { assertEquals(listOf(ComposingWebPageActivity::class.java.name, 0), listOf(it.component!!.className, it.getIntExtra("back_number", -1)))
            assertTrue(it.getStringExtra("url")!!.startsWith("https://idphoto.example/ipd/?image_url=")) }
        ApiStandIn.reset()
        // back = -1 gives an order with several backgrounds. Its name gets the suffix, and
        // printing opens a PrintDialog listing three choices. Confirming with tv_sure starts the
        // page with back_number 0 and closes the dialog.
        OrdersKit.order(back = -1, paid = true)
        open(1)
        assertTrue(row("已付款").findViewById<TextView>(R.id.item_local_pic_name).text.endsWith("(多背景)"))
        click(row("已付款"), R.id.tv_item_commit)
        val dialog = ShadowDialog.getLatestDialog() as PrintDialog
        waitFor { dialog.findViewById<RecyclerView>(R.id.rv_pop).adapter?.itemCount == 3 }
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(0, next().getIntExtra("back_number", -1))
        assertTrue(!dialog.isShowing)
    }
}
