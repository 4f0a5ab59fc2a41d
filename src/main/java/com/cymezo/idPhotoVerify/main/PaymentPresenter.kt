/*
 * Drives a payment screen for a photo order: the constructor reads the order and pricing extras
 * from the activity's intent, and showPayRule either confirms the order with the server or goes
 * straight to polling its state. pollOrderState is the hub: an unpaid order launches Alipay or
 * WeChat payment, chosen by isForeground, and a paid order leads to navigateToExtractPic, which
 * opens ExtractPicActivity and closes this screen. orderId links the steps; it comes from the
 * intent or from the confirm response and must be set before any poll or pay call. Every request
 * except the Alipay SDK call is added to one CompositeDisposable, which unSubscribe clears.
 */
package com.cymezo.idPhotoVerify.main

import android.content.Intent
import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.alipay.sdk.app.PayTask
import com.cymezo.idPhotoVerify.api.RequestApi
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.bean.apiV2.AliPayBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.ConfirmElectronicOrderBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.OrderStateEleBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.WechatPayBean
import com.cymezo.idPhotoVerify.util.ActivityStringHelper
import com.cymezo.idPhotoVerify.util.AppLogger
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody

class PaymentPresenter(val mView: PaymentContract.IView) : PaymentContract.Presenter {

    /**
     * Time in milliseconds of the last payment launch from pollOrderState; it starts at 0, so the
     * first unpaid poll always launches.
     */
    private var currentLongTime: Long = 0
    /**
     * The view cast to PaymentActivity; it serves as the Context for intents, toasts, analytics
     * and the payment SDKs.
     */
    private var mContext: PaymentActivity
    private val mCompositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * True selects Alipay and false selects WeChat in pollOrderState; showPaySuccess sets it false
     * and finishPayment sets it true.
     */
    private var isForeground: Boolean = true //支付宝和微信的切换

    private val spTool: ActivityStringHelper
    /**
     * Once true, showPayRule skips the confirm request and polls the order state instead.
     */
    private var orderConfirmed = false
    /**
     * Set when the confirmed order's pay_fee is 0.
     */
    private var payNotRequired = false
    private var isOn : Boolean? = false
    /**
     * Counts WeChat prepay responses that were re-requested; it is kept across calls (see
     * wechatPay).
     */
    private var pollCount = 0
    private var backNumber = 0
    private var specId = 0

    private var fromWhere: String? = null
    /**
     * Reused by the view's selectPayType and getPayMethod; showPayType overwrites it.
     */
    private var fee: Int = 0 //fee参数，根据从哪个页面过来，具体根据类型传值

    private var orderId: String? = null

    private var serialNumber: String? = null //流水号

    init {
        // Any view that is not a PaymentActivity makes this cast throw a ClassCastException.
        mContext = mView as PaymentActivity
        spTool = ActivityStringHelper(mContext)
        //1.获取需要用到的参数
        fromWhere = mContext.intent.getStringExtra("fromWhere")
        fee = mContext.intent.getIntExtra("fee", 0)
        orderId = mContext.intent.getStringExtra("orderId")
        serialNumber = mContext.intent.getStringExtra("serialNumber")
        // Defaults to true when the extra is absent, and is sent as is_fair in the confirm
        // request.
        isOn = mContext.intent.getBooleanExtra("isOn",true)
        backNumber = mContext.intent.getIntExtra("backNumber",0)
        specId = mContext.intent.getIntExtra("specId",0)
        // With neither id there is no order to pay for, so a toast is shown and the screen is
        // closed.
        if (orderId == null && serialNumber == null) {
            AppLogger.showToast("订单获取失败，请稍后再试")
            mContext.finish()
        }

        // The order id is shown when present; otherwise the serial number is shown.
        if (orderId == null) {
            mView.updateOrderNo(serialNumber!!)
        } else {
            mView.updateOrderNo(orderId!!)
        }

        //2.根据入参，填充页面数据
        when (fromWhere) {
            "Replace" -> {
                // Only the Replace flow passes AppConfig.thumbHeight instead of the fee extra; the
                // other three sources pass fee. An unknown source selects nothing and logs no
                // event.
                mView.selectPayType(AppConfig.thumbHeight)
                MobclickAgent.onEvent(mContext, CountClick.PayReplacePhoto.key)
            }
            "Crop" -> {
                mView.selectPayType(fee)
                MobclickAgent.onEvent(mContext, CountClick.PayCropPhoto.key)
            }
            "Local" -> {
                mView.selectPayType(fee)
                MobclickAgent.onEvent(mContext, CountClick.PayLocalItem.key)
            }
            "Preview" -> {
                mView.selectPayType(fee)
                MobclickAgent.onEvent(mContext, CountClick.PayElePhoto.key)
            }
        }
    }

    /*
   * 支付宝返回的时候的方法【不一定是成功】
   * */
    override fun hidePayProgress() {

        // Without an order id there is nothing to check, so the view is moved on directly.
        if (orderId == null) {
            mView.startPayment()
            return
        }
        mCompositeDisposable.add(
            RequestApi.instance.fetchEleOrderState(
                orderId!!,
                object : Consumer<OrderStateEleBean> {
                    override fun accept(bean: OrderStateEleBean) {


                        // Both a 200 code and a true pay_state are needed; a 200 with pay_state
                        // false counts as failure and shows the server error.
                        val isSuccess = bean.code == 200 && bean.pay_state
                        if (isSuccess) {
                            mView.startPayment()
                            navigateToExtractPic()
                        } else if (!isSuccess) {
                            mView.clearPaymentState()
                            AppLogger.showToast(bean.error.toString())
                        }
                    }
                },
                object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {

                        mView.clearPaymentState()
                        AppLogger.debug("获取订单状态异常！~~ 请稍后重试~~")
                    }
                })
        )
    }

    /**
     * Returns fee, which starts as the intent extra and is overwritten by showPayType.
     */
    override fun getPayMethod(): Int {
        return fee
    }

    override fun navigateToExtractPic() {
        // Logs the success event that matches the source, mirroring the start events logged in the
        // constructor.
        when (fromWhere) {
            "Replace" -> {
                MobclickAgent.onEvent(mContext, CountClick.PayReplacePhotoSuccess.key)
            }
            "Crop" -> {
                MobclickAgent.onEvent(mContext, CountClick.PayCropPhotoSuccess.key)
            }
            "Local" -> {
                MobclickAgent.onEvent(mContext, CountClick.PayLocalItemSuccess.key)
            }
            "Preview" -> {
                MobclickAgent.onEvent(mContext, CountClick.PayElePhotoSuccess.key)
            }
        }

        mView.clearPaymentState()

        //跳到extraPic页面去
        val intent = Intent(mContext, ExtractPicActivity::class.java)
        // Passes orderId, which may still be null if this is reached from hidePayProgress without
        // an order.
        intent.putExtra("order_id",orderId)
        intent.putExtra("spec_id",specId)
        intent.putExtra("page","Payment")
        mContext.startActivity(intent)
        // Closes the payment screen so that going back does not return to a paid order.
        mContext.finish()

    }
    /*
  * 根据后台的数据，显示金额
  * */
    override fun showPayRule() {
        // Read once here and captured by the response callback, so a later change in the view does
        // not affect this request.
        val payTypeSelected = mView.isPaymentEnabled()

        // Local and Crop flows, or any flow that already has an order id, are treated as confirmed
        // and only poll.
        if (fromWhere =="Local" || fromWhere =="Crop" || orderId!= null){
            orderConfirmed = true
        }
        if (orderConfirmed) {
            pollOrderState()
        } else if (!orderConfirmed) {

            // When payment is enabled, the promotion code is read from the view through
            // fetchOrderNo; otherwise an empty code is sent.
            val promotionCode = when(payTypeSelected) {
                true -> mView.fetchOrderNo()
                false -> ""
            }

            val props = JSONObject()
            // In this branch orderId is null; Local and Crop are handled above, so the confirm
            // request relies on the serial number from the intent.
            props["serial_number"] = serialNumber!!
            props["is_fair"] = isOn
            props["back_number"] = backNumber
            props["promotion_code"] = promotionCode

            val bodyType = MediaType.parse("application/json; charset=utf-8")

            val requestBody = RequestBody.create(bodyType, props.toString())

            mCompositeDisposable.add(
                RequestApi.instance.confirmEleOrder(
                    requestBody,
                    object : Consumer<ConfirmElectronicOrderBean> {
                        override fun accept(bean: ConfirmElectronicOrderBean) {


                            val isSuccess = bean.code == 200

                            if (isSuccess) {
                                // Stores the server's order id; it is required by every later poll
                                // and payment call.
                                orderId = bean.order_id
                                orderConfirmed = true
                                // With payment enabled, the view only gets the two prices and the
                                // user starts payment later; otherwise polling starts at once,
                                // which launches payment.
                                if (payTypeSelected) {
                                    mView.updatePrice(
                                        bean.pay_fee,
                                        bean.promotion_price
                                    ) //设置两个价格位，分别是原价和折扣
                                    if (bean?.pay_fee == 0) {
                                        payNotRequired = true
                                    }
                                } else if (!payTypeSelected) {
                                    pollOrderState()
                                }

                            } else if (!isSuccess) {
                                AppLogger.showToast(bean.error.toString())
                                // Clears the view's pay message after the failure toast.
                                mView.showPayMessage("")
                            }
                        }
                    },
                    ConfirmOrderErrorHandler
                )
            )
        }
    }


    override fun showPaySuccess() {

            // Switches the next pollOrderState launch to WeChat before the view confirms payment.
            isForeground = false
            mView.confirmPayment()

    }


    override fun showPayFailure() {
        // Only Local, Crop and Replace refresh the view; Preview and other sources leave it
        // unchanged.
        if (fromWhere == "Local") {
            mView.refreshPayStatus()
        } else if (fromWhere == "Crop") {
            mView.refreshPayStatus()
        } else if (fromWhere == "Replace") {
            mView.refreshPayStatus()
        }


    }

    override fun subscribe() {


    }
    override fun finishPayment() {
        // Switches the next pollOrderState launch back to Alipay.
        isForeground = true
        mView.cancelPayment()
    }

    override fun unSubscribe() {
        // clear disposes pending requests but leaves the container usable, so later calls can
        // still add to it.
        mCompositeDisposable.clear()
    }


    override fun showPayType(pmv: Int) {
        fee = pmv
    }

    /*
* 支付宝支付
* */
    private fun aliPay() {


        mCompositeDisposable.add(
            RequestApi.instance.payAliPayOrder(
                orderId!!,
                object : Consumer<AliPayBean> {
                    override fun accept(bean: AliPayBean) {


                        // Resets the view state on every response, before the code is checked.
                        mView.clearPaymentState()

                        AppLogger.error("sfy:::ccc::" + bean.result)

                        val success = bean.code == 200
                        if (success) {
                            // The result string is the signed order info that PayTask.payV2
                            // expects.
                            askAliPayRequest(bean.result)
                        } else if (!success) {
                            onPayError(bean.error.toString())
                        }

                    }
                },
                object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {

                        onPayError("支付宝支付异常~")
                    }
                })
        )

    }


    /**
     * Shared error handler for the confirm request; it only shows a toast and does not reset the
     * view.
     */
    private object ConfirmOrderErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {

            AppLogger.showToast("确认订单发生异常错误请稍后重试~~ ")

        }
    }

    private fun onConfirmError() {
        AppLogger.showToast("未获取有效信息")
        mView.clearPaymentState()
    }


    private fun pollOrderState() {

        // Called before the request, so the view shows loading even when the response leads to no
        // action.
        mView.loadPaymentInfo()

        mCompositeDisposable.add(
            RequestApi.instance.fetchEleOrderState(
                orderId!!,
                object : Consumer<OrderStateEleBean> {
                    override fun accept(bean: OrderStateEleBean) {

                        val success = bean.code == 200

                        if (success) {
                            // Example: if the last launch was 1500 ms ago and the order is still
                            // unpaid, neither branch runs, so a quick repeat poll does not start a
                            // second payment; after 2000 ms it launches again and resets the
                            // timer.
                            if ((System.currentTimeMillis()-currentLongTime)>2000 && !bean.pay_state) {
                                currentLongTime = System.currentTimeMillis()
                                // Chooses Alipay while isForeground is true and WeChat after
                                // showPaySuccess has set it false.
                                if (isForeground){
                                    aliPay()
                                }else{
                                    wechatPay()
                                }
                            } else if (bean.pay_state) {
                                //支付
                                //至此流程完毕，跳转到下载原图页面～
                                navigateToExtractPic()
                            }
                        } else if (!success) {
                            mView.clearPaymentState()
                            AppLogger.showToast(bean.error.toString())
                        }

                    }
                },
                object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {

                        mView.clearPaymentState()
                        AppLogger.debug("获取订单状态异常！~~ 请稍后重试~~")
                    }
                })
        )
    }

    /*
* 微信支付
* */
    private fun wechatPay() {
        mCompositeDisposable.add(
            RequestApi.instance.payWechatOrder(
                orderId!!,
                object : Consumer<WechatPayBean> {
                    override fun accept(bean: WechatPayBean) {

                        val isSuccess = bean.code == 200
                        if (isSuccess) {

                            // A 200 response still fails unless it includes a result with a
                            // non-empty prepayid.
                            val available = bean.result != null && !TextUtils.isEmpty(bean.result!!.prepayid)
                            if (available) {
                                // 前两次拿到预支付单后重新请求，第三次才发起微信支付
                                if (pollCount > 1) {
                                    askForWeChatRequest(bean.result!!)
                                } else {
                                    pollCount++
                                    wechatPay()
                                }

                            } else if (!available) {
                                onPayError("微信支付异常~")
                            }
                        } else if (!isSuccess) {
                            onPayError(bean.error.toString())
                        }
                    }
                },
                object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {

                        onPayError("微信支付异常~")
                    }
                })
        )
    }

    /**
     * Common failure path for both payment methods: a toast with the message, then the view is
     * reset.
     */
    private fun onPayError(msg: String) {

        AppLogger.showToast(msg)
        mView.clearPaymentState()

    }


    /*
   * [ 支付宝 ] 支付
   * */
    private fun askAliPayRequest(orderInfo: String) {
        // payV2 blocks until the Alipay screen returns, so it runs on the io scheduler; the result
        // comes back on the main thread, where the "未支付" toast can show.
        Observable.just(orderInfo).flatMap(object : Function<String, ObservableSource<Map<String, String>>> {
                override fun apply(orderInfo: String): ObservableSource<Map<String, String>> {
                    val alipay = PayTask(mContext)
                    val result = alipay.payV2(orderInfo, true)
                    return Observable.just(result)
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Map<String, String>> {

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(result: Map<String, String>) {
                    // Only a resultStatus of exactly "9000" counts as paid and leads to the server
                    // check in hidePayProgress; any other value or a missing key shows "未支付".
                    val payResult = "9000" == result["resultStatus"]
                    if (payResult) {
                        hidePayProgress()
                    } else if (!payResult) {
                        onPayError("未支付")
                    }
                }

                override fun onError(e: Throwable) {
                    // Errors thrown by payV2 inside flatMap arrive here on the main thread.
                    onPayError("支付宝支付异常~")
                }


                override fun onComplete() {

                }
            })

    }


    /*
   * [ 微信 ] 请求支付
   * */
    private fun askForWeChatRequest(result: WechatPayBean.Result) {

        // Builds the WeChat pay request from the prepay fields returned by payWechatOrder; the app
        // id is registered before sendReq.
        val req = PayReq()
        val iwxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID")
        iwxapi.registerApp("YOUR_WECHAT_APP_ID") //注册到微信

        req.appId = "YOUR_WECHAT_APP_ID"
        req.partnerId = result.partnerid
        req.prepayId = result.prepayid     //预支付交易会话ID
        req.packageValue = "Sign=WXPay" // 暂填写固定值Sign=WXPay
        req.nonceStr = result.noncestr  //随机字符串，不长于32位
        req.timeStamp = result.timestamp  //微信请求的确认订单接口时间
        req.sign = result.sign  //签名，详见签名生成算法
        // sendReq only hands the request to WeChat; the payment outcome is not returned here.
        iwxapi.sendReq(req) //发起微信的请求

        // The view state is cleared right after the handoff, without waiting for a payment result.
        mView.clearPaymentState()

    }

}
