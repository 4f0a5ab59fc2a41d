/*
 * Opens the doodle screen on a freshly uploaded photo that ApiStandIn cut out, draws by
 * dispatching touch events, and checks the tool icons, undo and where Next leads. ready() is
 * called again after each action, because it waits for the single DoodleView in the frame to be
 * laid out, and a colour change swaps that view for a new one. The flags set in setUp decide
 * whether Next goes to the preview or to extraction.
 */
package com.cymezo.idPhotoVerify.doodle

import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.SeekBar
import cn.hzw.doodle.DoodleView
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.doodle.DoodleKit.click
import com.cymezo.idPhotoVerify.doodle.DoodleKit.icon
import com.cymezo.idPhotoVerify.doodle.DoodleKit.tapColour
import com.cymezo.idPhotoVerify.doodle.DoodleKit.text
import com.cymezo.idPhotoVerify.main.CameraKit
import com.cymezo.idPhotoVerify.main.ExtractPicActivity
import com.cymezo.idPhotoVerify.main.NewCameraActivity
import com.cymezo.idPhotoVerify.main.OrdersKit
import com.cymezo.idPhotoVerify.model.bean.apiV2.MaskCutBean
import com.cymezo.idPhotoVerify.util.ActivityStringHelper
import com.cymezo.photograph.R
import com.cymezo.stub.api.ApiStandIn
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The doodle screen on a photo cut out by the API stand-in (spec 1: white, blue, red). */
@RunWith(RobolectricTestRunner::class)
class DoodleActivityTest {
    /**
     * Holds the photo key of the latest open(), which is compared with the extras that Next passes
     * on.
     */
    private var key = ""

    @Before
    fun setUp() {
        CameraKit.server()
        ApiStandIn.reset()
        AppConfig.autoSave = true
        AppConfig.beautyEnabled = true
    }

    private fun open(specId: String = "1"): DoodleActivity {
        key = DoodleKit.photoKey()
        // The cut order always uses spec 1; only the specId extra varies, and that is how the last
        // test makes a refused order.
        val cut = Gson().fromJson(OrdersKit.post("mask_cut_photo", """{"spec_id":"1","key":"$key"}"""), MaskCutBean::class.java)
        val a = DoodleKit.open(DoodleActivity::class.java) {
            putExtra("maskCutBean", cut); putExtra("specInfo", CameraKit.spec(1)); putExtra("imageKey", key); putExtra("specId", specId)
        }
        ready(a)
        return a
    }

    /** The preview on screen, once laid out (and so set up for touch). */
    private fun ready(a: DoodleActivity): DoodleView {
        DoodleKit.waitFor { a.findViewById<FrameLayout>(R.id.fl_doodle).let { it.childCount == 1 && it.getChildAt(0).width > 0 } }
        return a.findViewById<FrameLayout>(R.id.fl_doodle).getChildAt(0) as DoodleView
    }

    private fun stroke(v: DoodleView) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)
        .forEachIndexed { i, action -> v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20f + 20 * i, 40f, 0)) }

    // colour each stroke is drawn in (the stand-in's item keeps it)
    private fun colours(v: DoodleView) = v.allItem.map { it.javaClass.getDeclaredMethod("getColor").apply { isAccessible = true }.invoke(it) }

    @Test
    fun paintEraseRecolourThenNextOpensPreviewWhoseRetakeReturnsToTheCamera() {
        val camera = DoodleKit.open(NewCameraActivity::class.java) { putExtra("specInfo", CameraKit.spec(1)) }
        val a = open()
        assertEquals("一寸", a.text(R.id.toolbar_title))
        stroke(ready(a))
        assertEquals(R.mipmap.icon_delete_selected, a.icon(R.id.iv_delete))
        a.click(R.id.iv_clear)
        // Choosing clear deselects the paint tool.
        assertEquals(listOf(R.mipmap.icon_paint_unselected, R.mipmap.icon_clear_selected), listOf(a.icon(R.id.iv_paint), a.icon(R.id.iv_clear)))
        stroke(ready(a))
        a.findViewById<SeekBar>(R.id.doodle_seekbar_size).progress = 20
        // The size label follows the seek bar's progress.
        assertEquals("20", a.text(R.id.paint_size_text))

        val before = ready(a)
        a.tapColour(R.id.rv_doodle, 1)
        val blue = ready(a)
        // A new colour replaces the DoodleView, yet the strokes drawn before are carried over:
        // both items now have the colour of position 1.
        assertNotSame(before, blue)
        assertEquals(List(2) { DoodleHelpers.convertColor(4427483) }, colours(blue))
        assertEquals(R.mipmap.icon_paint_selected, a.icon(R.id.iv_paint))

        a.click(R.id.tv_next)
        val next = DoodleKit.started(a)
        assertEquals(BeautyActivity::class.java.name, next.component!!.className)
        // Next passes the chosen colour position and the same photo key on to the preview.
        assertEquals(listOf(1, key), listOf(next.getIntExtra("currentPosition", -1), next.getStringExtra("imageKey")))
        val lists = ActivityStringHelper(a)
        // Both render lists are saved, each with one entry per colour of the spec.
        assertEquals(listOf(3, 3), listOf(lists.beautyListJson(), lists.unbeautyListJson()).map { Gson().fromJson(it, List::class.java).size })
        val beauty = Robolectric.buildActivity(BeautyActivity::class.java, next).setup().get()
        beauty.click(R.id.tv_replay)
        // Retake closes the doodle and preview screens but leaves the camera screen open.
        assertEquals(listOf(false, true, true), listOf(camera, a, beauty).map { it.isFinishing })
    }

    @Test
    fun undoToEmptyGreysTheIcon() {
        val a = open()
        stroke(ready(a)); stroke(ready(a))
        a.click(R.id.iv_delete)
        // Each undo removes the newest stroke, and the icon stays active while any stroke remains.
        assertEquals(1, ready(a).allItem.size)
        assertEquals(R.mipmap.icon_delete_selected, a.icon(R.id.iv_delete))
        a.click(R.id.iv_delete)
        assertEquals(0, ready(a).allItem.size)
        assertEquals(R.mipmap.icon_delete_unselected, a.icon(R.id.iv_delete))
    }

    @Test
    fun withoutBeautyUploadsOrdersAndOpensExtraction() {
        AppConfig.beautyEnabled = false
        val a = open()
        stroke(ready(a))
        a.click(R.id.tv_next)
        val next = DoodleKit.started(a)
        assertEquals(ExtractPicActivity::class.java.name, next.component!!.className)
        assertNotNull(next.getStringExtra("order_id"))
        // The extraction screen gets an order id from ApiStandIn and spec id 1 as an int.
        assertEquals(1, next.getIntExtra("spec_id", 0))

        // an order the server refuses says why and leaves the screen usable
        val refused = open("999")
        stroke(ready(refused))
        refused.click(R.id.tv_next)
        // The server's error text is shown as a toast.
        DoodleKit.waitFor { CameraKit.toast() == "规格不存在" }
        // After the refusal, the progress dialog is no longer showing.
        assertFalse(refused.progressDialog.isShowing)
    }
}
