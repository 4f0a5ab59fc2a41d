/*
 * Exercises CroppingPreviewActivity and ReplacementBackgroundActivity against ApiStandIn, which
 * setUp restarts and resets before each test. A test opens a screen and answers its gallery
 * request with a generated PNG. It then waits for server work and asserts on started intents,
 * views and toasts. The crop path runs the real UCropActivity and inspects the bytes held for
 * upload. The background path checks that the six-picture carousel, its radio buttons and the
 * backNumber given to payment agree. Further cases cover face-check rejections and a missing
 * network.
 */
package com.cymezo.idPhotoVerify.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idPhotoVerify.api.BOXING_CODE
import com.cymezo.idPhotoVerify.api.REQUEST_CROP
import com.cymezo.idPhotoVerify.main.CameraKit.toast
import com.cymezo.idPhotoVerify.main.CameraKit.waitFor
import com.cymezo.idPhotoVerify.view.recyclerview.ScrollZoomLayoutManager
import com.cymezo.photograph.R
import com.cymezo.stub.api.ApiStandIn
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.Random
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class CropAndReplaceTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        CameraKit.server()
        ApiStandIn.reset()
    }

    /** A gallery picture: noise, or a person (striped head, neck, body) on a plain background. */
    private fun picture(person: Int?, bg: Int = 0x1E5AC8): Uri {
        val img = BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB)
        // Seeded with 1, so the noise picture is the same on every run.
        val noise = Random(1)
        for (y in 0 until 400) for (x in 0 until 300) {
            // Ellipse centred at (150,130) with half-axes 60 and 75, since 60² is 3600 and 75² is
            // 5625. For example, (150,205) gives 0 + 5625/5625 = 1, which is on the edge.
            val head = (x - 150) * (x - 150) / 3600.0 + (y - 130) * (y - 130) / 5625.0 <= 1
            img.setRGB(x, y, when {
                person == null -> noise.nextInt()
                // Head rows change every 10 px: bands with an even y/10 use person, odd bands use
                // person with the top bit of each channel cleared. Rows 130–139 give 13, so they
                // are masked.
                head -> if (y / 10 % 2 == 0) person else person and 0x7F7F7F
                // && binds tighter than ||, so this is a neck (x 125–175, y 200–235) or a body (x
                // 50–250, y 236–399).
                y in 200..235 && x in 125..175 || y > 235 && x in 50..250 -> person
                else -> bg
            })
        }
        // nanoTime keeps file names distinct, so two pictures in one test never overwrite each
        // other.
        return Uri.fromFile(File(app.cacheDir, "pick${System.nanoTime()}.png").also { ImageIO.write(img, "png", it) })
    }

    /**
     * setup() takes the activity through create, start, postCreate and resume before it is
     * returned.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(cls, intent).setup().get()

    private fun pick(a: Activity, uri: Uri) {
        // Requires the pending request to be GET_CONTENT with BOXING_CODE. It then answers as
        // RESULT_OK with the uri as data, which is how the screen gets its picture.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT to BOXING_CODE, pick.intent.action to pick.requestCode)
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Drains the application's started activities until one matches cls. Intents skipped on the
     * way are consumed, and null comes back once the queue is empty.
     */
    private fun started(cls: Class<*>): Intent? = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }

    /**
     * Depth-first search for a TextView whose text equals text. It clicks the first match and
     * returns performClick's result, or false when nothing matches.
     */
    private fun click(v: View, text: String): Boolean =
            if (v is TextView && v.text == text) v.performClick() else v is ViewGroup && (0 until v.childCount).any { click(v.getChildAt(it), text) }

    /**
     * Advances the main looper 40 times by 100 ms, four seconds in all, so delayed posts such as
     * scroll animations complete.
     */
    private fun settle() = repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    @Test
    fun cropToolCutsToSpecRatioAndPixelsUnderItsMaximumThenPays() {
        val a = open(CroppingPreviewActivity::class.java)
        pick(a, picture(null))
        waitFor { a.presenter.specList.isNotEmpty() && a.findViewById<View>(R.id.crop_spec_button).isEnabled }
        a.findViewById<View>(R.id.crop_spec_button).performClick()
        // 居民身份证: 358×441 px, at most 40 K
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(a.presenter.specList.indexOfFirst { it.photo_params!!.spec_id == 5 })
        val crop = shadowOf(a).nextStartedActivityForResult
        assertEquals(REQUEST_CROP, crop.requestCode)
        // Only the ratio X/Y is compared, within 1e-4, so 358:441 or any multiple of it passes.
        assertEquals(358f / 441, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f) / crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1f), 1e-4f)
        val u = open(UCropActivity::class.java, crop.intent)
        assertTrue(click(u.window.decorView, "确定"))
        // The UCrop result is handed back by hand from the shadow's resultCode and resultIntent.
        shadowOf(a).receiveResult(crop.intent, shadowOf(u).resultCode, shadowOf(u).resultIntent)

        var pay: Intent? = null
        waitFor { started(PaymentActivity::class.java)?.also { pay = it } != null }
        assertEquals(listOf(-2, 500, "Crop"), listOf(pay!!.getIntExtra("specId", 0), pay!!.getIntExtra("fee", 0), pay!!.getStringExtra("fromWhere")))
        // markPaid must find the order whose id the payment intent carries.
        assertTrue(ApiStandIn.markPaid(pay!!.getStringExtra("orderId")!!))
        // croppedFileByte is private, so it is read by reflection; renaming that field breaks this
        // check.
        val upload = CroppingPreviewPresenter::class.java.getDeclaredField("croppedFileByte").apply { isAccessible = true }.get(a.presenter) as ByteArray
        val sent = BitmapFactory.decodeByteArray(upload, 0, upload.size)
        assertEquals(listOf(358, 441), listOf(sent.width, sent.height))
        // Integer division: size/1024 < 40 means fewer than 40 960 bytes. The message shows the
        // real size when it fails.
        assertTrue("${upload.size}", upload.size / 1024 < 40)
    }

    /** The background screen after a portrait passed the face check and came back in six colours. */
    private fun made(): ReplacementBackgroundActivity = open(ReplacementBackgroundActivity::class.java).also { a ->
        pick(a, picture(0xE6C8AA))
        // The person is drawn on the default background. Six adapter items plus settle() let the
        // carousel finish laying out before any click.
        waitFor { a.findViewById<RecyclerView>(R.id.replace_list).adapter?.itemCount == 6 }
        settle()
    }

    private fun payBack(a: Activity): Int {
        a.findViewById<View>(R.id.replace_pay).performClick()
        // -9 as the default makes a missing backNumber extra fail the comparison rather than read
        // as 0.
        return started(PaymentActivity::class.java)!!.getIntExtra("backNumber", -9)
    }

    @Test
    fun backgroundChangeGivesSixColoursToCropOrPay() {
        val a = made()
        a.findViewById<View>(R.id.replace_crop).performClick()
        val crop = started(CroppingPreviewActivity::class.java)!!
        assertEquals("Replace", crop.getStringExtra("fromWhere"))
        a.findViewById<View>(R.id.replace_pay).performClick()
        val pay = started(PaymentActivity::class.java)!!
        // backNumber 0 matches the carousel still on its first picture.
        assertEquals(listOf(-1, 0, "Replace"), listOf(pay.getIntExtra("specId", 0), pay.getIntExtra("backNumber", -9), pay.getStringExtra("fromWhere")))
        assertTrue(pay.getStringExtra("serialNumber")!!.isNotEmpty())
        // the crop tool takes that picture from the server
        val c = open(CroppingPreviewActivity::class.java, crop)
        waitFor { c.findViewById<View>(R.id.crop_spec_button).isEnabled }
    }

    @Test
    fun colourButtonsAndCarouselFollowEachOther() {
        val a = made()
        val list = a.findViewById<RecyclerView>(R.id.replace_list)
        val colours = a.findViewById<RadioGroup>(R.id.replace_colors)
        // Position 2 must check rb_red and give backNumber 2, and rb_light_gray must move the
        // carousel to position 4. Radio order and adapter order therefore match.
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.iv_print_preview).performClick()
        settle()
        assertEquals(R.id.rb_red, colours.checkedRadioButtonId)
        assertEquals(2, payBack(a))
        colours.check(R.id.rb_light_gray)
        settle()
        assertEquals(4, (list.layoutManager as ScrollZoomLayoutManager).getCurrentPosition())
        assertEquals(4, payBack(a))
        // swiped on past the last picture, the carousel wraps round to the first colours
        list.smoothScrollBy(list.width * 2, 0)
        settle()
        val at = (list.layoutManager as ScrollZoomLayoutManager).getCurrentPosition()
        assertEquals(colours.getChildAt(at).id, colours.checkedRadioButtonId)
        assertEquals(at, payBack(a))
    }

    @Test
    fun faceCheckFailures() {
        // no face: the reason in an orange toast, and the screen closes
        val a = open(ReplacementBackgroundActivity::class.java)
        // Noise has no face, so the reason line is shown in the custom toast layout and the screen
        // finishes.
        pick(a, picture(null))
        waitFor { a.isFinishing }
        val line = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.custom_toast_first_line_tv).text
        assertEquals(app.getString(R.string.id_photo_fail_tip_reason), line.toString())
        // a face in the dark: the check's message, nothing is made
        val b = open(ReplacementBackgroundActivity::class.java)
        // A dark person on a black background is rejected with a plain toast. The activity stays
        // open and the list never receives an adapter.
        pick(b, picture(0x3C3C3C, 0x000000))
        waitFor { toast() == app.getString(R.string.photo_detection_does_not_pass) }
        assertFalse(b.isFinishing)
        assertNull(b.findViewById<RecyclerView>(R.id.replace_list).adapter)
    }

    @Test
    fun withoutNetworkBothScreensSayItAndClose() {
        // A null active network makes each screen toast and finish during setup, before any
        // gallery request is started.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        for (cls in listOf(CroppingPreviewActivity::class.java, ReplacementBackgroundActivity::class.java)) {
            val a = open(cls)
            assertEquals("未检测到网络", toast())
            assertTrue(a.isFinishing)
            assertNull(shadowOf(a).nextStartedActivityForResult)
        }
    }
}
