/*
 * Binds a list of photo orders to list rows that show a thumbnail, spec name, order number,
 * creation time and a paid or unpaid state. Each order's paid flag picks the two row actions.
 * Unpaid rows offer cancel (a confirm dialog, then a delete request) and continue payment. Paid
 * rows offer saving the electronic photo and printing. Selection lives in each order's chosen
 * flag: row checkboxes and chooseAllItem write it, selectOrders reads it, and the listener is told
 * after each checkbox change. The context is cast to FragmentActivity for the delete dialog and to
 * LocalPicActivity for the loading indicator, so it must be both.
 */
package com.cymezo.idPhotoVerify.adapter

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.cymezo.idPhotoVerify.adapter.base.AdapterBase
import com.cymezo.idPhotoVerify.api.RequestApi
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.main.ComposingActivity
import com.cymezo.idPhotoVerify.main.ComposingWebPageActivity
import com.cymezo.idPhotoVerify.main.ExtractPicActivity
import com.cymezo.idPhotoVerify.main.LocalPicActivity
import com.cymezo.idPhotoVerify.main.PaymentActivity
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.bean.apiV2.BaseCode
import com.cymezo.idPhotoVerify.model.bean.apiV2.InfoOrderEle
import com.cymezo.idPhotoVerify.model.bean.apiV2.PlatformBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.PlatformRequestBean
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.idPhotoVerify.view.dialog.DeleteTipDialog
import com.cymezo.idPhotoVerify.view.dialog.PrintDialog
import com.cymezo.photograph.R
import com.umeng.analytics.MobclickAgent

import io.reactivex.functions.Consumer

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import okhttp3.MediaType
import okhttp3.RequestBody

class LocalPicAdapter(
        private val mContext: Context,
        datas: ArrayList<InfoOrderEle>,
        private val mListener: OnCheckAllItemListener
) : AdapterBase<InfoOrderEle>(mContext, datas) {

    /**
     * After init this is the same ArrayList object the caller passed in, so removals made here
     * also change the caller's list.
     */
    private var list = ArrayList<InfoOrderEle>()

    /**
     * Implemented by the owner so it can react, for example by updating a select-all control, each
     * time a row checkbox changes.
     */
    interface OnCheckAllItemListener {
        fun onChosenChanged()
    }

    init {
        list = datas
    }

    /**
     * Builds a new list on every read from the chosen orders, in list order; with three orders
     * flagged true, false, true it returns the first and third order ids.
     */
    val selectOrders: ArrayList<String>
        get() = ArrayList(
                list.filter { it.chosen }.map { it.order_id }
        )

    fun chooseAllItem(isCheck: Boolean) {
        //要跟随全选按钮一致，包括未付款订单
        list.forEach {
            it.chosen = isCheck
        }
        // Rebinds every visible row so each checkbox shows the new chosen flag.
        notifyDataSetChanged()
    }

    /**
     * Formats to the minute, using the device's default time zone.
     */
    private val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    @SuppressLint("SetTextI18n")
    override fun getAbsView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Each call inflates a fresh row and its own holder, so the listeners set below belong
        // only to this position.
        val view = inflater.inflate(
                R.layout.item_local_pic,
                parent,
                false
        )
        val holder = ViewHolder(view)

        val ele = list[position]

        // Set before the change listener is attached, so restoring the saved state does not write
        // back or notify the owner.
        holder.checkBox.isChecked = ele.chosen
        if (holder.checkBox.isChecked) holder.checkBox.setBackgroundResource(R.mipmap.choiced_icon)
        else holder.checkBox.setBackgroundResource(R.mipmap.choicenormal_icon)

        // Writes through list[position] so the flag survives rebinding, then swaps the icon and
        // tells the owner so its selection state stays current.
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            list[position].chosen = isChecked
            if (isChecked) holder.checkBox.setBackgroundResource(R.mipmap.choiced_icon)
            else holder.checkBox.setBackgroundResource(R.mipmap.choicenormal_icon)
            mListener.onChosenChanged()
        }
        // A long press copies the order id to the clipboard, vibrates for 500 ms and shows the id
        // in a toast; returning true consumes the press.
        holder.numText.setOnLongClickListener {
            val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("订单号", ele.order_id))
            val vibrator = mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // The VibrationEffect overload exists only from API 26; older devices use the
            // deprecated duration-only call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500)
            }
            AppLogger.showToast("您的订单号为：${ele.order_id}")

            true
        }
        // Same copy, vibrate and toast behaviour as the order-number text, so either line can be
        // long-pressed.
        holder.dateText.setOnLongClickListener {
            val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("订单号", ele.order_id))
            val vibrator = mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                vibrator.vibrate(500)
            }
            AppLogger.showToast("您的订单号为：${ele.order_id}")

            true
        }

        // The order state is read as a paid flag; it sets the button labels, the state text and
        // colour, and the click branches below.
        val isPay = ele.order_state
        when {
            !isPay -> {
                holder.cancelText.text = "取消订单"
                holder.commitText.text = "继续支付"
                holder.stateText.text = "待付款"
                holder.stateText.setTextColor(mContext.resources.getColor(R.color.theme_button))
            }
            isPay -> {
                holder.cancelText.text = "保存电子照"
                holder.commitText.text = "去冲印"
                holder.stateText.text = "已付款"
                holder.stateText.setTextColor(mContext.resources.getColor(R.color.black))
            }
        }

        // The left button saves the electronic photo for paid orders and opens the cancel
        // confirmation for unpaid ones.
        holder.cancelText.setOnClickListener {
            if (isPay) {
                //已付款的  保存电子照
                launchExtractActivity(ele.order_id, ele.spec_id)
            } else {
                //未付款的  取消订单
                cancelDialog(position)
            }
        }

        // The right button prints paid orders and resumes payment for unpaid ones.
        holder.commitText.setOnClickListener {
            if (isPay) {
                //去冲印
                MobclickAgent.onEvent(mContext, CountClick.EleListPrint.key)
                // Printing is allowed only when the order's spec supports it.
                if (!ele.is_print) {
                    AppLogger.showToast("此订单规格不支持冲印")
                } else {
                    // With more than one background image the user picks one in a dialog;
                    // otherwise the order's own back_number is sent directly.
                    if (ele.url.size > 1) {
                        goPrint(ele)
                    } else {
                        launchPrintWebPage(ele.serial_number, ele.is_fair, ele.back_number)
                    }
                }
            } else {
                //继续支付
                launchPaymentActivity(ele.fee, ele.order_id)
            }
        }
        // Orders with several images are marked as multi-background in the name.
        if (ele.url.size > 1) {
            holder.nameText.text = ele.spec_name.plus("(多背景)")
        } else {
            holder.nameText.text = ele.spec_name
        }
        holder.numText.text = "证件照订单号：%s".format(ele.order_id)
        val createTime = ele.create_time
        // A zero timestamp means no creation time, so the date line is hidden.
        if (createTime == 0L) {
            holder.dateText.visibility = View.GONE
        } else {
            holder.dateText.visibility = View.VISIBLE
            // create_time is in seconds; for example 1,600,000,000 becomes 1,600,000,000,000 ms
            // before formatting.
            val dateString = dateFormat.format(createTime.times(1000L).let { Date(it) })
            holder.dateText.text = "订单创建时间：%s".format(dateString)
        }

        // The first url is the thumbnail, so every order is expected to carry at least one url.
        // ALL caches both the source and the resized image on disk.
        Glide.with(mContext).load(ele.url[0]).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView)

        return view
    }

    /**
     * Shows the background picker for a multi-background order; the picked index becomes the back
     * number sent to the print request.
     */
    private fun goPrint(itemOrder: InfoOrderEle) {
        val printDialog = PrintDialog(mContext, itemOrder, itemOrder.spec_id)
        printDialog.show()
        printDialog.setOnItemClick(object : PrintDialog.OnItemClick {
            override fun click(i: Int) {
                printDialog.dismiss()
                launchPrintWebPage(itemOrder.serial_number, itemOrder.is_fair, i)
            }
        })
    }

    /**
     * Confirms before deleting an unpaid order; nothing is sent if the user cancels.
     */
    private fun cancelDialog(position: Int) {
        val deleteTipDialog = DeleteTipDialog.newInstance()
        deleteTipDialog.setClickListener(object : DeleteTipDialog.CustomDialogListener {
            override fun commit() {
                // position was captured when the row was bound; the order itself is removed on
                // success, since an earlier cancel may have moved it. The empty-list check only
                // guards the case where every order is already gone.
                if (list.size == 0) return
                val order = list[position]
                val orderId = order.order_id
                // Failures of the request itself go to DeleteFailureConsumer; a reply whose code
                // is not 200 shows the server's error text instead.
                RequestApi.instance.deleteEleOrder(orderId,
                        Consumer<BaseCode> { baseCode ->
                            val isSuccess = baseCode.code == 200
                            if (isSuccess) {
                                // Removes by object rather than index, so the right order is
                                // dropped even if the list shifted meanwhile.
                                list.remove(order)
                                notifyDataSetChanged()
                            } else {
                                AppLogger.showToast("${baseCode.error}")
                            }
                        },
                        DeleteFailureConsumer)
            }

            override fun cancel() {}
        })
        // Requires the context to be a FragmentActivity to reach its fragment manager.
        deleteTipDialog.show((mContext as FragmentActivity).supportFragmentManager, "deleteDialog")
    }

    /**
     * Opens the screen for saving the electronic photo; the page extra is Local so that screen can
     * tell where it was opened from.
     */
    private fun launchExtractActivity(orderId: String, spec_id: Int) {
        MobclickAgent.onEvent(mContext, CountClick.PayLocalPaidOrderSuccess.key)

        val extractActivity = Intent(mContext, ExtractPicActivity::class.java)
        extractActivity.putExtra("order_id", orderId)
        extractActivity.putExtra("spec_id", spec_id)
        extractActivity.putExtra("page", "Local")
        mContext.startActivity(extractActivity)
    }

    /**
     * Passes the fee and order id to the payment screen, again marked as coming from Local.
     */
    private fun launchPaymentActivity(fee: Int, orderId: String) {
        MobclickAgent.onEvent(mContext, CountClick.EleListPay.key)

        val paymentActivity = Intent(mContext, PaymentActivity::class.java)
        paymentActivity.putExtra("fee", fee)
        paymentActivity.putExtra("orderId", orderId)
        paymentActivity.putExtra("fromWhere", "Local")
        mContext.startActivity(paymentActivity)
    }

    /**
     * Shows the loading indicator, and each outcome below hides it: success, error code, or
     * request failure.
     */
    private fun launchPrintWebPage(serial_number: String, is_fair: Boolean, backNum: Int) {
        (mContext as LocalPicActivity).showLoading()
        val platformRequestBody = PlatformRequestBean().also {
            it.serial_number = serial_number
            it.back_number = backNum
            it.is_fair = is_fair
        }
        val bodyJson = Gson().toJson(platformRequestBody)
        // The platform endpoint takes the serial number, back number and fairness flag as a JSON
        // body.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyJson)
        RequestApi.instance.fetchPlatform(body,
                Consumer<PlatformBean> { platformBean ->
                    val isSuccess = 200 == platformBean.code
                    if (isSuccess) {
                        MobclickAgent.onEvent(mContext, CountClick.ElePreviewPrint.key)

                        // The print page gets the image, spec name, sheet count, an authorisation
                        // value and the allowed payment methods as query parameters.
                        val printUrl = "https://idphoto.example/ipd/"
                        val uriBuilder = Uri.parse(printUrl).buildUpon()
                        uriBuilder.appendQueryParameter("image_url", platformBean.image_url)
                        uriBuilder.appendQueryParameter("spec_name", platformBean.spec_name)
                        uriBuilder.appendQueryParameter("sheets_number", "${platformBean.unit_per_printing}")
                        // The token is Bearer followed by the configured platform id and secret,
                        // joined by a colon.
                        uriBuilder.appendQueryParameter("token", "Bearer " + AppConfig.printPlatformId + ":" + AppConfig.printPlatformSecret)
                        uriBuilder.appendQueryParameter("payment", "wechat,alipay")

                        // The serial number, back number and fairness flag are also passed as
                        // extras so the web page screen keeps the order context.
                        val intent = Intent(mContext, ComposingWebPageActivity::class.java)
                        intent.putExtra("url", uriBuilder.toString())
                        intent.putExtra("serial_number", serial_number)
                        intent.putExtra("back_number", backNum)
                        intent.putExtra("is_fair", is_fair)
                        mContext.startActivity(intent)

                        (mContext as LocalPicActivity).hideLoading()
                    } else {
                        (mContext as LocalPicActivity).hideLoading()
                        AppLogger.showToast("${platformBean.error}")
                    }
                },
                Consumer<Throwable> {
                    (mContext as LocalPicActivity).hideLoading()
                    AppLogger.showToast("上传图片失败 请稍后重试~~~")
                })
    }

    private fun launchComposingActivity(specName: String, serialNumber: String, composingUrls: ArrayList<String>, isOn: Boolean, backNumber: Int) {
        MobclickAgent.onEvent(mContext, CountClick.EleListPrint.key)
        val composingActivity = Intent(mContext, ComposingActivity::class.java)
        composingActivity.putExtra("specName", specName)
        composingActivity.putExtra("serialNumber", serialNumber)
        composingActivity.putStringArrayListExtra("composingUrls", composingUrls)
        composingActivity.putExtra("isOn", isOn)
        composingActivity.putExtra("backNumber", backNumber)
        mContext.startActivity(composingActivity)
    }

    /**
     * Looks up every view of an item_local_pic row once, right after inflation.
     */
    private class ViewHolder(convertView: View) {
        var imageView: ImageView = convertView.findViewById(R.id.item_local_pic_image_view)
        var nameText: TextView = convertView.findViewById(R.id.item_local_pic_name)
        var numText: TextView = convertView.findViewById(R.id.item_local_pic_num)
        var dateText: TextView = convertView.findViewById(R.id.item_local_pic_date)
        var cancelText: TextView = convertView.findViewById(R.id.tv_item_cancel)
        var commitText: TextView = convertView.findViewById(R.id.tv_item_commit)
        var stateText: TextView = convertView.findViewById(R.id.tv_composing_state)
        var checkBox: CheckBox = convertView.findViewById(R.id.item_local_pic_check_box)
    }
}
