/*
 * Drives ComposingWebPageActivity under Robolectric. The url extra must be loaded with JavaScript
 * on, and the activity itself must be registered as the "payment" interface. Links beside the
 * loaded page stay in the WebView while other sites go to an external activity. Upload and payment
 * results come back to the page as javascript: URLs. Those arrive asynchronously, so each step
 * polls lastLoadedUrl.
 */
package com.cymezo.idPhotoVerify.main

import android.content.Intent
import android.webkit.WebView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cymezo.idPhotoVerify.main.CameraKit.waitFor
import com.cymezo.photograph.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComposingWebPageActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun pageBridgeUploadsPrintInfoAndReportsPayResults() {
        CameraKit.server()
        // The uploaded name is built from this serial plus back_number 1 and is_fair true:
        // serial_1_fair.jpg.
        val serial = OrdersKit.made()
        val url = "https://idphoto.example/ipd/?payment=wechat,alipay"
        val c = Robolectric.buildActivity(ComposingWebPageActivity::class.java, Intent(app, ComposingWebPageActivity::class.java)
            .putExtra("url", url).putExtra("serial_number", serial).putExtra("back_number", 1).putExtra("is_fair", true)).setup()
        val a = c.get()
        val view = a.findViewById<WebView>(R.id.pay_rule_web_view)
        val web = shadowOf(view)
        assertEquals(url, web.lastLoadedUrl)
        assertTrue(view.settings.javaScriptEnabled)
        assertSame(a, web.getJavascriptInterface("payment"))
        // the platform's own pages stay beside the bridge; another site opens in the browser
        val other = "http://elsewhere.example/page"
        // false lets the WebView load the sibling page itself; true means the activity took the
        // other site and started an activity with it as data.
        assertEquals(listOf(false, true), listOf("https://idphoto.example/ipd/next", other).map { web.webViewClient.shouldOverrideUrlLoading(view, it) })
        assertEquals(other, shadowOf(a).nextStartedActivity.dataString)

        c.pause().stop().restart().start().resume() // a trip to the background must not drop later uploads
        a.requestImage("张三", "13800000000")
        waitFor { web.lastLoadedUrl.contains("uploadImage") }
        assertEquals("javascript:__onAppMessage({type:'uploadImage',value:'${serial}_1_fair.jpg'})", web.lastLoadedUrl)

        // Broadcast code 0 must reach the page as payResult true and -2 as false. Loading
        // about:blank after each round stops the next wait from matching the previous payResult
        // URL.
        for ((code, paid) in listOf(0 to true, -2 to false)) {
            LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("wechat_payment_action").putExtra("code", code))
            waitFor { web.lastLoadedUrl.contains("payResult") }
            assertEquals("javascript:__onAppMessage({type:'payResult',value:$paid})", web.lastLoadedUrl)
            view.loadUrl("about:blank")
        }
        a.moreOrder()
        assertTrue(a.isFinishing)
        c.destroy()
    }

    @Test
    fun withoutUrlTheDefaultPageLoads() {
        val c = Robolectric.buildActivity(ComposingWebPageActivity::class.java).setup()
        assertEquals("http://www.webshop.example/payrule", shadowOf(c.get().findViewById<WebView>(R.id.pay_rule_web_view)).lastLoadedUrl)
        c.destroy()
    }
}
