package com.cymezo.idPhotoVerify.doodle

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.api.ApiAddress
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.doodle.DoodleKit.click
import com.cymezo.idPhotoVerify.doodle.DoodleKit.tapColour
import com.cymezo.idPhotoVerify.doodle.DoodleKit.text
import com.cymezo.idPhotoVerify.main.CameraKit
import com.cymezo.idPhotoVerify.main.ComposingActivity
import com.cymezo.idPhotoVerify.main.ComposingWebPageActivity
import com.cymezo.idPhotoVerify.main.OrdersKit
import com.cymezo.idPhotoVerify.main.PaymentActivity
import com.cymezo.idPhotoVerify.model.bean.apiV2.MakeBean
import com.cymezo.idPhotoVerify.util.ActivityStringHelper
import com.cymezo.photograph.R
import com.cymezo.stub.api.ApiStandIn
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The preview and purchase screen, after the doodle screen (auto-save) and straight from the camera. */
@RunWith(RobolectricTestRunner::class)
class BeautyActivityTest {

    @Before
    fun setUp() {
        CameraKit.server()
        ApiStandIn.reset()
        // Cleared so that the first test can wait for the screen to load prices again.
        AppConfig.pricesLoaded = false
        AppConfig.autoSave = true
    }

    /** Width of the front preview's picture. */
    private fun BeautyActivity.front(): Int {
        val list = findViewById<RecyclerView>(R.id.rv_beauty_preview)
        val image = list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<ImageView>(R.id.iv_preview)
        // Returns -1 until the holder is bound and holds a bitmap, so waitFor keeps polling
        // instead of failing.
        return ((image?.drawable as? BitmapDrawable)?.bitmap)?.width ?: -1
    }

    private fun payment(a: BeautyActivity, tap: Int): List<Any?> {
        a.click(tap)
        val i = DoodleKit.started(a)
        assertEquals(PaymentActivity::class.java.name, i.component!!.className)
        assertTrue(i.getStringExtra("serialNumber")!!.isNotEmpty())
        // backNumber defaults to 9, which no expectation uses, so a missing extra fails the
        // comparison.
        return listOf(i.getIntExtra("fee", 0), i.getIntExtra("backNumber", 9), i.getBooleanExtra("isOn", true), i.getIntExtra("specId", 0))
    }

    @Test
    fun afterDoodlePricesPreviewsSwitchAndPurchases() {
        ApiStandIn.settings.elePrice = 5 // up to 3.00 every colour is offered
        // renders as the doodle screen leaves them: beauty colour i is 40+i wide, plain 20+i
        fun renders(w: Int, n: Int = 3) = Gson().toJson(List(n) { DoodleHelpers.bitmapToString(Bitmap.createBitmap(w + it, 30, Bitmap.Config.ARGB_8888)) })
        ActivityStringHelper(DoodleKit.app).apply { saveBeautyList(renders(40)); saveUnBeautyList(renders(20)) }
        val a = DoodleKit.open(BeautyActivity::class.java) {
            putExtra("specInfo", CameraKit.spec(1)); putExtra("imageKey", DoodleKit.photoKey()); putExtra("currentPosition", 1)
        }
        DoodleKit.waitFor { AppConfig.pricesLoaded }
        // These are the shown prices; the payment extras below carry the single and sale amounts a
        // hundred times larger, as 5 and 1490.
        assertEquals(listOf("0.05", "14.90", "29.70"), listOf(R.id.tv_single, R.id.tv_sale, R.id.tv_sale_old).map { a.text(it) })
        assertTrue(a.findViewById<TextView>(R.id.tv_sale_old).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        assertEquals(3, a.findViewById<RecyclerView>(R.id.rv_beauty_preview).adapter!!.itemCount)
        DoodleKit.waitFor { a.front() == 41 } // the doodled colour first

        a.click(R.id.sw_beauty)
        DoodleKit.waitFor { a.front() == 21 }
        a.tapColour(R.id.rv_color, 2) // colour 0 comes to the front
        DoodleKit.waitFor { a.front() == 20 }

        a.click(R.id.rl_multiple) // back on the progress dialog drops this order, not the next ones
        ShadowDialog.getLatestDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // backNumber is -1 for the multiple-colour row and a colour index for the single row.
        assertEquals(listOf(1490, -1, false, 1), payment(a, R.id.rl_multiple))
        assertEquals(listOf(5, 0, false, 1), payment(a, R.id.rl_single))
        a.click(R.id.bt_print)
        val print = DoodleKit.started(a)
        assertEquals(ComposingWebPageActivity::class.java.name, print.component!!.className)
        assertTrue(print.getStringExtra("url")!!.contains("image_url="))

        ActivityStringHelper(DoodleKit.app).saveBeautyList(renders(40, 2)) // one render short
        // With fewer renders than colours, the screen finishes at once with an error toast instead
        // of showing previews.
        val odd = DoodleKit.open(BeautyActivity::class.java) { putExtra("specInfo", CameraKit.spec(1)); putExtra("imageKey", "k") }
        assertTrue(odd.isFinishing)
        assertEquals("出现未知异常，请重试！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fromCameraSingleMultiPrintAndNonPrintSpec() {
        AppConfig.autoSave = false
        AppConfig.pricesLoaded = true
        AppConfig.minImageSize = 1490
        fun open(spec: Int): BeautyActivity {
            // Creates an order on ApiStandIn and passes its parsed reply as the makeBean extra.
            val made = OrdersKit.post("id_photo", """{"spec_id":"$spec","key":"${DoodleKit.photoKey()}"}""")
            return DoodleKit.open(BeautyActivity::class.java) {
                putExtra("specInfo", CameraKit.spec(spec)); putExtra("makeBean", Gson().fromJson(made, MakeBean::class.java))
            }
        }
        val a = open(1)
        assertEquals(listOf(990, 0, true, 1), payment(a, R.id.rl_single))
        a.tapColour(R.id.rv_color, 2)
        // Only backNumber follows the tapped colour; fee, isOn and specId stay the same.
        assertEquals(listOf(990, 2, true, 1), payment(a, R.id.rl_single))
        assertEquals(listOf(1490, -1, true, 1), payment(a, R.id.rl_multiple))
        a.click(R.id.bt_print)
        val print = DoodleKit.started(a)
        assertEquals(ComposingActivity::class.java.name, print.component!!.className)
        // With spec 1, the print screen gets three urls to compose.
        assertEquals(3, print.getStringArrayListExtra("composingUrls")!!.size)

        // For spec 9, the print tap ends in a toast.
        open(9).click(R.id.bt_print)
        assertEquals("此规格暂不支持冲印！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pricesUnreachableToastAndClose() {
        val spec = CameraKit.spec(1)
        // Nothing normally listens on port 1 of the loopback address, so the price request fails.
        ApiAddress.base = "http://127.0.0.1:1/api/V2/"
        val a = DoodleKit.open(BeautyActivity::class.java) { putExtra("specInfo", spec) }
        DoodleKit.waitFor { a.isFinishing }
        assertEquals("网络出错，请确认后重试", ShadowToast.getTextOfLatestToast())
        // The flag stays false because the load failed.
        assertFalse(AppConfig.pricesLoaded)
    }
}
