/*
 * Feeds NewCameraActivity hand-drawn JPEGs through onPictureTaken and follows where each shot
 * leads. A good shot opens the beauty or doodle screen depending on AppConfig.autoSave, and an
 * off-centre one opens the environment check. With no single face, or a failed upload, the camera
 * stays open and shows a toast. progressDialog shows for every shot, and shoot waits for it to
 * hide before reading the next started activity. The failure test serves its own HTTP endpoints
 * and swaps the base address through withBase.
 */
package com.cymezo.idPhotoVerify.main

import android.content.Intent
import android.graphics.Bitmap
import android.widget.TextView
import com.cymezo.idPhotoVerify.api.ApiAddress
import com.cymezo.idPhotoVerify.config.AppConfig
import com.cymezo.idPhotoVerify.doodle.BeautyActivity
import com.cymezo.idPhotoVerify.doodle.DoodleActivity
import com.cymezo.idPhotoVerify.main.CameraKit.toast
import com.cymezo.idPhotoVerify.main.CameraKit.waitFor
import com.cymezo.idPhotoVerify.model.bean.apiV2.MakeBean
import com.cymezo.idPhotoVerify.model.bean.apiV2.MaskCutBean
import com.cymezo.idPhotoVerify.util.ActivityStringHelper
import com.cymezo.photograph.R
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class NewCameraActivityTest {

    private fun open(): NewCameraActivity = Robolectric.buildActivity(NewCameraActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), NewCameraActivity::class.java)
                    .putExtra("specInfo", CameraKit.spec(1))).setup().get()

    /** A JPEG as the camera gives it: white wall, one person (head with eyes, clothes) per centre x. */
    private fun picture(vararg centres: Int): ByteArray {
        val w = 60
        // An opaque white 60×80 frame.
        val px = IntArray(w * 80) { 0xFFFFFFFF.toInt() }
        // For each centre c, a band from c−12 to c+12, clipped to the frame, from row 15 down.
        // Above row 40 only columns within 6 of c are kept as the head, and below it the full band
        // is the clothes. For example, c = 12 covers x 0..24.
        for (c in centres) for (y in 15 until 80) for (x in maxOf(0, c - 12)..minOf(w - 1, c + 12)) {
            if (y < 40 && (x - c) * (x - c) > 36) continue
            // Two dark eye pixels on row 25 at c−3 and c+3, where (x−c)² is 9.
            px[y * w + x] = if (y >= 40) 0xFF203060.toInt() else if (y == 25 && (x - c) * (x - c) == 9) 0xFF202020.toInt() else 0xFFE0B090.toInt()
        }
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(px, w, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out)
        return out.toByteArray()
    }

    /** Takes a shot and waits until the camera is ready again (loading hidden). */
    private fun shoot(a: NewCameraActivity, jpeg: ByteArray): Intent? {
        a.onPictureTaken(jpeg, null)
        // The dialog must already be showing on return, because processing continues off this
        // call.
        assertTrue(a.progressDialog.isShowing)
        waitFor { !a.progressDialog.isShowing }
        // null means the shot started nothing, which the failure cases rely on.
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun shotIsMadeIntoThePhotoOrTheCutOut() {
        val a = open()
        // Waits for the ready tip so start-up work is done before the first shot.
        waitFor { a.findViewById<TextView>(R.id.camera_tip).text == "正对镜头，双耳露出" }
        // autoSave false leads to BeautyActivity with a MakeBean. True leads to DoodleActivity
        // with a MaskCutBean and the spec id as a string.
        AppConfig.autoSave = false
        val beauty = shoot(a, picture(30))!!
        assertEquals(BeautyActivity::class.java.name, beauty.component!!.className)
        assertEquals(200, (beauty.getSerializableExtra("makeBean") as MakeBean).code)
        assertNotNull(beauty.getSerializableExtra("specInfo"))
        AppConfig.autoSave = true
        val doodle = shoot(a, picture(30))!!
        assertEquals(DoodleActivity::class.java.name, doodle.component!!.className)
        assertEquals(200, (doodle.getSerializableExtra("maskCutBean") as MaskCutBean).code)
        assertEquals("1", doodle.getStringExtra("specId"))
    }

    @Test
    fun noFaceOrSeveralFacesStayOnTheCamera() {
        val a = open()
        // picture() has no person and picture(15, 45) has two; both must give the same first toast
        // line and start nothing. ShadowToast.reset stops round two from reading round one's
        // toast.
        for (shot in listOf(picture(), picture(15, 45))) {
            assertNull(shoot(a, shot))
            val first = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.custom_toast_first_line_tv)
            assertEquals("没有检测到人脸或检测到多张人脸", first.text.toString())
            ShadowToast.reset()
        }
    }

    @Test
    fun poorEnvironmentOpensTheCheckWithTheShot() {
        // One person at x 12, away from the centre at 30. The first result must be 45 or more, and
        // the shot's path must be saved.
        val next = shoot(open(), picture(12))!!
        assertEquals(EnvironmentVerifyActivity::class.java.name, next.component!!.className)
        assertTrue(next.getIntArrayExtra("results")!![0] >= 45)
        assertNotNull(ActivityStringHelper(RuntimeEnvironment.getApplication()).getPicturePath())
    }

    @Test
    fun failedUploadReturnsTheCameraToReady() {
        var target = ""
        val fake = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        fake.createContext("/") { ex ->
            val b = if (ex.requestURI.path.endsWith("original_oss_url")) """{"code":200,"key":"k","url":"$target"}""".toByteArray() else ByteArray(0)
            ex.sendResponseHeaders(if (b.isEmpty()) 404 else 200, if (b.isEmpty()) -1 else b.size.toLong())
            ex.responseBody.write(b)
            ex.close()
        }
        fake.start()
        val a = open()
        CameraKit.withBase("http://127.0.0.1:${fake.address.port}/api/V2/") {
            // First the url leads back to this server's upload path, which answers 404, and the
            // detection failure toast follows. Then it leads to port 1, where nothing listens, and
            // the send failure toast follows.
            target = ApiAddress.base + "upload"
            assertNull(shoot(a, picture(30)))
            assertTrue(toast()!!.startsWith("检测照片失败"))
            target = "http://127.0.0.1:1/upload"
            assertNull(shoot(a, picture(30)))
            assertEquals("发送失败", toast())
        }
        // Stopped only after withBase has restored the previous base address.
        fake.stop(0)
    }
}
