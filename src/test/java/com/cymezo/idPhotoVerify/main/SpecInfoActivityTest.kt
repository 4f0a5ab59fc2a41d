package com.cymezo.idPhotoVerify.main

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.ListView
import android.widget.TextView
import com.cymezo.idPhotoVerify.model.bean.apiV2.SpecInfo
import com.cymezo.photograph.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SpecInfoActivityTest {

    private fun open(spec: SpecInfo, switch: Int): SpecInfoActivity = Robolectric.buildActivity(SpecInfoActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SpecInfoActivity::class.java)
                    .putExtra("spec", spec).putExtra("activity_switch", switch)).setup().get()

    private fun text(a: SpecInfoActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun showsSpecAndTogglesRequirements() {
        val a = open(CameraKit.spec(1), 1)
        assertEquals(listOf("一寸", "295×413px", "25×35mm", "10～200KB", "jpg", "查看其余1项", "去拍证件照"),
                listOf(R.id.spec_info_title, R.id.spec_info_px_tv, R.id.spec_info_paper_tv, R.id.spec_info_file_len_tv,
                        R.id.spec_info_format_tv, R.id.spec_info_show_hide_button, R.id.spec_info_button).map { text(a, it) })
        val list = a.findViewById<ListView>(R.id.spec_info_list_view)
        assertEquals(5, list.adapter.count)
        a.findViewById<TextView>(R.id.spec_info_show_hide_button).performClick()
        assertEquals(6, list.adapter.count)
        assertEquals("收起选项", text(a, R.id.spec_info_show_hide_button))
        assertEquals("选择照片去检测", text(open(CameraKit.spec(1), 0), R.id.spec_info_button))
    }

    @Test
    fun fileSizeTextForOneBound() {
        val spec = CameraKit.spec(1)
        spec.photo_params!!.file_size = listOf("", "51200")
        assertEquals("不大于50KB", text(open(spec, 1), R.id.spec_info_file_len_tv))
        spec.photo_params!!.file_size = listOf("20480", null)
        assertEquals("不小于20KB", text(open(spec, 1), R.id.spec_info_file_len_tv))
    }

    private fun answer(a: SpecInfoActivity, code: Int, permission: String, grant: Boolean) {
        val request = shadowOf(a).lastRequestedPermission
        assertEquals(code, request.requestCode)
        assertEquals(permission, request.requestedPermissions[0])
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission)
        a.onRequestPermissionsResult(code, arrayOf(permission),
                intArrayOf(if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
    }

    private fun settingsOffered() = ShadowAlertDialog.getLatestAlertDialog()
            ?.let { shadowOf(it).message.toString() == "跳转系统设置界面" } ?: false

    @Test
    fun agreeAsksCameraThenStorageThenOpensCamera() {
        val a = open(CameraKit.spec(1), 1)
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
        repeat(2) {
            assertEquals(false, settingsOffered())
            a.findViewById<TextView>(R.id.spec_info_button).performClick()
            answer(a, 1001, Manifest.permission.CAMERA, false)
        }
        assertEquals(true, settingsOffered())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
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
        pm.setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        b.findViewById<TextView>(R.id.agree_permission).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        answer(b, 1002, Manifest.permission.WRITE_EXTERNAL_STORAGE, false)
        assertEquals(false, settingsOffered())
    }
}
