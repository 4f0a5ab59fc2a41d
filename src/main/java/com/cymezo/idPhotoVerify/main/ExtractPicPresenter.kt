/*
 * Presenter for an order's extraction screen. At construction it reads the order id, spec id and
 * source page from the hosting activity's intent. loadExtractPhotoInfo then fetches the order, and
 * loadData stores its extraction code and image lists. initDownloadWindow, copyExtractInfo and
 * saveIdPhoto read that stored state, so they only have real data after that fetch has succeeded.
 * Every network subscription goes into one CompositeDisposable, which unSubscribe clears to cancel
 * anything still pending.
 */
package com.cymezo.idPhotoVerify.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSONObject
import com.cymezo.idPhotoVerify.api.RequestApi
import com.cymezo.idPhotoVerify.model.CountClick
import com.cymezo.idPhotoVerify.model.bean.apiV2.InfoOrderEle
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.idPhotoVerify.util.ImageUtil
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType

class ExtractPicPresenter(val mView: ExtractPicContract.IView) : ExtractPicContract.Presenter {
    /**
     * The view must itself be a FragmentActivity; otherwise this cast throws while the presenter
     * is being constructed.
     */
    private var mContext: FragmentActivity = mView as FragmentActivity
    private var mCompositeDisposable = CompositeDisposable()
    private var orderId = ""
    private var specId = 0
    private var page = ""
    /**
     * extractCode, imgUrl, printUrl and isPrint keep these defaults until a successful
     * loadExtractPhotoInfo passes the order to loadData.
     */
    private var extractCode = ""
    private var imgUrl = arrayListOf<String>()
    private var printUrl = arrayListOf<String>()
    private var isPrint = false

    /**
     * Runs during construction, so the intent extras are read before any other method can use
     * them.
     */
    init {
        this.getIntentData()
    }

    private fun getIntentData() {
        orderId = mContext.intent.getStringExtra("order_id")
        specId = mContext.intent.getIntExtra("spec_id", 0)
        page = mContext.intent.getStringExtra("page")
        if (orderId == "") {
            AppLogger.showToast("订单获取失败，请稍后再试")
            mContext.finish()
        }
        // The spec activity is fetched only when the caller passed page "Payment", and failures of
        // that request are dropped silently by IgnoreErrorConsumer.
        if (page == "Payment"){
            mCompositeDisposable.add(RequestApi.fetchSpecsActivity(
                    specId.toString(),
                    Consumer {
                        if (it.code == 200){
                            // 两个常量字符串比较，条件恒不成立
                            if (it.data != null && "专业证件照相机" == "最美证件照制作"){
                                if (it.data!!.message == null){
                                    mView.go2Share(it.data!!.imgs!!,"")
                                }else{
                                    mView.go2Share(it.data!!.imgs!!,it.data!!.message!!)
                                }
                            }
                        }else{
                            AppLogger.showToast(it.error.toString())
                        }
                    },IgnoreErrorConsumer
            ))
        }
    }

    /**
     * Before loadData has run, this passes an empty code to the view.
     */
    override fun initDownloadWindow() {
        mView.showExtractCode(extractCode)
    }

    override fun loadExtractPhotoInfo() {
        // The dialog shown here is hidden in both the success and the error callback, so the view
        // ends up in the same state either way.
        mView.showProgressDialog()

        mCompositeDisposable.add(RequestApi.fetchEleOrderInfo(
                orderId,
                Consumer { bean ->
                    mView.hideProgressDialog()
                    if (bean.code == 200) {
                        // On code 200, loadData stores the order fields and pushes them to the
                        // view; any other code toasts the server's error text.
                        this.loadData(bean.result!!)
                    } else {
                        AppLogger.showToast(bean.error.toString())
                    }
                },
                Consumer {
                    AppLogger.showToast("获取订单详情失败~~ 服务器繁忙请稍后重试~~")
                    AppLogger.debug("错误信息：$it")
                    mView.hideProgressDialog()
                }
        ))
    }

    /**
     * 复制提取地址和提取码到剪贴板
     */
    override fun copyExtractInfo() {
        // The code is empty only before loadData. Once loaded, it holds either the server's code
        // or the non-empty fallback text, so the copy branch is taken.
        if (extractCode.isNotEmpty() || extractCode != "") {
            val clipboard: ClipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The clip holds the fixed download address, with the code on a second line.
            val clip: ClipData = ClipData.newPlainText("url&code","提取地址：www.download-center.example/t" +
                    "\n提取码: $extractCode")
            clipboard.setPrimaryClip(clip)
            // The open popup is closed after every successful copy.
            mView.dismissPop()
            AppLogger.showToast("复制成功")
        } else {
            AppLogger.showToast("页面加载失败")
        }
    }

    /**
     * 下载证件照（需要冲印时包括冲印照）到本地
     */
    override fun saveIdPhoto() {
        mView.hideProgressDialog()
        // A new list is built so that imgUrl and printUrl themselves are not changed. Electronic
        // images come first, and print images follow only when isPrint is set; for example, two
        // electronic URLs and one print URL give three downloads.
        val list = arrayListOf<String>()
        list.addAll(imgUrl)
        if (isPrint){
            list.addAll(printUrl)
        }
        AppLogger.debug("xyz::$isPrint::${list.size}")
        // With an empty list, the stream completes at once and the custom dialog appears without
        // any download.
        Observable.fromIterable(list)
                .map {
                    // execute() blocks, which is why subscribeOn moves the work to the io
                    // scheduler. Any exception here ends the stream in onError, and the remaining
                    // URLs are not fetched.
                    val bodyResponse = RequestApi.fileService.downloadStream(it).execute()
                    // Each file is named by the current time in milliseconds followed by the order
                    // id, and the String this call returns is what onNext logs.
                    ImageUtil.writeResponseBodyToDisk(bodyResponse.body(), "${System.currentTimeMillis()}${orderId}.jpg", mContext)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {
                        // Adding the subscription here lets unSubscribe stop a download in
                        // progress.
                        mCompositeDisposable.add(d)
                        mView.showDownloadingDialog("正在下载证件照")
                    }

                    override fun onNext(value: String) {
                        AppLogger.debug("path: $value")
                    }

                    override fun onError(e: Throwable) {
                        AppLogger.showToast("下载失败")
                        mView.hideProgressDialog()
                    }

                    // Runs only after every file in the list has been written.
                    override fun onComplete() {
                        AppLogger.debug("onComplete")
                        mView.hideProgressDialog()
                        mView.dismissPop()
                        mView.showCustomDialog()
                    }
                })
    }

    override fun reTakePhoto() {
        // Looks up the spec by specId. On code 200 it records an analytics event and opens
        // NewCameraActivity with the returned spec under "specInfo"; connection failures get the
        // fixed toast from ServerConnectErrorConsumer.
        mCompositeDisposable.add(RequestApi
                .fetchSpecById(
                        specId,
                        Consumer {
                            if (it.code == 200) {
                                MobclickAgent.onEvent(mContext, CountClick.SaveTakePhoto.key)
                                mContext.startActivity(Intent(mContext, NewCameraActivity::class.java).apply {
                                    putExtra("specInfo", it.result)
                                })
                            } else {
                                AppLogger.showToast(it.error.toString())
                            }
                        },
                        ServerConnectErrorConsumer
                )
        )
    }

    private fun loadData(result: InfoOrderEle) {
        // Spec ids -1 and -2 hide the retake button; every other id shows it.
        if (specId != -1 && specId != -2){
            mView.showRetakeButton()
        }else{
            mView.hideRetakeButton()
        }
        // A missing code becomes placeholder text, which copyExtractInfo then copies like a real
        // code.
        extractCode = if (result.extraction_code != null) {
            result.extraction_code!!
        } else {
            "没有提取码喲~"
        }
        imgUrl = result.url
        // When url_print is null, printUrl keeps its previous value, which is an empty list on the
        // first load.
        if (result.url_print != null){
            printUrl = result.url_print!!
        }
        isPrint = result.is_print
        mView.showElectronicImage(imgUrl,
                printUrl,
                isPrint
                )
    }

    /**
     * 输入邮箱，后台发送到邮箱
     */
    override fun sendEmail(address: String, theme: String, mainBody: String, sendMeStatus: Boolean) {
        mView.showDownloadingDialog("正在发送邮件...")
        // The body always carries is_print false and the address. custom_data with title and
        // content is added only when sendMeStatus is false; for example, sendMeStatus true gives
        // just {"is_print":false,"user_email":address}.
        val jsonMessage = JSONObject()
        jsonMessage["is_print"] = false
        jsonMessage["user_email"] = address
        if (!sendMeStatus){
            val customData = JSONObject()
            customData["title"] = theme
            customData["content"] = mainBody
            jsonMessage["custom_data"] = customData
        }
        // The JSON is sent as a UTF-8 application/json request body.
        val requestBody = okhttp3.RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonMessage.toString())
        mCompositeDisposable.add(RequestApi
                .sendOrderEmail(orderId,
                        requestBody,
                        Consumer {
                            // Both callbacks hide the dialog shown above before reporting the
                            // outcome.
                            mView.hideProgressDialog()
                            if (it.code == 200) {
                                AppLogger.showToast("发送成功~请到邮箱查看~~")
                            } else {
                                AppLogger.showToast(it.error.toString())
                            }
                        },
                        Consumer{
                            mView.hideProgressDialog()
                            AppLogger.showToast("发送失败~请稍后重试~~")
                        })
        )
    }

    override fun subscribe() {
    }

    override fun unSubscribe() {
        // clear() disposes every pending request but leaves the container reusable, so later calls
        // can still add subscriptions.
        mCompositeDisposable.clear()
    }

}
