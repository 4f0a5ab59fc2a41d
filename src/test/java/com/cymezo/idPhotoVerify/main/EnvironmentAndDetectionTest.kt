/*
 * Checks two result screens fed only by intent extras. EnvironmentVerifyActivity turns seven
 * scores into pass or fail rows. DetectionInfoActivity shows spec sizes and check outcomes taken
 * from either a CheckBean or a MakeBean. Spec data comes from ApiStandIn through CameraKit.spec,
 * and images are small blank bitmaps written to the cache.
 */
package com.cymezo.idPhotoVerify.main

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.cymezo.idPhotoVerify.doodle.BitmapLoader
import com.cymezo.idPhotoVerify.model.bean.apiV2.CheckBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.MakeBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo
import com.cymezo.idPhotoVerify.util.ActivityStringHelper
import com.cymezo.photograph.R
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EnvironmentAndDetectionTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Same order as the scores array, so results[i] drives the text of rows[i].
     */
    private val rows = listOf(R.id.environment_verify_facial, R.id.environment_verify_sight, R.id.environment_verify_eyes,
            R.id.environment_verify_shoulder, R.id.environment_verify_abundant, R.id.environment_verify_unbalance,
            R.id.environment_verify_clothes)

    private fun env(scores: IntArray) = Robolectric.buildActivity(EnvironmentVerifyActivity::class.java,
            Intent(app, EnvironmentVerifyActivity::class.java).putExtra("results", scores)).setup().get()

    @Test
    fun environmentRowsFollowTheScores() {
        // Saves a bitmap path first so env_image_view has a picture to show.
        ActivityStringHelper(app).save(BitmapLoader.saveBitmap(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888))!!)
        // The two arrays differ by one in every place. Each row shows 通过 below its limit and 不通过
        // at it; the first row's limit is 30, so 29 passes and 30 does not.
        val under = env(intArrayOf(29, 34, 19, 19, 59, 39, 100))
        assertNotNull(under.findViewById<ImageView>(R.id.env_image_view).drawable)
        assertEquals(List(7) { "通过" }, rows.map { under.findViewById<TextView>(it).text.toString() })
        val at = env(intArrayOf(30, 35, 20, 20, 60, 40, 101))
        assertEquals(List(7) { "不通过" }, rows.map { at.findViewById<TextView>(it).text.toString() })
        at.findViewById<View>(R.id.environment_verify_button).performClick()
        assertTrue(at.isFinishing)
    }

    private fun detection(spec: SpecInfo, extra: Intent.() -> Unit): DetectionInfoActivity {
        val png = File(app.cacheDir, "shot.png")
        // Written at quality 100; the screen only needs a decodable file at imgUri.
        png.outputStream().use { Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val i = Intent(app, DetectionInfoActivity::class.java).putExtra("specInfo", spec).putExtra("imgUri", Uri.fromFile(png))
        return Robolectric.buildActivity(DetectionInfoActivity::class.java, i.apply(extra)).setup().get()
    }

    private fun texts(a: DetectionInfoActivity, vararg ids: Int) = ids.map { a.findViewById<TextView>(it).text.toString() }

    /**
     * photo_check flags fill the three result cells, and spec_result entries fill the list with
     * their keys in order.
     */
    private val checks = """{"photo_check":{"px_and_mm":true,"file_size":false,"photo_format":true},
        "spec_result":[{"key":"人像居中","value":true},{"key":"头顶留白","value":false}]}"""

    @Test
    fun detectionShowsChecksAndRows() {
        val a = detection(CameraKit.spec(1)) {
            putExtra("from", "DetectionResult").putExtra("checkBean", Gson().fromJson(checks, CheckBean::class.java))
        }
        val list = a.findViewById<ListView>(R.id.detection_list_view)
        assertEquals(listOf("人像居中", "头顶留白"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        // Sizes come from spec 1 on the server. Results follow photo_check: px_and_mm true,
        // file_size false, photo_format true.
        assertEquals(listOf("295 * 413 px", "通过", "25 * 35 mm", "10～200KB", "不通过", "jpg", "通过"),
                texts(a, R.id.detection_info_px_tv, R.id.detection_info_px_result, R.id.detection_info_paper_tv,
                        R.id.detection_info_file_len_tv, R.id.detection_info_file_len_result,
                        R.id.detection_info_format_tv, R.id.detection_info_format_result))
        assertEquals(View.GONE, a.findViewById<View>(R.id.detection_info_res_tv).visibility)
    }

    @Test
    fun detectionFileSizeWithOneBoundFromMakeBean() {
        // The same JSON read as a MakeBean, with the list renamed to check_result and wrapped with
        // code 200.
        val make = Gson().fromJson("""{"code":200,"result":$checks}""".replace("spec_result", "check_result"), MakeBean::class.java)
        // file_size is [min, max] in bytes with one end null. 51200/1024 = 50 leaves only an upper
        // bound, and 20480/1024 = 20 only a lower one.
        for ((sizes, text) in listOf(listOf(null, "51200") to "不大于50KB", listOf("20480", null) to "不小于20KB")) {
            // A fresh spec each round, because file_size is changed on the object itself.
            val spec = CameraKit.spec(1)
            spec.photo_params!!.file_size = sizes
            val a = detection(spec) { putExtra("from", "Beauty").putExtra("makeBean", make) }
            assertEquals(text, texts(a, R.id.detection_info_file_len_tv)[0])
        }
    }
}
