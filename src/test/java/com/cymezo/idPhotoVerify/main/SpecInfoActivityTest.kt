/*
 * Checks SpecInfoActivity, the screen that shows one photo spec and leads either to the camera or
 * to a gallery pick. Each test builds the screen with open(), passing a CameraKit spec and an
 * activity_switch of 1 for camera mode or 0 for pick mode. The permission tests answer each
 * request through answer(), which plays the system's part, and read the settings prompt through
 * settingsOffered(). The pick tests draw portraits with picture(), run them through check(), and
 * read the verdicts off the detection screen with rows().
 */
package com.cymezo.idPhotoVerify.main

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.ListView
import android.widget.TextView
import com.cymezo.idPhotoVerify.api.BOXING_CODE
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo
import com.cymezo.photograph.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.util.Random
import javax.imageio.ImageIO
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class SpecInfoActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so its views are filled before
     * the test reads them. The spec travels as the "spec" extra and the mode as "activity_switch".
     */
    private fun open(spec: SpecInfo, switch: Int): SpecInfoActivity = Robolectric.buildActivity(SpecInfoActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SpecInfoActivity::class.java)
                    .putExtra("spec", spec).putExtra("activity_switch", switch)).setup().get()

    private fun text(a: SpecInfoActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun showsSpecAndTogglesRequirements() {
        val a = open(CameraKit.spec(1), 1)
        // The file-size row shows both bounds, and the toggle label counts the one requirement
        // that stays hidden while the list is collapsed.
        assertEquals(listOf("一寸", "295×413px", "25×35mm", "10～200KB", "jpg", "查看其余1项", "去拍证件照"),
                listOf(R.id.spec_info_title, R.id.spec_info_px_tv, R.id.spec_info_paper_tv, R.id.spec_info_file_len_tv,
                        R.id.spec_info_format_tv, R.id.spec_info_show_hide_button, R.id.spec_info_button).map { text(a, it) })
        val list = a.findViewById<ListView>(R.id.spec_info_list_view)
        // Collapsed, the list holds 5 rows. One tap on the toggle adds the hidden row, 5 + 1 = 6,
        // and changes the label to "收起选项".
        assertEquals(5, list.adapter.count)
        a.findViewById<TextView>(R.id.spec_info_show_hide_button).performClick()
        assertEquals(6, list.adapter.count)
        assertEquals("收起选项", text(a, R.id.spec_info_show_hide_button))
        assertEquals("选择照片去检测", text(open(CameraKit.spec(1), 0), R.id.spec_info_button))
    }

    @Test
    fun fileSizeTextForOneBound() {
        val spec = CameraKit.spec(1)
        // file_size is a [lower, upper] pair in bytes. An empty lower bound leaves only the upper
        // one, shown in KB: 51200 / 1024 = 50 gives "不大于50KB".
        spec.photo_params!!.file_size = listOf("", "51200")
        assertEquals("不大于50KB", text(open(spec, 1), R.id.spec_info_file_len_tv))
        // The same spec object is changed in place and opened again. A null upper bound leaves
        // only the lower one: 20480 / 1024 = 20 gives "不小于20KB".
        spec.photo_params!!.file_size = listOf("20480", null)
        assertEquals("不小于20KB", text(open(spec, 1), R.id.spec_info_file_len_tv))
    }

    /**
     * Robolectric records permission requests but never answers them. This helper checks the last
     * request's code and permission and grants the permission in the shadow application when
     * asked, so later self-checks agree. It then calls onRequestPermissionsResult by hand.
     */
    private fun answer(a: SpecInfoActivity, code: Int, permission: String, grant: Boolean) {
        val request = shadowOf(a).lastRequestedPermission
        assertEquals(code, request.requestCode)
        assertEquals(permission, request.requestedPermissions[0])
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission)
        a.onRequestPermissionsResult(code, arrayOf(permission),
                intArrayOf(if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
    }

    /**
     * True only when the latest alert dialog carries the go-to-settings message; no dialog at all
     * counts as false.
     */
    private fun settingsOffered() = ShadowAlertDialog.getLatestAlertDialog()
            ?.let { shadowOf(it).message.toString() == "跳转系统设置界面" } ?: false

    @Test
    fun agreeAsksCameraThenStorageThenOpensCamera() {
        val a = open(CameraKit.spec(1), 1)
        // Order matters here: storage (1002) is asked only after camera (1001) is granted, and the
        // camera screen opens only after both, with the spec under the "specInfo" key.
        a.findViewById<TextView>(R.id.agree_permission).performClick()
        answer(a, 1001, Manifest.permission.CAMERA, true)
        answer(a, 1002, Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(NewCameraActivity::class.java.name, next.component!!.className)
        assertEquals("一寸", (next.getSerializableExtra("specInfo") as SpecInfo).photo_params!!.spec_name)
    }

    @Test
    fun secondRefusalOffersSettings() {
        val a = open(CameraKit.spec(1), 1)
        // After the first camera refusal there is no settings prompt; it is expected only after
        // the second.
        repeat(2) {
            assertEquals(false, settingsOffered())
            a.findViewById<TextView>(R.id.spec_info_button).performClick()
            answer(a, 1001, Manifest.permission.CAMERA, false)
        }
        assertEquals(true, settingsOffered())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // generateSequence keeps taking started intents until nextStartedActivity gives null, so
        // the settings intent is found wherever it sits in the queue.
        assertEquals(true, generateSequence { shadowOf(a).nextStartedActivity }
                .any { it.action == "android.settings.APPLICATION_DETAILS_SETTINGS" })
    }

    @Test
    fun storageRefusalWithRationaleDueAsksAgain() {
        val b = open(CameraKit.spec(1), 1)
        val pm = shadowOf(b.packageManager)
        b.findViewById<TextView>(R.id.agree_permission).performClick()
        answer(b, 1001, Manifest.permission.CAMERA, true)
        answer(b, 1002, Manifest.permission.WRITE_EXTERNAL_STORAGE, false)
        // With the storage rationale now due, the next tap is expected to show a dialog whose
        // positive button leads to a new 1002 request.
        pm.setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        b.findViewById<TextView>(R.id.agree_permission).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        answer(b, 1002, Manifest.permission.WRITE_EXTERNAL_STORAGE, false)
        // A refusal while the rationale is still due offers no settings prompt.
        assertEquals(false, settingsOffered())
    }

    /** A w×h picture: a person (head, neck, textured clothes) at each centre x, on a plain blue background. */
    private fun picture(w: Int, h: Int, format: String, vararg centres: Int): Uri {
        // Each person is an elliptical head centred at (c, h/3), reaching w/10 sideways and h/8 up
        // and down. Below h/3 there is a neck w/20 either side of c, and below 3h/5 clothes w/5
        // either side; for w = 295 that is 29.5, 14 and 59 px. Random(1) is seeded, so the
        // per-channel offsets below 0x80 repeat on every run.
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val noise = Random(1)
        for (y in 0 until h) for (x in 0 until w) img.setRGB(x, y, if (centres.any { c ->
                    (x - c) * (x - c) * 100.0 / (w * w) + (y - h / 3) * (y - h / 3) * 64.0 / (h * h) <= 1 ||
                            y > h / 3 && abs(x - c) < w / 20 || y > h * 3 / 5 && abs(x - c) < w / 5
                }) 0x806040 + noise.nextInt(0x80) * 0x10000 + noise.nextInt(0x80) * 0x100 + noise.nextInt(0x80) else 0x1E5AC8)
        // System.nanoTime() keeps each call's file name apart, and the extension doubles as the
        // ImageIO format name.
        return Uri.fromFile(File(RuntimeEnvironment.getApplication().cacheDir, "pick${System.nanoTime()}.$format")
                .also { ImageIO.write(img, format, it) })
    }

    /** Pick mode: the button opens the gallery, the chosen picture goes to the check; the screen it opens, or null. */
    private fun check(uri: Uri): DetectionInfoActivity? {
        val a = open(CameraKit.spec(1), 0)
        a.findViewById<TextView>(R.id.spec_info_button).performClick()
        // Pick mode must ask for content with BOXING_CODE as the request code; receiveResult
        // answers that pending request.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT to BOXING_CODE, pick.intent.action to pick.requestCode)
        // Cleared so that a toast from an earlier check() call is not taken as this pick's
        // outcome.
        ShadowToast.reset()
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        var next: Intent? = null
        // The result may come later, so waitFor polls until a toast reports a failure or a
        // DetectionInfoActivity intent turns up among the started ones.
        CameraKit.waitFor { CameraKit.toast() != null || generateSequence { shadowOf(a).nextStartedActivity }
                .firstOrNull { it.component?.className == DetectionInfoActivity::class.java.name }?.also { next = it } != null }
        assertFalse(a.isFinishing)
        // null means the picture was refused with a toast. Otherwise the captured intent builds
        // the detection screen so its results can be read.
        return next?.let { Robolectric.buildActivity(DetectionInfoActivity::class.java, it).setup().get() }
    }

    private fun rows(d: DetectionInfoActivity): List<String> {
        val list = d.findViewById<ListView>(R.id.detection_list_view)
        // The three headline results come first, then each list row as its label followed by its
        // result text.
        return listOf(R.id.detection_info_px_result, R.id.detection_info_file_len_result, R.id.detection_info_format_result)
                .map { d.findViewById<TextView>(it).text.toString() } + (0 until list.adapter.count).map {
            "${list.adapter.getItem(it)} " + list.adapter.getView(it, null, list).findViewById<TextView>(R.id.item_detection_info_result).text
        }
    }

    @Test
    fun pickModeChecksTheChosenPictureAgainstTheSpec() {
        // A 295×413 jpg with one person near the middle meets the spec, so every row passes.
        val fit = check(picture(295, 413, "jpg", 147))!!
        assertEquals(listOf("通过", "通过", "通过", "背景纯色 通过", "单人人像 通过", "人像居中 通过", "头顶留白 通过"), rows(fit))
        // A 300×400 png with two people fails pixel size, format and single portrait, while the
        // other rows pass.
        val two = check(picture(300, 400, "png", 75, 225))!!
        assertEquals(listOf("不通过", "通过", "不通过", "背景纯色 通过", "单人人像 不通过", "人像居中 通过", "头顶留白 通过"), rows(two))
        // A file that is not an image opens no detection screen and shows "图片无法识别" instead.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "notes.txt").apply { writeText("not a picture") }
        assertEquals(null, check(Uri.fromFile(file)))
        assertEquals("图片无法识别", CameraKit.toast())
    }
}
