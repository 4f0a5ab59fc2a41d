/*
 * Checks CustomerServiceCenterActivity, ContactActivity and the two web screens. Each service row
 * starts one activity, and a second tap on the same row starts nothing. checkWebScreen drives the
 * WebView through its shadow's clients to test which URL loads, progress, the title, tel: links
 * and back navigation.
 */
package com.cymezo.idPhotoVerify.main

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.cymezo.idPhotoVerify.api.ApiAddress
import com.cymezo.idPhotoVerify.main.CameraKit.waitFor
import com.cymezo.idPhotoVerify.model.bean.apiV2.PhoneNumberNBean
import com.cymezo.photograph.R
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ServiceAndWebTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun serviceRowsOpenTheirPagesAndIgnoreASecondTap() {
        val a = Robolectric.buildActivity(CustomerServiceCenterActivity::class.java).setup().get()
        // Reads and consumes the next started intent, so null means this tap started nothing new.
        fun tap(id: Int): Intent? {
            a.findViewById<View>(id).performClick()
            return shadowOf(a).nextStartedActivity
        }
        assertEquals(ContactActivity::class.java.name, tap(R.id.ll_service)!!.component!!.className)
        // A row tapped a second time starts nothing, even with other rows tapped in between, as
        // the ll_api check below shows.
        assertNull(tap(R.id.ll_service))
        val pages = listOf(R.id.ll_api, R.id.ll_question, R.id.ll_cashback_details, R.id.ll_shipping).map {
            tap(it)!!.also { i -> assertEquals(WebPageActivity::class.java.name, i.component!!.className) }.getStringExtra("url")
        }
        assertEquals(listOf("http://www.sample-site.example/apidescription", "https://mp.weixin.qq.com/s/sOfDZKeyXwN2YEGIdjUi8g",
                "http://www.sample-site.example/detailPop.html", "http://sample-site.example/delivery_instructions"), pages)
        assertNull(tap(R.id.ll_api))
        // The share row sends plain text aimed at the WeChat package.
        val share = tap(R.id.ll_recommend)!!
        assertEquals(listOf(Intent.ACTION_SEND, "com.tencent.mm", app.getString(R.string.share_text)),
                listOf(share.action, share.`package`, share.getStringExtra(Intent.EXTRA_TEXT)))
        assertNull(tap(R.id.ll_recommend))
    }

    @Test
    fun contactShowsTheServiceNumberOrTheEmptyState() {
        // The expected name and phone come straight from the server's phonenumber reply.
        val contact = Gson().fromJson(URL(CameraKit.server() + "phonenumber").readText(), PhoneNumberNBean::class.java)
        val a = Robolectric.buildActivity(ContactActivity::class.java).setup().get()
        waitFor { a.findViewById<View>(R.id.ll_contact).visibility == View.VISIBLE }
        val phone = a.findViewById<TextView>(R.id.tv_contact_phone)
        assertEquals(listOf(contact.name, contact.phone), listOf(a.findViewById<TextView>(R.id.tv_contact_name).text, phone.text).map { it.toString() })
        phone.performClick()
        val dial = shadowOf(a).nextStartedActivity
        // Tapping the number opens the dialer with that number rather than placing a call.
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:${contact.phone}"), listOf(dial.action, dial.dataString))

        // With ApiAddress.base moved to an address the test expects to fail, a new screen shows
        // the empty view and hides the contact block.
        ApiAddress.base = "http://127.0.0.1:1/api/V2/"
        val empty = Robolectric.buildActivity(ContactActivity::class.java).setup().get()
        waitFor { empty.findViewById<View>(R.id.tv_contact_empty).visibility == View.VISIBLE }
        assertEquals(View.GONE, empty.findViewById<View>(R.id.ll_contact).visibility)
    }

    private fun checkWebScreen(cls: Class<out Activity>, url: String?, shown: String) {
        // url may be null. The activity then loads its own default page, which is what shown holds
        // for those calls.
        val a = Robolectric.buildActivity(cls, Intent(app, cls).putExtra("url", url)).setup().get()
        val web = a.findViewById<WebView>(R.id.pay_rule_web_view)
        val sw = shadowOf(web)
        assertEquals(shown, sw.lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        val bar = a.findViewById<ProgressBar>(R.id.pb_webView_progress)
        // The progress is mirrored on the bar, and at 100 the bar is hidden.
        sw.webChromeClient.onProgressChanged(web, 40)
        assertEquals(40, bar.progress)
        sw.webChromeClient.onProgressChanged(web, 100)
        assertEquals(View.GONE, bar.visibility)
        // When the page finishes, the title view takes the WebView's title.
        sw.webViewClient.onPageFinished(web, shown)
        assertEquals(web.title, a.findViewById<TextView>(R.id.pay_rule_title).text.toString())

        val dial = Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"))
        // Registers a handler for the dial intent, so the tel: link can resolve to an activity in
        // the test.
        shadowOf(app.packageManager).addResolveInfoForIntent(dial,
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "dialer"; name = "Dialer" } })
        // Web links stay in the WebView (false). tel: links are taken over (true) and start the
        // dialer with the same number.
        assertFalse(sw.webViewClient.shouldOverrideUrlLoading(web, "https://pages.example/next"))
        assertTrue(sw.webViewClient.shouldOverrideUrlLoading(web, "tel:4000000000"))
        assertEquals(dial.dataString, shadowOf(a).nextStartedActivity.dataString)

        // Back steps through the page history while there is one, and finishes the screen only
        // when there is none.
        sw.setCanGoBack(true)
        a.onBackPressed()
        assertEquals(1, sw.goBackInvocations)
        assertFalse(a.isFinishing)
        sw.setCanGoBack(false)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun webPagesShowTheirUrlTitleProgressDialAndWalkBack() {
        // A null url falls back to each activity's own default page, and that page differs between
        // WebPageActivity and PayRuleActivity.
        checkWebScreen(WebPageActivity::class.java, "https://pages.example/a", "https://pages.example/a")
        checkWebScreen(WebPageActivity::class.java, null, "http://www.sample-site.example/payrule")
        checkWebScreen(PayRuleActivity::class.java, null, "http://www.sample-service.example/payrule")
    }
}
