/*
 * Turns each customer service action into navigation: starting ContactActivity, opening a fixed
 * web page through WebPageLauncher, or sharing text through ShareUtils. The view is cast to
 * Context at construction, so it must be an Android Context such as an activity, or construction
 * throws ClassCastException. Three actions keep their own timestamp and drop repeat taps within
 * two seconds; the other three open on every call.
 */
package com.cymezo.idPhotoVerify.main

import android.content.Context
import android.content.Intent
import com.cymezo.idPhotoVerify.util.ShareUtils
import com.cymezo.idPhotoVerify.util.WebPageLauncher

class CustomerServiceCenterPresenter(mView: CustomerServiceCenterContract.IView) :
    CustomerServiceCenterContract.Presenter {

    private var context = mView as Context

    /**
     * Epoch milliseconds of the last accepted tap; starting at 0 lets the first tap through.
     */
    private var lastContactClick = 0L

    private var lastApiClick = 0L

    private var lastShareClick = 0L

    override fun subscribe() {

    }


    override fun unSubscribe() {

    }

    override fun openContact() {
        // Example: a tap at 10000 ms after one accepted at 9000 ms is dropped, since 1000 is not
        // over 2000; the stamp moves only when a tap is accepted.
        if (System.currentTimeMillis() - lastContactClick > 2000) {
            lastContactClick = System.currentTimeMillis()
            context.startActivity(Intent(context, ContactActivity::class.java))
        }
    }

    override fun openApiDescription() {
        if (System.currentTimeMillis() - lastApiClick > 2000) {
            lastApiClick = System.currentTimeMillis()
            WebPageLauncher.openWebPage("http://www.sample-site.example/apidescription", context)
        }
    }

    override fun openWechatArticle() {
        WebPageLauncher.openWebPage("https://mp.weixin.qq.com/s/sOfDZKeyXwN2YEGIdjUi8g", context)
    }

    override fun openSharePage() {
        if (System.currentTimeMillis() - lastShareClick > 2000) {
            lastShareClick = System.currentTimeMillis()
            ShareUtils.shareTextToWeChat(context)
        }
    }

    override fun openDetailPopup() {
        WebPageLauncher.openWebPage("http://www.sample-site.example/detailPop.html", context)
    }

    override fun openDeliveryInstructions() {
        WebPageLauncher.openWebPage("http://sample-site.example/delivery_instructions", context)
    }
}
