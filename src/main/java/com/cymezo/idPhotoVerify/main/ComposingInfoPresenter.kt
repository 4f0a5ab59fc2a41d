/*
 * Presenter for the ID photo layout screen: it fetches the print order, downloads the preview and
 * print images to the device, copies text to the clipboard with a short vibration, and posts an
 * email request for the order. The two URLs are shared state that only a successful getOrderDetail
 * fills, so saveIdPhoto depends on that call having succeeded first. Every request goes into one
 * CompositeDisposable, which unSubscribe clears. The view must be ComposingInfoActivity, which
 * also supplies the order id and serves as the Context for system services and file writing.
 */
package com.cymezo.idPhotoVerify.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.alibaba.fastjson.JSONObject
import com.google.gson.JsonObject
import com.cymezo.idPhotoVerify.api.RequestApi
import com.cymezo.idPhotoVerify.model.bean.apiV2.BaseCode
import com.cymezo.idPhotoVerify.model.bean.apiV2.OrderInfoPrintBean
import com.cymezo.idPhotoVerify.util.AppLogger
import com.cymezo.idPhotoVerify.util.ImageUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import java.util.Arrays

/**
 * 证件照排版信息
 */

class ComposingInfoPresenter constructor(val mView: ComposingInfoContract.IView) : ComposingInfoContract.Presenter {

    /**
     * The cast throws ClassCastException for any other view implementation.
     */
    private var mContext = mView as ComposingInfoActivity
    private var mCompositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Both URLs stay as empty strings until a response with code 200 arrives.
     */
    private var imgUrl = ""
    private var printUrl = ""

    /**
     * Read once at construction. It is the order id for the fetch and the email request, and part
     * of every downloaded file name.
     */
    private var orderIdPrint: String = mContext.intent.getStringExtra("orderIdPrint")
    private var fromWhere = mContext.intent.getStringExtra("fromWhere")

    override fun getOrderDetail() {

        // showProgressDialog runs before the request; both callbacks below call hideProgressDialog first, on
        // success and on failure alike.
        mView.showProgressDialog()
                //请求服务器，返回图片的 url
        mCompositeDisposable.add(RequestApi
                .instance
                .fetchPrintOrderInfo(
                        orderIdPrint,
                        object : Consumer<OrderInfoPrintBean> {
                            override fun accept(bean: OrderInfoPrintBean) {
                                mView.hideProgressDialog()

                                // Only code 200 counts as success. A non-200 code, like a thrown
                                // error, closes the screen because nothing can be shown.
                                if (bean.code == 200) {
                                    // The !! makes a 200 response without a result throw inside
                                    // this callback.
                                    imgUrl = bean.result!!.url
                                    printUrl = bean.result!!.url_print
                                    mView.showPrintInfo(bean.result!!)
                                } else {
                                    AppLogger.showToast("${bean.error}")
                                    mContext.finish()
                                }
                            }
                        },
                        object : Consumer<Throwable> {
                            override fun accept(e: Throwable) {
                                mView.hideProgressDialog()
                                AppLogger.showToast("获取不到订单信息~~")
                                mContext.finish()
                            }
                        }
                ))
    }

    //下载并保存证件照
    override fun saveIdPhoto() {
        // The progress dialog is hidden rather than shown here. Download progress is reported
        // through showMessage in onSubscribe instead.
        mView.hideProgressDialog()
        //需要保存到相册的图片
        val fileArray = arrayOf(imgUrl, printUrl)
        AppLogger.debug("下载的文件：${Arrays.toString(fileArray)}")

        Observable
                .fromArray(*fileArray)
                .map {
                    // execute() is a blocking call. It runs off the main thread only because of
                    // subscribeOn(Schedulers.io()) below.
                    val download = RequestApi.instance.fileService.downloadStream(it)
                    val response = download.execute()
                    // The file name is the current millis plus the order id, so millis 1234 and
                    // order "A7" give "1234A7.jpg". The returned path is the String that onNext
                    // receives.
                    ImageUtil.writeResponseBodyToDisk(response.body(), System.currentTimeMillis().toString() + orderIdPrint + ".jpg", mContext)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {
                        // Registering the disposable lets unSubscribe cancel a download that is
                        // still running.
                        mCompositeDisposable.add(d)
                        mView.showMessage("正在下载证件照")
                    }

                    override fun onNext(path: String) {
                        AppLogger.debug("path: $path")
                    }

                    // This runs only after both files are written. An exception in map skips it
                    // and goes to onError, and any file not yet downloaded is skipped.
                    override fun onComplete() {
                        AppLogger.debug("onComplete")
                        mView.hideProgressDialog()
                        mView.enableSaveButton()
                        mView.showSaved()
                    }

                    // The failure path ends with showSaveFailed instead of showSaved.
                    override fun onError(e: Throwable) {
                        AppLogger.showToast("下载失败")
                        mView.hideProgressDialog()
                        mView.enableSaveButton()
                        mView.showSaveFailed()
                    }

                })

    }

    override fun unSubscribe() {
        // clear() disposes every tracked request but, unlike dispose(), leaves the container
        // usable for later calls.
        mCompositeDisposable.clear()

    }

    override fun subscribe() {

    }

    /**
     * label is both the clip label and the toast prefix; only text becomes the clip's text.
     */
    override fun copyCode(label: String, text: String) {
        //将 label 和 text复制到剪切板
        val clip: ClipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val mClipData = ClipData.newPlainText(label, text)
        clip.setPrimaryClip(mClipData)

        val vibrator: Vibrator = mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // From API 26 (O) VibrationEffect is used; older devices use vibrate(long). Both vibrate
        // for 500 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(500)
        }
        // The toast joins label and text with no separator, so "Code: " and "123" show as "Code:
        // 123".
        AppLogger.showToast("$label$text")
    }

    override fun sendEmail(address: String, theme: String, mainBody: String, sendMeStatus: Boolean) {
        mView.showMessage("正在发送邮件...")

        val gsonObject = JsonObject()
        gsonObject.addProperty("json", address)
        AppLogger.debug("gsonObject:" + gsonObject)

        // is_print is always true. custom_data with title and content is added only when
        // sendMeStatus is false, so with true the body holds just is_print and user_email.
        val jsonObject = JSONObject()
        jsonObject["is_print"] = true
        jsonObject["user_email"] = address
        if (!sendMeStatus) {
            val customData = JSONObject()
            customData["title"] = theme
            customData["content"] = mainBody
            jsonObject["custom_data"] = customData
        }
        AppLogger.debug("jsonObject:" + jsonObject)

        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
        mCompositeDisposable.add(RequestApi
                .instance
                .sendOrderEmail(
                        orderIdPrint,
                        requestBody,
                        object : Consumer<BaseCode> {
                            override fun accept(bean: BaseCode) {
                                mView.hideProgressDialog()

                                // A non-200 code shows the server's error text, but the screen
                                // stays open, unlike a failed getOrderDetail.
                                if (bean.code == 200) {
                                    AppLogger.showToast("发送成功~请到邮箱查看~")

                                } else {
                                    AppLogger.showToast("${bean.error}")
                                }
                            }
                        },
                        object : Consumer<Throwable> {
                            override fun accept(e: Throwable) {
                                mView.hideProgressDialog()
                                AppLogger.showToast("发送失败~请稍后重试~")
                            }
                        }
                ))
    }

}
