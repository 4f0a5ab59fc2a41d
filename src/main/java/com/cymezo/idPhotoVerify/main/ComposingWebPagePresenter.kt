/*
 * Presenter for a web page screen. On construction it reads a URL, serial number, back number and
 * fair flag from the hosting activity's intent, then has the view set up and load the page.
 * requestImage combines those stored values with the consignee name and phone into a JSON body and
 * posts it through RequestApi.fetchPlatform. A response with code 200 passes the returned image
 * key to the view's uploadImage; any other code or a failure hides loading and shows a toast.
 * Pending requests are held in a CompositeDisposable that unSubscribe clears.
 */
package com.cymezo.idPhotoVerify.main

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.cymezo.idPhotoVerify.api.RequestApi
import com.cymezo.idPhotoVerify.model.bean.apiV2.PlatformBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.PlatformRequestBean
import com.cymezo.idPhotoVerify.util.AppLogger
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 排版网页页面Presenter，维护Model和View之间的通信方法
 * */
class ComposingWebPagePresenter(val mView: ComposingWebPageContract.IView) :ComposingWebPageContract.Presenter{
    /**
     * Collects the fetchPlatform subscription from each requestImage call so that unSubscribe can
     * cancel any requests still pending.
     */
    private val mCompositeDisposable:CompositeDisposable
    private var webUrl:String?=null
    private var serialNumber:String?=null
    /**
     * Taken from the "back_number" extra, or 0 when the extra is absent, and sent unchanged as
     * back_number.
     */
    private var backNumber:Int = 0
    /**
     * Stays true when the "is_fair" extra is missing.
     */
    private var isFair:Boolean=true

    init {
        mCompositeDisposable = CompositeDisposable()
        // The view must be a FragmentActivity. The extras are read only once, so later changes to
        // the intent are not picked up.
        webUrl = (mView as FragmentActivity).intent.getStringExtra("url")
        serialNumber = mView.intent.getStringExtra("serial_number")
        backNumber = mView.intent.getIntExtra("back_number",0)
        isFair = mView.intent.getBooleanExtra("is_fair",true)
        // isEmpty is true for both a missing extra (null) and an empty string, so the fixed page
        // below loads in either case.
        if (TextUtils.isEmpty(webUrl)){
            webUrl = "http://www.webshop.example/payrule"
        }
        // Set-up is requested before the load, and both happen while the presenter is being
        // constructed.
        mView.initWebView()
        mView.loadWebView(webUrl!!)
    }
    /**
     * 获取图片
     * serialNumber 表示流水号;
     * consignee_name 表示收件人;
     * consignee_phone 表示电话;
     * */
    override fun requestImage(name:String,phone:String) {
         // This cast is narrower than the FragmentActivity cast in init, so only a
         // ComposingWebPageActivity view can make this request.
         val composingWebPageActivity:ComposingWebPageActivity = mView as ComposingWebPageActivity
        // Posted through runOnUiThread so that requestImage can be called off the main thread.
        composingWebPageActivity.runOnUiThread {
            composingWebPageActivity.showLoading()
        }
        val platformRequestBean = PlatformRequestBean()
        platformRequestBean.serial_number=serialNumber
        platformRequestBean.back_number=backNumber
        platformRequestBean.is_fair = isFair
        platformRequestBean.consignee_name=name
        platformRequestBean.consignee_phone=phone
        val gson = Gson()
        // By default Gson uses the bean's field names as JSON keys, such as serial_number and
        // consignee_phone.
        val json = gson.toJson(platformRequestBean)
        val requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        mCompositeDisposable.add(RequestApi
            .fetchPlatform(requestBody,
                Consumer<PlatformBean> {bean ->
                    if (200 == bean.code){
                        // Only a code of exactly 200 counts as success. The loading indicator is
                        // not hidden on this branch.
                        mView.uploadImage(bean.image_key!!)
                    }else{
                        composingWebPageActivity.runOnUiThread({
                            composingWebPageActivity.hideLoading()
                            AppLogger.showToast(bean.error.toString())
                        })
                    }
                },
                Consumer<Throwable> {
                    // Network and conversion errors arrive here, and the UI is updated on the main
                    // thread.
                    composingWebPageActivity.runOnUiThread({
                        composingWebPageActivity.hideLoading()
                        AppLogger.showToast("上传图片失败 请稍后重试~~~")
                    })
                }))
    }

    /**
     * Nothing starts on subscribe. Requests begin only when requestImage is called.
     */
    override fun subscribe() {

    }

    override fun unSubscribe() {
        // clear() keeps the composite usable, so uploads after a return from the background still run.
        mCompositeDisposable.clear()
    }
}
