/*
 * Runs the payment screen for a print order. The constructor reads the order id, page count, print
 * type, price and origin from the hosting activity's intent and passes them to the view. payment()
 * first fetches the order state. Then, depending on the selected method, it asks the server for an
 * Alipay order string or WeChat prepay data and opens the matching SDK. A successful Alipay result
 * calls confirmOrder(), which fetches the state again. Every RequestApi call is added to one
 * CompositeDisposable, which unSubscribe() clears.
 */
package com.cymezo.idPhotoVerify.main

import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.alipay.sdk.app.PayTask
import com.cymezo.idPhotoVerify.api.RequestApi
import com.cymezo.idPhotoVerify.model.bean.apiV2.WechatPayBean
import com.cymezo.idPhotoVerify.util.AppLogger
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ComposingPaymentPresenter(val mView: ComposingPaymentContract.IView) :
    ComposingPaymentContract.Presenter {

    private var orderIdPrint: String = ""
    /**
     * mView must itself be a FragmentActivity, or the cast throws ClassCastException at
     * construction; the intent extras, activity start and both payment SDKs all use this activity.
     */
    private var mContext: FragmentActivity = mView as FragmentActivity
    /**
     * Starts as Alipay, which matches the displayAliPay() call in init; selectAli and selectWechat
     * flip it and payment() reads it.
     */
    private var aliSelected: Boolean = true
    /**
     * Counts extra WeChat pay requests and is never reset, so the extra requests happen only on
     * the first WeChat payment this presenter makes.
     */
    private var count = 0
    /**
     * Time in milliseconds of the last pay request; it starts at 0, so the first payment() always
     * passes the 2000 ms check.
     */
    private var currentLongTime: Long = 0
    private var printType: String = "normal"
    private var mCompositeDisposable: CompositeDisposable = CompositeDisposable()

    private var printNumber: Int = 1
    private var price: Int = 1
    private var fromWhere: String? = null

    init {
        orderIdPrint = mContext.intent.getStringExtra("orderIdPrint")
        // A missing int extra falls back to 1, for both page count and price.
        printNumber = mContext.intent.getIntExtra("printNumber", 1)
        printType = mContext.intent.getStringExtra("printType")
        price = mContext.intent.getIntExtra("price", 1)
        fromWhere = mContext.intent.getStringExtra("fromWhere")
        // The view shows the "showOrderId" extra as the serial number.
        val composingImageUrl = mContext.intent.getStringExtra("showOrderId")
        mView.showSerialNumber(composingImageUrl)
        mView.showPageNumber(printNumber)
        mView.setPrice(price)
        mView.displayAliPay()
    }

    override fun seeOrderDetail() {
        val intent = Intent(mContext, ComposingInfoActivity::class.java)
        intent.putExtra("orderIdPrint", orderIdPrint)
        intent.putExtra("fromWhere", "ComposingPay")
        mContext.startActivity(intent)
    }

    override fun payment() {
        mView.showProgressDialog()
        mCompositeDisposable.add(
            RequestApi.instance.fetchPrintOrderState(
                orderIdPrint,
                Consumer {
                    when {
                        it.code == 200 -> {
                            // A new pay request goes out if more than 2000 ms have passed since
                            // the last one, or if the order is still "waiting". Example: a tap at
                            // t=10000 sends a request and stores 10000; a tap at t=11000 on a
                            // "completed" order opens the detail screen instead.
                            if (System.currentTimeMillis() - currentLongTime > 2000 || it.pay_state == "waiting") {
                                currentLongTime = System.currentTimeMillis()
                                if (aliSelected) {
                                    askAliRequest()
                                } else {
                                    askWechatRequest()
                                }
                            } else {
                                if (it.pay_state == "completed" || it.pay_state == "shipping" ||
                                    it.pay_state == "processing"
                                ) {
                                    seeOrderDetail()
                                    mView.hideProgressDialog()
                                } else {
                                    // Any other state inside the 2000 ms window is only logged,
                                    // and the dialog is hidden.
                                    onPayError("当前订单不存在~~ ")
                                }
                            }
                        }
                        else -> {
                            onPayError("${it.error}")
                        }
                    }
                },
                Consumer {
                    onPayError("支付异常请稍后重试！~~")
                }
            )
        )
    }

    override fun selectAli() {
        aliSelected = true
        mView.displayAliPay()
    }

    /**
     *请求服务器生成订单
     */
    private fun askAliRequest() {
        mCompositeDisposable.add(
            RequestApi.instance.payAliPay(
                orderIdPrint,
                Consumer {
                    // The dialog is hidden before the response code is checked, so it closes on
                    // both success and server error.
                    mView.hideProgressDialog()
                    when {
                        it.code == 200 -> aliPay(it.result)
                        else -> onPayError("${it.error} ")
                    }
                },
                Consumer {
                    onPayError("支付宝支付支付异常~~")
                }
            )
        )
    }

    private fun askWechatRequest() {
        mCompositeDisposable.add(
            RequestApi.instance.payWechat(
                orderIdPrint,
                Consumer {
                    when {
                        it.code == 200 -> {
                            // Trace with valid prepay data: the first response moves count from 0
                            // to 1 and requests again, the second moves it from 1 to 2, and the
                            // third launches WeChat, so the first payment costs three server
                            // calls. Later payments launch on the first valid response.
                            if (it.result != null && !TextUtils.isEmpty(it.result!!.prepayid)) {
                                //prepayid 有效时先重新请求，count 大于 1 后再调起微信支付
                                if (count > 1) {
                                    wechatPay(it.result!!)
                                } else {
                                    count += 1
                                    askWechatRequest()
                                }
                            } else {
                                onPayError("微信支付异常~~")
                            }
                        }
                        else -> {
                            onPayError("${it.error}")
                        }
                    }
                },
                Consumer {
                    onPayError("微信支付异常请稍后重试~~")
                }
            )
        )
    }

    override fun selectWechat() {
        aliSelected = false
        mView.displayWechat()
    }

    /**
     * Errors are only written to the debug log; the user just sees the progress dialog close.
     */
    private fun onPayError(text: String) {
        AppLogger.debug(" $text")
        mView.hideProgressDialog()
    }

    /**
     * 确认一下支付情况
     */
    fun confirmOrder() {
        mCompositeDisposable.add(
            RequestApi.instance.fetchPrintOrderState(
                orderIdPrint,
                Consumer {
                    when {
                        it.code == 200 -> {
                            // Only "processing" switches the screen to its paid state. Every other
                            // state is logged and the progress dialog hidden.
                            if (it.pay_state == "processing") {
                                // The fromWhere extra read in init is passed to the view
                                // unchanged.
                                mView.cheatResult(fromWhere)
                            } else if (it.pay_state != "processing") {
                                onPayError("当前订单状态：${it.pay_state}")
                            }
                        }
                        else -> {
                            onPayError("${it.error}")
                        }
                    }
                },
                Consumer {
                    onPayError("确认订单异常~~")
                }
            )
        )
    }


    override fun unSubscribe() {
        // clear() disposes the pending RequestApi subscriptions but keeps the container usable, so
        // later calls can still add to it.
        mCompositeDisposable.clear()
    }

    override fun subscribe() {
    }
    /**
     * 阿里支付
     */
    private fun aliPay(orderStr: String) {
        // PayTask.payV2 runs inside flatMap, so subscribeOn moves it onto an io thread instead of
        // the calling thread.
        Observable.just(orderStr)
            .flatMap {
                Observable.just(
                    PayTask(mContext).payV2(it, true)
                )
            }
            .subscribeOn(Schedulers.io()) //请求在新的线程中执行
            .subscribe(object : Observer<Map<String, String>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Map<String, String>) {
                    // Only a resultStatus of "9000" leads to confirmOrder(); any other status is
                    // ignored, with no log and no dialog change.
                    if ("9000" == t["resultStatus"]) {
                        confirmOrder()
                    }
                }

                override fun onError(e: Throwable) {
                    onPayError("支付宝支付回调异常~~")
                }

                override fun onComplete() {}
            })
    }

    /**
     * 微信支付
     */
    private fun wechatPay(result: WechatPayBean.Result) {
        // The same app id string creates the API, registers it and goes into the request.
        val iwxapi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID")
        iwxapi.registerApp("YOUR_WECHAT_APP_ID")
        val request = PayReq().apply {
            appId = "YOUR_WECHAT_APP_ID"
            nonceStr = result.noncestr
            // packageValue is a fixed string; the nonce, partner id, prepay id, timestamp and sign
            // are copied from the server's prepay result.
            packageValue = "Sign=WXPay"
            partnerId = result.partnerid
            prepayId = result.prepayid
            timeStamp = result.timestamp
            sign = result.sign
        }
        iwxapi.sendReq(request)
        // The dialog is hidden right after sendReq returns, without waiting for a payment result.
        mView.hideProgressDialog()
    }

}
