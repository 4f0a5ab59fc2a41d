/*
 * Shows the electronic-photo orders in a list and keeps a select-all checkbox in step with which
 * rows are chosen. onStart requests the order list and onStop clears that request, so a result
 * that arrives after the screen is hidden is dropped. The rows report each change in selection
 * back through onChosenChanged, which works the checkbox out again from the adapter's
 * selectOrders.
 */
package com.cymezo.idPhotoVerify.main

import com.cymezo.idPhotoVerify.adapter.LocalPicAdapter
import com.cymezo.idPhotoVerify.api.RequestApi
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.model.bean.apiV2.InfoOrderEle
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.photograph.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_local_pic.*

/**
 * The electronic-photo orders; the rows (LocalPicAdapter) cancel, pay, save or print an order.
 * The list is fetched again each time the screen comes back, so a paid order shows as paid.
 */
class LocalPicActivity : BaseActivity(), LocalPicAdapter.OnCheckAllItemListener {

    // The adapter holds this same list, and it is refilled in place, so the adapter sees new data
    // without being rebuilt.
    private val orders = ArrayList<InfoOrderEle>()
    private lateinit var adapter: LocalPicAdapter
    private val disposables = CompositeDisposable()

    override fun getLayoutId(): Int = R.layout.activity_local_pic

    override fun initUI() {
        adapter = LocalPicAdapter(this, orders, this)
        lv_local_pic.adapter = adapter
        lv_local_pic.emptyView = tv_local_empty
    }

    override fun initEvent() {
        cb_local_all.setOnClickListener { adapter.chooseAllItem(cb_local_all.isChecked) }
    }

    override fun onStart() {
        super.onStart()
        showLoading()
        disposables.add(RequestApi.fetchEleOrderList(Consumer { bean ->
            hideLoading()
            if (bean.code == 200) {
                orders.clear()
                // A null result counts as an empty list, which brings up the empty view.
                orders.addAll(bean.result ?: arrayListOf())
                adapter.notifyDataSetChanged()
                onChosenChanged()
            } else {
                AppLogger.showToast(bean.error.toString())
            }
        }, Consumer {
            hideLoading()
            AppLogger.showToast("获取订单失败，请稍后重试~~")
        }))
    }

    override fun onStop() {
        super.onStop()
        disposables.clear()
    }

    override fun onChosenChanged() {
        // An empty list leaves the box unchecked even though 0 of 0 rows are chosen; for example,
        // 3 of 3 chosen checks it and 2 of 3 clears it.
        cb_local_all.isChecked = orders.isNotEmpty() && adapter.selectOrders.size == orders.size
    }
}
