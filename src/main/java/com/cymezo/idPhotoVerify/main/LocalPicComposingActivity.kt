/*
 * Lists print orders through a presenter and an inner ListView adapter. initUI creates the
 * presenter, onStart subscribes it to load the list and onStop unsubscribes it; the presenter
 * hands results back through showList, which refills the shared orders list. Each row shows the
 * order number, state, copies, delivery type, price and image. An unpaid ("waiting") row offers
 * delete and pay, and any other row offers a view of the order. Delete asks for confirmation in a
 * dialog before the presenter is asked to remove the order.
 */
package com.cymezo.idPhotoVerify.main

import android.content.Intent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.bumptech.glide.Glide
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.model.bean.apiV2.InfoOrderPrint
import com.cymezo.idPhotoVerify.view.dialog.DeleteTipDialog
import com.cymezo.photograph.R
import kotlinx.android.synthetic.main.activity_local_pic_composing.*
import kotlinx.android.synthetic.main.item_local_pic_composing.view.*
import java.util.Locale

/**
 * The print orders, fetched again each time the screen comes back. An unpaid order can be paid
 * or deleted; a paid one opens its order page.
 */
class LocalPicComposingActivity : BaseActivity(), LocalPicComposingContract.IView {

    /**
     * The activity owns this list and OrderAdapter reads it; only showList replaces its contents.
     */
    private val orders = ArrayList<InfoOrderPrint>()
    private val adapter = OrderAdapter()
    private lateinit var presenter: LocalPicComposingContract.Presenter

    override fun setPresenter(presenter: LocalPicComposingContract.Presenter) {
        this.presenter = presenter
    }

    override fun getLayoutId(): Int = R.layout.activity_local_pic_composing

    override fun initUI() {
        // This must run before onStart, because onStart calls subscribe on the lateinit presenter.
        setPresenter(LocalPicComposingPresenter(this))
        lv_composing_orders.adapter = adapter
        lv_composing_orders.emptyView = tv_composing_empty
    }

    override fun initEvent() {
    }

    override fun onStart() {
        super.onStart()
        presenter.subscribe()
    }

    override fun onStop() {
        super.onStop()
        presenter.unSubscribe()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button closes the screen, and the call still passes on to the superclass.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun showList(list: List<InfoOrderPrint>) {
        orders.clear()
        orders.addAll(list)
        adapter.notifyDataSetChanged()
    }

    override fun hideProgress() = dismissProgress()

    /**
     * A waiting order goes to the payment screen with what that screen needs to show its number
     * and price; any other state opens the order info page with only the id.
     */
    private fun open(order: InfoOrderPrint) {
        val intent = if ("waiting" == order.pay_state) {
            Intent(this, ComposingPaymentActivity::class.java)
                .putExtra("orderIdPrint", order.id)
                .putExtra("showOrderId", order.order_id)
                .putExtra("printNumber", order.print_number)
                .putExtra("printType", order.delivery)
                .putExtra("price", order.total_fee)
                .putExtra("fromWhere", "LocalPicComposing")
        } else {
            Intent(this, ComposingInfoActivity::class.java).putExtra("orderIdPrint", order.id)
        }
        startActivity(intent)
    }

    private fun delete(order: InfoOrderPrint) {
        val dialog = DeleteTipDialog.newInstance()
        dialog.setClickListener(object : DeleteTipDialog.CustomDialogListener {
            override fun cancel() {}
            // Only the confirm button deletes; cancel leaves the order as it is.
            override fun commit() = presenter.deleteOrder(order.id)
        })
        dialog.show(supportFragmentManager, "delete_print_order")
    }

    private inner class OrderAdapter : BaseAdapter() {
        override fun getCount() = orders.size

        override fun getItem(position: Int) = orders[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // The recycled row is reused when there is one; every text and listener is set again
            // below, so nothing from the previous order stays on it.
            val view = convertView ?: LayoutInflater.from(this@LocalPicComposingActivity)
                .inflate(R.layout.item_local_pic_composing, parent, false)
            val order = orders[position]
            val unpaid = "waiting" == order.pay_state
            view.item_composing_order_no.text = getString(R.string.composing_order_no, order.order_id)
            view.item_composing_state.text = printState(order.pay_state)
            view.item_composing_info.text = getString(R.string.composing_order_info, order.print_number,
                getString(if ("urgent" == order.delivery) R.string.composing_urgent else R.string.composing_normal))
            // total_fee is in fen: 1250 shows as ¥12.50 and 5 shows as ¥0.05.
            view.item_composing_price.text = String.format(Locale.CHINA, "¥%d.%02d", order.total_fee / 100, order.total_fee % 100)
            view.item_composing_delete.visibility = if (unpaid) View.VISIBLE else View.GONE
            view.item_composing_action.setText(if (unpaid) R.string.composing_to_pay else R.string.composing_order_to_see)
            // The listeners capture this row's order, so a recycled row acts on the order it now
            // shows.
            view.item_composing_delete.setOnClickListener { delete(order) }
            view.item_composing_action.setOnClickListener { open(order) }
            // The image loads into the reused ImageView on every bind, so the picture follows the
            // row's current order.
            Glide.with(this@LocalPicComposingActivity).load(order.url_print).into(view.item_composing_image)
            return view
        }
    }

    // pay_state as print_order_state reports it: only "waiting" is unpaid.
    private fun printState(payState: String?): String = when (payState) {
        "waiting" -> "待支付"
        "processing" -> "已支付"
        "shipping" -> "配送中"
        "completed" -> "已完成"
        else -> payState ?: ""
    }
}
