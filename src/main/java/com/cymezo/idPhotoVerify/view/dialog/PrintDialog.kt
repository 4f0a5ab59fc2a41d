/*
 * Shows a centered dialog that fetches a spec by id, then previews the order's photo URLs in a
 * zooming carousel and reports the chosen index to an OnItemClick listener. onCreate subscribes to
 * RequestApi.fetchSpecById. On code 200, initView builds the RecyclerView from the spec's px_size
 * list; otherwise the error is toasted, and request failures go to ConnectErrorHandler.
 * Scroll-state changes update currentSelectPosition, and the confirm button is clickable only
 * while scrolling is idle. Dismissing the dialog disposes the subscription held in
 * mCompositeDisposable.
 */
package com.cymezo.idPhotoVerify.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cymezo.idPhotoVerify.adapter.PrintPreviewAdapter
import com.cymezo.idPhotoVerify.api.RequestApi
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.bean.apiV2.InfoOrderEle
import com.cymezo.idPhotoVerify.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.idPhotoVerify.util.DensityTool
import com.cymezo.idPhotoVerify.view.recyclerview.CenterScrollListener
import com.cymezo.idPhotoVerify.view.recyclerview.ScrollZoomLayoutManager
import com.cymezo.photograph.R
import com.umeng.analytics.MobclickAgent

import io.reactivex.disposables.CompositeDisposable

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.dialog_popup.*

/* 预览订单照片，确认后回调当前选中的序号 */
class PrintDialog(context: Context, private var infoOrder: InfoOrderEle, private var specId:Int) : Dialog(context,R.style.PrintDialog) {

    /* 用于切换时候判断当前选的是哪一张图片 */
    private var currentSelectPosition = 0

    private var mOnItemClick:OnItemClick?=null

    private var mCompositeDisposable = CompositeDisposable()

    private fun initView(list:List<String>){
        this.context.let {
            // Item spacing is 16dp converted to pixels through DensityTool.
            val mLayoutManager = ScrollZoomLayoutManager(it, DensityTool(it).dip2px(16f), true)
            rv_pop.layoutManager = mLayoutManager

            val mAdapter = PrintPreviewAdapter(context, infoOrder.url, list, rv_pop)
            rv_pop.adapter = mAdapter

            rv_pop.addOnScrollListener(object :CenterScrollListener(
                object :CenterScrollListener.ScrollStateListener{
                    override fun scrollStateListener(view: View?, newState: Int) {
                        // Rebinds every item each time the scroll-state callback fires.
                        mAdapter.notifyDataSetChanged()
                        /* 替换图片预览次数统计 */
                        MobclickAgent.onEvent(context,CountClick.ReplacePreviewSwitch.key)

                        // The position is taken modulo the URL count so the index falls within
                        // infoOrder.url; for example, position 7 with 3 URLs selects index 1.
                        currentSelectPosition = mLayoutManager.getCurrentPosition() % infoOrder.url.size
                        AppLogger.debug("当前图片序号: ${mLayoutManager.getCurrentPosition() % infoOrder.url.size}")
                    }
                }
            ){
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Confirm only works once scrolling stops and the selection has settled.
                    tv_sure.isClickable = newState == RecyclerView.SCROLL_STATE_IDLE
                }
            })
        }

        tv_sure.setOnClickListener {
            // Sends the last recorded index; if no listener was set, the click does nothing.
            mOnItemClick?.click(currentSelectPosition)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_popup)
        window!!.setGravity(Gravity.CENTER)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mCompositeDisposable.add(RequestApi.fetchSpecById(specId,
            Consumer { bean: SearchSpecIdBean ->
                val isSuccess = bean.code == 200
                if(isSuccess){
                    // The spec's px_size list goes to initView; its views exist because
                    // setContentView already ran above.
                    initView(bean.result!!.photo_params!!.px_size)
                }
                else if(!isSuccess) {
                    AppLogger.showToast(bean.error.toString())
                }
                }, ConnectErrorHandler))

        setOnDismissListener {
            // Disposes the fetch so its callback can't reach the dialog's views after dismissal.
            mCompositeDisposable.dispose()
        }
    }

    fun setOnItemClick(itemClick: OnItemClick){
        mOnItemClick = itemClick
    }

    interface OnItemClick{
        fun click(position:Int)
    }
}
