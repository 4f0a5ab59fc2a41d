package com.cymezo.idPhotoVerify.main

import android.content.Intent
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.cymezo.idPhotoVerify.main.CameraKit.waitFor
import com.cymezo.photograph.R
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class ShareActivityTest {

    @Test
    fun bannerCountsPagesAndSharesTheCurrentImageAsAJpegFile() {
        val images = JsonParser.parseString(URL(CameraKit.server() + "specs_activity/1").readText())
            .asJsonObject["data"].asJsonObject["imgs"].asJsonArray.map { it.asString }
        val a = Robolectric.buildActivity(ShareActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ShareActivity::class.java)
            .putStringArrayListExtra("data", ArrayList(images)).putExtra("message", "祝好")).setup().get()
        val indicator = a.findViewById<TextView>(R.id.tv_indicator)
        assertEquals("祝好", a.findViewById<TextView>(R.id.tv_wish).text.toString())
        // The indicator reads position/total, starting at 1 of the three images.
        assertEquals("1/3", indicator.text.toString())
        // The banner's first child is its ViewPager. The page is set on it directly, without
        // animation.
        val pager = a.findViewById<ViewGroup>(R.id.bv_spec).getChildAt(0) as ViewPager
        pager.setCurrentItem(pager.currentItem - 1, false) // the banner loops: left of the first is the last
        assertEquals("3/3", indicator.text.toString())

        a.findViewById<View>(R.id.bt_share).performClick()
        // The send intent may start only after the click returns, so the test waits for it.
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        val send = shadowOf(a).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_SEND, "image/*"), listOf(send.action, send.type))
        // single() requires exactly one file in that folder, so only this share may have written
        // there.
        val saved = File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles()!!.single()
        assertTrue(saved.isFile && saved.name.endsWith(".jpg") && saved.length() > 0)

        a.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(a.isFinishing)

        val empty = Robolectric.buildActivity(ShareActivity::class.java, Intent(RuntimeEnvironment.getApplication(), ShareActivity::class.java)
            .putStringArrayListExtra("data", arrayListOf())).setup().get()
        empty.findViewById<View>(R.id.bt_share).performClick() // nothing to share
        assertNull(shadowOf(empty).nextStartedActivity)
    }
}
